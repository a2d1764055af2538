package kr.co.soldera.soldera.log;

import android.util.Log;

/**
 * Log wrapper for global enabling.
 */

public class DebugLog {

    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if(enabled) {
            Log.d(tag, msg);
        }
    }
}
