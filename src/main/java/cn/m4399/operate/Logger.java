/*
 * Wraps android.util.Log under one tag with printf-style formatting; verbose and trace both log at
 * verbose level, and the Throwable overloads log the stack trace.
 */
package cn.m4399.operate;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag; messages are format strings.
 */
public class Logger {
    private static final String TAG = "m4399.operate";

    private static String text(String format, Object... args) {
        // Without arguments the text is logged as it is and never passed to String.format, so a
        // lone % in it does not throw.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void verbose(String format, Object... args) {
        Log.v(TAG, text(format, args));
    }

    public static void trace(String format, Object... args) {
        Log.v(TAG, text(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, text(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, text(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, text(format, args));
    }

    public static void warn(Throwable e) {
        Log.w(TAG, e);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, text(format, args));
    }

    public static void error(Throwable e) {
        // With the empty message, the log holds only the throwable's stack trace.
        Log.e(TAG, "", e);
    }
}
