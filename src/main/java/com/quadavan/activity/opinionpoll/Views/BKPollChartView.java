/*
 * Base for the bar and pie poll charts. It owns the data arrays, the two paints and the animator
 * that the subclasses' onDraw methods read. Data arrives through setValues, which, like
 * setLabelsVisibilty, ends in invalidate so the next frame picks up the change. color and label
 * are per-index lookups: color wraps the palette, and label gives "" for hidden or missing labels.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.quadavan.activity.opinionpoll.charting.ChartAnimator;
import com.quadavan.activity.opinionpoll.pojos.PollGraphColors;

/**
 * Base of the poll charts: the values they draw, the label switch and their animator. Colour i is
 * colors[i], repeating when short.
 */
public abstract class BKPollChartView extends View {
    /**
     * The animator is public so callers can start it directly, and it invalidates this view on
     * every frame.
     */
    public final ChartAnimator animator = new ChartAnimator(this);
    protected int[] values = new int[0];
    protected String[] labels = new String[0];
    protected int[] colors = PollGraphColors.DEFAULT_COLORS;
    protected boolean labelsVisible;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected BKPollChartView(Context context) {
        super(context);
        // 12 sp is converted to px once, at construction; the subclasses derive their margins and
        // offsets from this text size.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setLabelsVisibilty(boolean visible) {
        labelsVisible = visible;
        invalidate();
    }

    /**
     * The arrays are kept as passed, not copied, so later writes to them show on the next redraw.
     */
    protected void setValues(int[] values, String[] labels, int[] colors) {
        this.values = values;
        this.labels = labels;
        this.colors = colors;
        invalidate();
    }

    protected int color(int i) {
        return colors[i % colors.length];
    }

    protected String label(int i) {
        // Labels missing past the end of the array, or null entries, give "", so a chart may have
        // fewer labels than values.
        return labelsVisible && i < labels.length && labels[i] != null ? labels[i] : "";
    }

    /** Takes the width given (200dp when free) and is as tall as wide, within the height given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, density 3.0 with no width limit gives 600 px, and 600 is then asked for as
        // the height too.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }
}
