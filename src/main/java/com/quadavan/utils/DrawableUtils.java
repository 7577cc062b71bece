/*
 * One static factory for checkbox marks: a sized, coloured shape for one state pair, and an empty
 * shape for every other state.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activitymanager.BKActivityTypes;

/** Drawables built in code for the activity screens. */
public class DrawableUtils {

    /**
     * The mark of an answer checkbox: a filled round mark (square when multiple) on a box that is
     * checked and activated, nothing otherwise. A trivia page activates its rows when it reveals
     * the answers, so the right answer's mark appears only then.
     */
    public static StateListDrawable getCheckBoxDrawable(Context context, boolean multiple, BKActivityTypes type) {
        // 20 dp in pixels, truncated to an int.
        int size = (int) DisplayUtil.dpToPx(20, context);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(multiple ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        mark.setColor(Color.parseColor("#4CAF50"));
        mark.setSize(size, size);
        GradientDrawable empty = new GradientDrawable();
        // The empty shape carries the same size, so an unchecked box keeps its 20 dp.
        empty.setSize(size, size);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_activated}, mark);
        // A StateListDrawable uses the first state set that matches, so this empty catch-all must
        // come last. A box that is only checked, or only activated, shows nothing.
        drawable.addState(new int[0], empty);
        return drawable;
    }
}
