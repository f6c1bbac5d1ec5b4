/*
 * Each method passes the message through String.valueOf, so a null message is logged as the text
 * "null" and never reaches Log as null.
 */
package org.ql.bundle.utils;

import android.util.Log;

/**
 * android.util.Log with a default tag for the one-argument forms.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Takes any object, so callers can log values without converting them first.
     */
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
