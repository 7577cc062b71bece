/*
 * Computes every size from two values taken once in the constructor: the display metrics, and a
 * scale of 1.25 on tablets or 1 otherwise. Text sizes are sp numbers times the scale, and pixel
 * sizes go through dp, so tablets also get larger paddings and heights. Many getters are aliases
 * of a few base sizes (16, 14 and 12 sp, and 10 dp), so changing a base size changes every alias
 * of it.
 */
package com.quadavan.activity.survey;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quadavan.utils.DeviceTypeUtils;

/**
 * Sizes shared by the survey and trivia screens. Text sizes are in sp (for TextView.setTextSize)
 * and grow by a quarter on tablets; paddings and heights are pixels from dp values.
 */
public class SurveyStyle {
    private final DisplayMetrics metrics;
    private final float scale;

    public SurveyStyle(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        scale = DeviceTypeUtils.getDeviceType(context) == DeviceTypeUtils.TABLET ? 1.25f : 1f;
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel. On a tablet, 10 dp at density
        // 2.0 is 10 × 1.25 × 2 = 25, and 25.5 truncates to 25. On a phone at density 2.625 it is
        // 26.25, which becomes 26.
        return (int) (value * scale * metrics.density + 0.5f);
    }

    public float getTitleTextSize() {
        return 20 * scale;
    }

    public float getHeaderTextSize() {
        return 18 * scale;
    }

    /**
     * The button text shares the header size, so changing the header size changes both.
     */
    public float getButtonTextSize() {
        return getHeaderTextSize();
    }

    public float getBodyTextSize() {
        return 16 * scale;
    }

    /**
     * getTextSize, getQuestionTextSize and getPrimaryTextSize all return the body size, 16 sp on a
     * phone and 20 sp on a tablet.
     */
    public float getTextSize() {
        return getBodyTextSize();
    }

    public float getQuestionTextSize() {
        return getBodyTextSize();
    }

    public float getPrimaryTextSize() {
        return getBodyTextSize();
    }

    public float getOptionTextSize() {
        return 14 * scale;
    }

    public float getSecondaryTextSize() {
        return 12 * scale;
    }

    public float getSmallTextSize() {
        return getSecondaryTextSize();
    }

    public int getPadding() {
        return dp(10);
    }

    public int getQuestionPadding() {
        return getPadding();
    }

    public int getRowPadding() {
        return getPadding();
    }

    public int getInnerPadding() {
        return dp(5);
    }

    public int getButtonMargin() {
        return dp(8);
    }

    /** In dp: callers multiply it by the density. */
    public float getBorderSize() {
        return 1.5f;
    }

    public int getEditTextHeight() {
        return dp(80);
    }

    public int getEditTextTopMargin() {
        return dp(8);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    /** How far the finished survey slides away: the screen width. */
    public float getSlideOffset() {
        return getScreenWidth();
    }
}
