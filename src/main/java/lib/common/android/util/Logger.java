/*
 * Thin static wrappers over android.util.Log at four levels; each one passes the message through
 * String.valueOf, so a null message is logged as the text "null".
 */
package lib.common.android.util;

import android.util.Log;

/**
 * Log lines of the ad library.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
