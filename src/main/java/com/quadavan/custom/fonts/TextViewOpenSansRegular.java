/*
 * Applies OpenSans Regular through the shared cache at construction; a missing asset keeps the
 * default face.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/** A TextView in OpenSans Regular. */
public class TextViewOpenSansRegular extends TextView {
    public TextViewOpenSansRegular(Context context) {
        super(context);
        OpenSans.apply(this, OpenSans.REGULAR);
    }
}
