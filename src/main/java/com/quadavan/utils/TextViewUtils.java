/*
 * Renders strings that may contain HTML into a TextView, using the flag-taking Html.fromHtml
 * overload from API 24 (N) up and the one-argument overload below it.
 */
package com.quadavan.utils;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

/** Sets texts that may carry HTML markup. */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /** Shows the text with its HTML markup applied; null shows nothing. */
    public static void setText(TextView textView, String text) {
        String html = text == null ? "" : text;
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                         ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
    }
}
