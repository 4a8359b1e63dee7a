/*
 * Stand-in for the AnalytiAll analytics SDK, which no package registry serves: only the members
 * this project calls. Events and sessions are recorded in the log instead of being sent.
 */
package com.analytiall.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

public class AnalytiAll {
    private static final String TAG = "AnalytiAll";

    private static long sessionStart;

    public static void init(Context context, String innerId) {
        Log.i(TAG, "init " + context.getPackageName() + " with " + innerId);
    }

    public static void onActivityStart(Activity activity) {
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session started: " + activity.getClass().getSimpleName());
    }

    public static void onActivityStop(Activity activity) {
        long length = SystemClock.elapsedRealtime() - sessionStart;
        Log.i(TAG, "session ended: " + activity.getClass().getSimpleName() + " after " + length + " ms");
    }

    public static class Event {
        private static EventListener listener;

        public static void setEventListener(EventListener eventListener) {
            listener = eventListener;
        }

        public static void logEvent(String name, Map<String, String> params) {
            Log.i(TAG, "event " + name + " " + params);
            if (listener != null) {
                listener.onLogEvent(name, params);
            }
        }
    }
}
