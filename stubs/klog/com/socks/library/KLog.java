package com.socks.library;

import android.util.Log;

/**
 * Stand-in for the KLog logging library (not served by a registry): the calls the app makes,
 * written to android.util.Log under the caller's tag or "KLog".
 */
public final class KLog {
    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, Object... objects) {
        Log.v(tag, join(objects));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object... objects) {
        Log.d(tag, join(objects));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object... objects) {
        Log.i(tag, join(objects));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, Object... objects) {
        Log.w(tag, join(objects));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... objects) {
        Log.e(tag, join(objects));
    }

    /**
     * Logs the string as given, at debug level; the library's json() parses the JSON and indents
     * it before logging.
     */
    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }

    private static String join(Object... objects) {
        StringBuilder text = new StringBuilder();
        for (Object object : objects) {
            text.append(object);
        }
        return text.toString();
    }
}
