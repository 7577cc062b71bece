/*
 * Slides a view in from one side. The chosen Direction becomes a start offset in multiples of the
 * view's own width or height, and a TranslateAnimation moves the view from there back to its
 * laid-out place.
 */
package com.quadavan.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** View animations of the SDK's screens. */
public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    /** Slides the view in from the given side, over its own size, in durationMs. */
    public static void animate(View view, AnimationTypes.Direction from, int durationMs) {
        // LEFT starts one width to the left (-1) and RIGHT one to the right (1). TOP and BOTTOM do
        // the same on y, so each direction moves along one axis only.
        float x = from == AnimationTypes.Direction.LEFT ? -1 : from == AnimationTypes.Direction.RIGHT ? 1 : 0;
        float y = from == AnimationTypes.Direction.TOP ? -1 : from == AnimationTypes.Direction.BOTTOM ? 1 : 0;
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0,
                                                 Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(durationMs);
        view.startAnimation(slide);
    }
}
