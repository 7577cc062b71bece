/*
 * Sets the OpenSans SemiBold face through the shared cache when the button is constructed in code.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.Button;

/** A Button in OpenSans SemiBold. */
public class ButtonOpenSansSemiBold extends Button {
    public ButtonOpenSansSemiBold(Context context) {
        super(context);
        OpenSans.apply(this, OpenSans.SEMI_BOLD);
    }
}
