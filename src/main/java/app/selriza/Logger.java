/*
 * Static wrappers over android.util.Log under one fixed tag: debug, error, info and verbose print
 * only while enabled, but logError and infoAlways print regardless.
 */
package app.selriza;

import android.util.Log;

public class Logger {
    private static String tag = "CDNLIB";
    private static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag, msg);
    }
    public static void logError(String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag, msg);
    }

    /**
     * Writes at debug level, the same as debug.
     */
    public static void verbose(String msg) {
        if (enabled) Log.d(tag, msg);
    }
    public static void infoAlways(String msg) { Log.i(tag, msg); }
    public static void setEnabled(boolean enabled) { Logger.enabled = enabled; }
}
