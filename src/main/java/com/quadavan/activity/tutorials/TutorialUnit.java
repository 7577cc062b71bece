/*
 * Describes one bottom-bar button as data from the parser: its label, its style and what a tap
 * does. It has no setters, so every key is written into the field of the same name.
 */
package com.quadavan.activity.tutorials;

import java.io.Serializable;

/** A button of the tutorial's bottom bar. */
public class TutorialUnit implements Serializable {
    private String text;
    /** In sp. */
    private float textSize;
    private String textColor;
    private String backgroundColor;
    /** 1 rounds the corners. */
    private int cornerStyle;
    /** "deeplink" hands deepLink to the app; every unit records actionId and ends the tutorial. */
    private String actionType = "";
    /**
     * Handed on as the actionId of the tutorial's response, where null becomes "".
     */
    private String actionId;
    private String deepLink = "";
    private int bold;
    private int italic;
    private int underline;

    public String getText() {
        return text;
    }

    /**
     * The parser reads the number as a double and narrows it, so 14 and 14.5 both fit.
     */
    public float getTextSize() {
        return textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getBold() {
        return bold;
    }

    public int getItalic() {
        return italic;
    }

    public int getUnderline() {
        return underline;
    }
}
