/*
 * Applies OpenSans Regular through the shared cache at construction; a missing asset keeps the
 * default face.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.EditText;

/** An EditText in OpenSans Regular. */
public class EditTextOpenSansRegular extends EditText {
    public EditTextOpenSansRegular(Context context) {
        super(context);
        OpenSans.apply(this, OpenSans.REGULAR);
    }
}
