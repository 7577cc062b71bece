/*
 * An image view that starts any Animatable drawable as soon as the drawable is set.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/** The background image view of in-app messages; an animated drawable (a GIF) set on it plays. */
public class BkGifView extends AppCompatImageView {
    public BkGifView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Starting here spares each caller a start call; a drawable that is not Animatable stays
        // still.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
