/*
 * Sends debug, warning and error messages to Android's log under the one tag bk_core.
 */
package com.quadavan.core.log;

import android.util.Log;

/** Log wrapper of the SDK's core parts (push, downloads, files), under one tag. */
public final class CoreLogger {
    private static final String TAG = "bk_core";

    private CoreLogger() {
    }

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null" rather than handing null to
        // Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }
}
