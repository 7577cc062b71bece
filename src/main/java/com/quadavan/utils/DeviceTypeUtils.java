/*
 * Reads screen size and orientation from the current configuration, and reduces two dimensions to
 * a ratio.
 */
package com.quadavan.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Tells phones from tablets and portrait from landscape. */
public final class DeviceTypeUtils {
    public static final int PHONE = 1;
    public static final int TABLET = 2;

    private DeviceTypeUtils() {
    }

    /** TABLET (2) for large and xlarge screens, PHONE (1) otherwise. */
    public static int getDeviceType(Context context) {
        // The mask keeps only the size bits, so large and xlarge both pass the test.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TABLET : PHONE;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The ratio of width to height in lowest terms, as "16:9". */
    public static String getAspectRatio(int width, int height) {
        int a = Math.abs(width), b = Math.abs(height);
        // Euclid's algorithm leaves the greatest common divisor in a: 1920 and 1080 reduce through
        // remainders to 120, giving "16:9".
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // Both sizes zero leave a at 0, returned as "0:0"; negative inputs keep their signs after
        // the division.
        return a == 0 ? width + ":" + height : width / a + ":" + height / a;
    }
}
