/*
 * Static reads of Build fields, with the platform name as a constant.
 */
package com.quadavan.utils;

import android.os.Build;

/** The device details sent with activity responses. */
public final class DeviceInfo {
    public static final String platform = "Android";

    private DeviceInfo() {
    }

    /** The Android version, e.g. "11". */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Maker and model, e.g. "Google Pixel 4"; the model alone when it starts with the maker. */
    public static String getDeviceName() {
        String model = Build.MODEL;
        String maker = Build.MANUFACTURER;
        // A case-insensitive prefix test over the maker's length. Maker "abc" with model "ABC 5"
        // gives "ABC 5", and with model "5" gives "abc 5".
        return model.regionMatches(true, 0, maker, 0, maker.length()) ? model : maker + " " + model;
    }
}
