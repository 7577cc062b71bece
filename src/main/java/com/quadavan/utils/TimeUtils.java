/*
 * Gives the current wall-clock time through a single static call.
 */
package com.quadavan.utils;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Now, in milliseconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
