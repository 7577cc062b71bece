/*
 * Carries one element of a section as parsed: its kind, its content (an image file name or a
 * text), text styling, colours, button behaviour and its box. It has no setters, so the rendering
 * and action code only read it. Which fields matter depends on elementType: images use imageName,
 * titles and descriptions use the text and font fields, and buttons add the action, display and
 * link fields.
 */
package com.quadavan.activity.inappmessage.pojos;

import java.io.Serializable;

/**
 * One element of a section: 1 image, 2 title, 3 description, 4 button. Sizes and paddings are
 * percentages of the section; colours are #RRGGBB or #AARRGGBB.
 */
public class InAppSectionElement implements Serializable {
    private int elementType;
    private String elementId;
    /**
     * Starts as "" rather than null, so an element without an image reports an empty name.
     */
    private String imageName = "";
    /**
     * This is the element's own text; InAppMessage.getExposedContent can hold a replacement for it
     * under the element's key.
     */
    private String text;
    /**
     * Colours have no default, unlike imageName, so they are null when the data gives none.
     */
    private String textColor;
    /** In sp on a 360 dp wide screen (InAppMessageUtils.scaleTextSize). */
    private int fontSize;
    /** 0 normal, 1 bold, 2 italic, 3 bold italic, 4 underlined. */
    private int fontStyle;
    /** 1 left, 2 centre, 3 right; anything else centres. */
    private int textAlignment;
    private String backgroundColor;
    private int gradientFlag;
    private int buttonIndex;
    /** What a button does: InAppMessageAction's types. */
    private int actionType;
    /** After a button: 1 taken, 2 kept to show again, 3 never shown again. */
    private int displayAction;
    /** The link of action types 2 (handed to the app) and 3 (opened in a browser). */
    private String deepLink;
    /**
     * Height and width, then the four paddings, are all measured against the enclosing section,
     * not the screen or the whole message.
     */
    private double heightPercent;
    private double widthPercent;
    private double paddingLeft;
    private double paddingRight;
    private double paddingTop;
    private double paddingBottom;

    public int getElementType() {
        return elementType;
    }

    public String getElementId() {
        return elementId;
    }

    public String getImageName() {
        return imageName;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getGradientFlag() {
        return gradientFlag;
    }

    public int getButtonIndex() {
        return buttonIndex;
    }

    public int getActionType() {
        return actionType;
    }

    public int getDisplayAction() {
        return displayAction;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public double getHeightPercent() {
        return heightPercent;
    }

    public double getWidthPercent() {
        return widthPercent;
    }

    public double getPaddingLeft() {
        return paddingLeft;
    }

    public double getPaddingRight() {
        return paddingRight;
    }

    public double getPaddingTop() {
        return paddingTop;
    }

    public double getPaddingBottom() {
        return paddingBottom;
    }
}
