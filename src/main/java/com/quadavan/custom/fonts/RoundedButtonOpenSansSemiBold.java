/*
 * Replaces a flat background colour with a GradientDrawable that has rounded corners, keeping the
 * semibold font.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/** A ButtonOpenSansSemiBold whose background colour fills a rounded rectangle. */
public class RoundedButtonOpenSansSemiBold extends ButtonOpenSansSemiBold {
    public RoundedButtonOpenSansSemiBold(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable shape = new GradientDrawable();
        // The corners are 8 dp in pixels; on a density of 2 that is 16 px.
        shape.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        shape.setColor(color);
        setBackground(shape);
    }
}
