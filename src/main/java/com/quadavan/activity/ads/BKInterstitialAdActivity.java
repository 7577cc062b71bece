/*
 * Full-screen ad screen. It relies on BKBaseActivity to read the ActivityData, finishes at once
 * when there is no ad, and otherwise decodes the ad image from the ad's folder and wraps it with
 * BKActivity's close button.
 */
package com.quadavan.activity.ads;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.quadavan.BKBaseActivity;
import com.quadavan.activity.ads.pojos.AdData;
import com.quadavan.activitymanager.BKActivity;

import java.io.File;

/** A full-screen ad: its image from the ad's folder, with a close button. */
public class BKInterstitialAdActivity extends BKBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityModel == null || activityModel.getAds() == null) {
            // Finishing here still runs BKBaseActivity.onDestroy with isFinishing true, so a model
            // without an ad still frees its presented key.
            finish();
            return;
        }
        AdData ad = activityModel.getAds();
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(new File(ad.getActDirPath(), ad.getImage()).getPath()));
        setContentView(BKActivity.withCloseButton(this, image));
    }
}
