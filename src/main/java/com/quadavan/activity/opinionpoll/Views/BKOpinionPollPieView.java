/*
 * Draws a pie chart on the canvas from the values held by the base class, with an optional
 * pulled-out slice and a centre text set here. setData stores the centre text, then hands the
 * values to the base class, which redraws. setOpinionPollHighlightIndex chooses the slice that is
 * offset.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.quadavan.activity.opinionpoll.charting.ChartMathUtils;

/**
 * A slice per value in proportion to the total, clockwise from the top, each with its label inside.
 * The highlighted slice is pulled out from the centre. With a centre text the pie gets a hole that
 * shows it. Slices sweep round with the animator's X phase and grow with its Y phase.
 */
public class BKOpinionPollPieView extends BKPollChartView {
    private final RectF oval = new RectF();
    /**
     * -1 highlights no slice, since no loop index equals it.
     */
    private int highlightIndex = -1;
    private String centerText;

    public BKOpinionPollPieView(Context context) {
        super(context);
    }

    public void setOpinionPollHighlightIndex(int index) {
        highlightIndex = index;
        invalidate();
    }

    public void setData(int[] values, String[] labels, int[] colors, String centerText) {
        this.centerText = centerText;
        setValues(values, labels, colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = ChartMathUtils.sum(values);
        float text = textPaint.getTextSize();
        float offset = text / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half a text height is kept free at the edge. That is also how far a highlighted slice
        // moves, so the slice stays inside the view.
        float radius = (Math.min(cx, cy) - offset) * animator.phaseY;
        // -90 degrees is the top of the circle, and canvas angles grow clockwise.
        float start = -90f;
        for (int i = 0; total > 0 && i < values.length; i++) {
            // For example, values {1, 3} at phaseX 1 give sweeps of 90 and 270 degrees; at phaseX
            // 0.5 the slices cover half the circle. A zero total skips the loop, so no slice is
            // drawn.
            float sweep = 360f * values[i] / total * animator.phaseX;
            double middle = Math.toRadians(start + sweep / 2);
            float dx = i == highlightIndex ? offset * (float) Math.cos(middle) : 0;
            float dy = i == highlightIndex ? offset * (float) Math.sin(middle) : 0;
            oval.set(cx + dx - radius, cy + dy - radius, cx + dx + radius, cy + dy + radius);
            paint.setColor(color(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            textPaint.setColor(Color.WHITE);
            // Labels sit at 70% of the radius along the slice's middle angle, and adding a third
            // of the text size lowers the baseline so they look vertically centred.
            canvas.drawText(label(i), cx + dx + radius * 0.7f * (float) Math.cos(middle),
                    cy + dy + radius * 0.7f * (float) Math.sin(middle) + text / 3, textPaint);
            start += sweep;
        }
        // The white disc is drawn after the slices and covers their centre, which turns the pie
        // into a ring around the text.
        if (centerText != null) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.4f, paint);
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(centerText, cx, cy + text / 3, textPaint);
        }
    }
}
