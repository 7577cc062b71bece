/*
 * Turns a GestureDetector's flings into vertical-swipe reports. onDown claims every gesture so the
 * detector keeps following it, and onFling then passes the vertical travel to the callback set
 * last, or leaves the fling unhandled.
 */
package com.quadavan.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Reports vertical flings, with their distance (dy, negative upwards), to a SwipeCallback. */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public interface SwipeCallback {
        void onSwipe(float dy);
    }

    /**
     * Stays null until setSwipeCallback is called, and every fling is ignored while it is null.
     */
    private SwipeCallback swipeCallback;

    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    /** Taking the down event lets the detector follow the gesture to its fling. */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a start event there is no distance to measure, and without a listener there is
        // no one to tell.
        if (e1 == null || swipeCallback == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        // Only mostly vertical flings count. For example, dy -200 against dx 50 reports -200,
        // while dy 40 against dx 40 is a tie and is rejected.
        if (Math.abs(dy) <= Math.abs(e2.getX() - e1.getX())) {
            return false;
        }
        swipeCallback.onSwipe(dy);
        return true;
    }
}
