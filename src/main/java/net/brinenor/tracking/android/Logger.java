/*
 * Writes messages to the Android log under one fixed tag. Debug output is dropped unless
 * setDebugEnabled(true) was called, but warnings and errors are always logged. The one-argument
 * overloads pass a null throwable.
 */
package net.brinenor.tracking.android;

import android.util.Log;

class Logger {

    private static final String TAG = "nex8tracking";
    /**
     * Process-wide flag, off by default.
     */
    private static boolean debugEnabled = false;

    static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static void debug(String message) {
        debug(message, null);
    }

    static void debug(String message, Throwable tr) {
        if (debugEnabled) {
            Log.d(TAG, message, tr);
        }
    }

    static void warn(String message) {
        warn(message, null);
    }

    static void warn(String message, Throwable tr) {
        Log.w(TAG, message, tr);
    }

    static void error(String message) {
        error(message, null);
    }

    static void error(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }
}
