package com.quadavan.activity.ads;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.quadavan.BKBaseActivity;
import com.quadavan.activity.ads.pojos.AdData;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.core.util.ActivityStateUtils;

import java.io.File;

/** A full-screen ad: its image from the ad's folder, with a close button. */
public class BKInterstitialAdActivity extends BKBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityModel == null || activityModel.getAds() == null) {
            finish();
            return;
        }
        ActivityStateUtils.activityShown(this, activityModel);
        AdData ad = activityModel.getAds();
        ImageView image = new ImageView(this);
        image.setImageURI(Uri.fromFile(new File(ad.getActDirPath(), ad.getImage())));
        setContentView(BKActivity.withCloseButton(this, image));
    }
}
