/*
 * Whole-asset reads for the config files, returned as one String.
 */
package com.ssd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {
    /**
     * Reads a whole asset as UTF-8 text. A missing asset throws.
     */
    public static String getAllFileData(Context context, String fileName) throws IOException {
        // try-with-resources closes the asset stream even when a read fails.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding all bytes at once keeps a multi-byte UTF-8 character that spans two chunks
            // intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
