/*
 * Thin static wrappers, one per android.util.Log level, with the tag passed straight through.
 */
package com.ssd.utils;

import android.util.Log;

/**
 * The project's log, over android.util.Log.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void e(String tag, Throwable e) {
        // The message is the throwable's toString, and the stack trace goes alongside it.
        Log.e(tag, String.valueOf(e), e);
    }
}
