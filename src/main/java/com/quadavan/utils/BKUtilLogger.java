/*
 * Every method passes its message through String.valueOf before calling Log, so a null message is
 * logged as the text "null".
 */
package com.quadavan.utils;

import android.util.Log;

/** The SDK's logger: thin wrappers over android.util.Log. */
public final class BKUtilLogger {
    /**
     * devD logs under this fixed tag; the other methods take the caller's tag.
     */
    private static final String DEV_TAG = "bk_dev";

    private BKUtilLogger() {
    }

    public static void devD(String message) {
        Log.d(DEV_TAG, String.valueOf(message));
    }

    public static void showDebugLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void showInfoLog(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void showErrorLog(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void showErrorLog(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
