/*
 * Data for one tutorial page, filled by ActivityParser straight into its fields since it has no
 * setters. A null JSON value leaves the field at its default, so mediaType then stays 0 and the
 * page is an image page.
 */
package com.quadavan.activity.tutorials;

import java.io.Serializable;

/** One page of a tutorial: an image from the activity folder (mediaType 0) or a video. */
public class TutorialPage implements Serializable {
    private int mediaType;
    private String imageName;
    /** 1 fills the page and crops, 2 stretches, anything else fits the whole image. */
    private int imageOption;
    /** A file path or a URL. */
    private String videoUrl;
    /** 1 loops the video. */
    private int videoOption;

    public int getMediaType() {
        return mediaType;
    }

    public String getImageName() {
        return imageName;
    }

    public int getImageOption() {
        return imageOption;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoOption() {
        return videoOption;
    }
}
