/*
 * Serializable badge description: actDirPath and image are joined to form the image file's path,
 * and text goes with it. All three are read-only here because there are no setters.
 */
package com.quadavan.activity.badges;

import java.io.Serializable;

/** A badge, read from its badges.txt: an image in the badge's folder and a text. */
public class BadgeData implements Serializable {
    private String actDirPath;
    private String image;
    private String text;

    /** The unzipped folder of the badge, added by the dispatcher. */
    public String getActDirPath() {
        return actDirPath;
    }

    /** The image's file name inside the folder. */
    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
