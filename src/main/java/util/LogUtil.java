/*
 * Every method reads the shared GlobalConfig.logEnabled flag on each call, so setDebug takes
 * effect at once for all tags; d and debug both pass through log.
 */
package util;

import android.util.Log;

import app.api.GlobalConfig;

/**
 * SDK log output. Nothing is written while the log switch (MF.setDebugLog) is off.
 */
public class LogUtil {

    public static void setDebug(boolean enabled) {
        GlobalConfig.logEnabled = enabled;
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (GlobalConfig.logEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.e(tag, String.valueOf(msg));
    }
}
