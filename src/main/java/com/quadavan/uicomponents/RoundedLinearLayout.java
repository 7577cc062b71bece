/*
 * The rounded clip path is rebuilt on each size change and applied around the drawing of the
 * children only.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

/** A LinearLayout that clips its children to corners rounded by 12 dp. */
public class RoundedLinearLayout extends LinearLayout {
    private final Path clip = new Path();
    private final float radius;

    public RoundedLinearLayout(Context context) {
        super(context);
        // 12 dp in pixels: at density 2.0 the radius is 24 px.
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first, or each resize would add another rectangle to the path.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saved = canvas.save();
        // Only the children are clipped, because the layout's own background is drawn before
        // dispatchDraw and stays square. The save and restore keep the clip from reaching later
        // drawing.
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
