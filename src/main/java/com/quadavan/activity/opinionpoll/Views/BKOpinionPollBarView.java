/*
 * Draws the bar chart entirely in onDraw from the values, labels and colours held by the base
 * class; setDataToBarView only stores them and triggers a redraw.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.quadavan.activitymanager.BKActivityTypes;

/**
 * A bar per value, in its colour and with its label below, the tallest value filling the height.
 * Bars grow up from the base line as the animator's Y phase runs.
 */
public class BKOpinionPollBarView extends BKPollChartView {

    /** The chart looks the same in every activity type. */
    public BKOpinionPollBarView(Context context, BKActivityTypes activityType) {
        super(context);
    }

    public void setDataToBarView(int[] values, String[] labels, int[] colors) {
        setValues(values, labels, colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = 0;
        for (int value : values) {
            max = Math.max(max, value);
        }
        float text = textPaint.getTextSize();
        float top = getPaddingTop() + text / 2;
        // Labels take two text heights under the base line, but only when they are visible;
        // otherwise the bars reach down to the bottom padding.
        float bottom = getHeight() - getPaddingBottom() - (labelsVisible ? text * 2 : 0);
        // Each value gets an equal slot of the width, and Math.max keeps a chart with no values
        // from dividing by zero.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(values.length, 1);
        for (int i = 0; i < values.length; i++) {
            // The bar fills the middle 60% of its slot, so left + 0.3 of the slot is the bar's
            // centre, where the centred label is drawn.
            float left = getPaddingLeft() + slot * i + slot * 0.2f;
            // For example, values {2, 4} with a plot height of 200 px and phaseY 0.5 give bars of
            // 50 and 100 px. When every value is zero, all bars are flat.
            float height = max == 0 ? 0 : (bottom - top) * values[i] / max * animator.phaseY;
            paint.setColor(color(i));
            canvas.drawRect(left, bottom - height, left + slot * 0.6f, bottom, paint);
            canvas.drawText(label(i), left + slot * 0.3f, bottom + text * 1.5f, textPaint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, paint);
    }
}
