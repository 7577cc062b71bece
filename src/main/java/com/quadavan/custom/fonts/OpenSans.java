/*
 * Loads each font asset path at most once into a static map shared by all the font views. It
 * applies a face to a TextView only when loading succeeded.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;
import java.util.Map;

/** Loads the OpenSans faces from assets/fonts once; a missing face leaves the default one. */
final class OpenSans {
    static final String REGULAR = "fonts/OpenSans-Regular.ttf";
    static final String SEMI_BOLD = "fonts/OpenSans-SemiBold.ttf";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private OpenSans() {
    }

    static void apply(TextView view, String path) {
        Typeface face = get(view.getContext(), path);
        if (face != null) {
            view.setTypeface(face);
        }
    }

    /**
     * synchronized keeps concurrent callers from loading the same asset twice or racing on the
     * map.
     */
    private static synchronized Typeface get(Context context, String path) {
        if (!CACHE.containsKey(path)) {
            Typeface face = null;
            try {
                face = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                BKUtilLogger.showErrorLog("bk_test", "font not loaded: " + path);
            }
            // A failed load is cached as null too, so it is not retried and apply leaves the
            // view's typeface unchanged.
            CACHE.put(path, face);
        }
        return CACHE.get(path);
    }
}
