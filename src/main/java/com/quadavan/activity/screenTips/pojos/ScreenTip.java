/*
 * Holds only the tip's text, with no setter; the text is null if none was set.
 */
package com.quadavan.activity.screenTips.pojos;

import java.io.Serializable;

/** A screen tip: a short text shown over the app. */
public class ScreenTip implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
