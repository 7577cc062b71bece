/*
 * Sets the OpenSans SemiBold face through the shared cache at construction; a missing asset keeps
 * the default face.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/** A TextView in OpenSans SemiBold. */
public class TextViewOpenSansSemiBold extends TextView {
    public TextViewOpenSansSemiBold(Context context) {
        super(context);
        OpenSans.apply(this, OpenSans.SEMI_BOLD);
    }
}
