// Stand-in for NoHttp (not served on Maven Central): the client's switchable log.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void e(String message, Throwable error) {
        if (debug) {
            Log.e(tag, message, error);
        }
    }
}
