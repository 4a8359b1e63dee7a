/*
 * Parses builds.txt into a JSONObject each time getInstance is called. Nothing is cached, so every
 * call reads the asset again.
 */
package com.ssd.ssdconfigsparser;

import android.content.Context;

import com.ssd.utils.AssetsUtils;

import org.json.JSONObject;

/**
 * The build's config, builds.txt in the assets, read anew on each call.
 */
public class BuildsParser {
    private final JSONObject builds;

    private BuildsParser(JSONObject builds) {
        this.builds = builds;
    }

    public static BuildsParser getInstance(Context context) throws Exception {
        // Throws if the asset is missing or is not a JSON object.
        return new BuildsParser(new JSONObject(AssetsUtils.getAllFileData(context, "builds.txt")));
    }

    public String getInnerId() {
        // optString gives "" when inner_id is absent, so callers must treat empty as unset.
        return builds.optString("inner_id");
    }
}
