/*
 * Carries one in-app message as read from its JSON: the template and flags, an optional
 * background, ordered sections of elements, and texts that override the elements' own. resolveText
 * fills {{name}} placeholders in any text from the two variable objects the dispatcher stored.
 * getResourcePath gives the folder where the image files named by the message and its elements are
 * found.
 */
package com.quadavan.activity.inappmessage.pojos;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message, read from the activity folder's inAppMessages.txt. The dispatcher adds
 * campaignId, allUsersFlag, inboxVariables, localizedVariables and actDirPath.
 */
public class InAppMessage extends ActivityInfo {
    /** 1 to 10; 4 has a header image, 8 takes the shape of its image (full screen when flagged). */
    private int templateType;
    private int closeButtonFlag;
    private int templateRadius;
    private int fullScreenFlag;
    private int allUsersFlag;
    private String backgroundImage;
    private String backgroundColor;
    private ArrayList<InAppSection> sections = new ArrayList<>();
    /** Texts that replace the elements' own: "title", "desc", "btn-1", "btn-2". */
    private HashMap<String, Object> exposedContent;
    /** JSON objects of variable names and values, for resolveText. */
    private String inboxVariables;
    private String localizedVariables;
    /** The extracted activity folder, which holds the images. */
    private String actDirPath;

    public int getTemplateType() {
        return templateType;
    }

    public int getCloseButtonFlag() {
        return closeButtonFlag;
    }

    public int getTemplateRadius() {
        return templateRadius;
    }

    public int getFullScreenFlag() {
        return fullScreenFlag;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    /** The background image's file name, "" for none. */
    public String getBackgroundImage() {
        return backgroundImage == null ? "" : backgroundImage;
    }

    /** The background colour, "" for none. */
    public String getBackgroundColor() {
        return backgroundColor == null ? "" : backgroundColor;
    }

    public ArrayList<InAppSection> getSections() {
        return sections;
    }

    /**
     * This field has no default, so it stays null unless it was filled in; check for null before
     * looking up a key.
     */
    public Map<String, Object> getExposedContent() {
        return exposedContent;
    }

    public String getResourcePath() {
        return actDirPath;
    }

    /**
     * Puts each variable's value in place of its {{name}} in the text; a localized value wins over
     * an inbox one. Null gives "".
     */
    public String resolveText(String text) {
        if (text == null) {
            return "";
        }
        // Localized values go first. Once a {{name}} is replaced it is gone, so a later inbox
        // value for the same name finds nothing to replace. For example, localized {"price":"5"}
        // and inbox {"price":"4"} turn "Pay {{price}}" into "Pay 5".
        for (String variables : new String[]{localizedVariables, inboxVariables}) {
            // TextUtils.isEmpty covers both null and "", so a message without one kind of
            // variables skips it.
            if (TextUtils.isEmpty(variables)) {
                continue;
            }
            try {
                JSONObject values = new JSONObject(variables);
                for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // optString gives each value as a string, so a number 3 becomes "3". Every
                    // occurrence is replaced, and placeholders with no matching name stay in the
                    // text as written.
                    text = text.replace("{{" + name + "}}", values.optString(name));
                }
            } catch (JSONException e) {
                // not a JSON object: no variables of this kind
            }
        }
        return text;
    }
}
