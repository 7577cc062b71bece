/*
 * Its single method receives the numeric code of a banner failure.
 */
package com.quadavan.callback;

/** Hears errors while a banner activity is shown in the app's container. */
public interface BKBannerCallback {
    void onErrorOccurred(int errorCode);
}
