/*
 * Holds two public phase fractions that chart views multiply into their geometry, and drives them
 * with ValueAnimator. Each start resets its phase to 0, and the animator's updates then raise it
 * to 1. Every update invalidates the chart so its onDraw runs again.
 */
package com.quadavan.activity.opinionpoll.charting;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Grows a chart in: each phase runs from 0 to 1 over its duration, redrawing the chart as it goes.
 * The charts draw at full size while no animation has run.
 */
public class ChartAnimator {
    private final View chart;
    public float phaseX = 1f;
    public float phaseY = 1f;

    public ChartAnimator(View chart) {
        this.chart = chart;
    }

    /** Runs the Y phase over durationMs. */
    public void animate(int durationMs) {
        // Only Y runs here: the pie grows outward and the bars rise, while X keeps its current
        // value.
        animate(0, durationMs);
    }

    /** Runs the X phase over durationX and the Y phase over durationY; a duration of 0 skips it. */
    public void animate(int durationX, int durationY) {
        start(true, durationX);
        start(false, durationY);
    }

    private void start(final boolean x, int duration) {
        // A non-positive duration leaves that phase untouched, so animate(0, 800) runs only Y.
        if (duration <= 0) {
            return;
        }
        // The phase is reset before starting so the chart is not drawn at full size before the
        // first animation frame.
        setPhase(x, 0f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> setPhase(x, (Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setPhase(boolean x, float phase) {
        if (x) {
            phaseX = phase;
        } else {
            phaseY = phase;
        }
        chart.invalidate();
    }
}
