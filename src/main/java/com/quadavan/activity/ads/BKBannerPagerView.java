/*
 * An ImageView that shows the banner ad of one ActivityData. show checks the container and the
 * image file, replaces the container's children with this view, then marks the activity as shown.
 * Because it is a view and not a BKBaseActivity screen, it records the showing itself.
 */
package com.quadavan.activity.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavan.activity.ads.pojos.AdData;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.callback.BKBannerCallback;
import com.quadavan.core.util.ActivityStateUtils;

import java.io.File;

/** A banner ad: its image, placed in the app's banner container. */
public class BKBannerPagerView extends ImageView {
    private final ActivityData activity;

    public BKBannerPagerView(Context context, ActivityData activity) {
        super(context);
        this.activity = activity;
        // Keeps the image's aspect ratio when the container sizes the view.
        setAdjustViewBounds(true);
    }

    /** Replaces the container's content with the banner; callback hears -4 when there is no container or image. */
    public void show(BKBannerCallback callback, ViewGroup container) {
        AdData ad = activity.getAds();
        File image = new File(ad.getActDirPath(), ad.getImage());
        // Error -4 covers both a null container and an image path that is missing or not a regular
        // file.
        if (container == null || !image.isFile()) {
            if (callback != null) {
                callback.onErrorOccurred(-4);
            }
            return;
        }
        setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        // A view can have only one parent, and the container holds a single banner, so the old
        // children are removed first.
        container.removeAllViews();
        container.addView(this);
        // The activity is marked shown only after the view is in the container; the error path
        // never records it.
        ActivityStateUtils.activityShown(getContext(), activity);
    }
}
