/*
 * A plain View painted entirely by its background colour; both its size dimensions come from its
 * layout params.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A thin light-grey separator; its parent gives it its height. */
public class BKHorizontalLine extends View {
    public BKHorizontalLine(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
