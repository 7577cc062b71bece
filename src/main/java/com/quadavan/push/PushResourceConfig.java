/*
 * Reads the notification icon and colour ints from a push bundle, returning Integer.MIN_VALUE when
 * a key is missing; the one shared instance is created eagerly.
 */
package com.quadavan.push;

import android.os.Bundle;

/**
 * Small icon and accent colour of the SDK's notifications, taken from the push bundle, where the app
 * puts them as ints. Integer.MIN_VALUE means none is set.
 */
public class PushResourceConfig {
    public static final String SMALL_ICON_KEY = "lollipopNotificationSmallIcon";
    public static final String ICON_COLOR_KEY = "notificationSmallIconBgColor";

    public static final PushResourceConfig instance = new PushResourceConfig();

    public int getColor(Bundle bundle) {
        // Bundle.getInt also returns the default when the key holds a value that is not an int.
        return bundle.getInt(ICON_COLOR_KEY, Integer.MIN_VALUE);
    }

    public int getSmallIcon(Bundle bundle) {
        return bundle.getInt(SMALL_ICON_KEY, Integer.MIN_VALUE);
    }
}
