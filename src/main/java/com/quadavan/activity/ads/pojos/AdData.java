/*
 * Serializable so that it can travel inside ActivityData through the intent bundle; the folder and
 * file name are joined to form the image path that the banner and interstitial screens decode.
 */
package com.quadavan.activity.ads.pojos;

import java.io.Serializable;

/** An ad (banner or full screen), read from its ads.txt: the image file in the ad's folder. */
public class AdData implements Serializable {
    private String actDirPath;
    private String image;

    /** The unzipped folder of the ad, added by the dispatcher. */
    public String getActDirPath() {
        return actDirPath;
    }

    /** The image's file name inside the folder. */
    public String getImage() {
        return image;
    }
}
