/*
 * Sizes the header image from display metrics alone, so the size is the same in portrait and
 * landscape.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.util.DisplayMetrics;

/** Size of the header image of template 4. */
public final class HeaderImageUtils {
    private HeaderImageUtils() {
    }

    /** The side of the square header image in px: a quarter of the screen's shorter side. */
    public static int getImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080 by 2340 px screen the shorter side is 1080, giving 270 px; integer division
        // drops any remainder.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 4;
    }
}
