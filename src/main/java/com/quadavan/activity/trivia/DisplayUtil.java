/*
 * Static helpers that convert density-independent pixels to pixels and load an image through
 * Picasso.
 */
package com.quadavan.activity.trivia;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Screen-size and image helpers for the trivia and survey views. */
public class DisplayUtil {

    public static float dpToPx(float dp, Context context) {
        // Scales by screen density, so 10 dp at density 1.5 gives 15 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Loads the image at uri (e.g. "file:///...") into view in the background. */
    public static void loadImage(Context context, String uri, ImageView view) {
        Picasso.get().load(uri).into(view);
    }
}
