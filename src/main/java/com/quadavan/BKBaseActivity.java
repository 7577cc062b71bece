/*
 * Shared lifecycle of the single-activity screens: a subclass calls super.onCreate first so that
 * activityModel is filled before it reads it, and the finishing onDestroy frees the presented key
 * and releases pending badges.
 */
package com.quadavan;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quadavan.activitymanager.ActivityData;
import com.quadavan.core.util.ActivityStateUtils;

/**
 * Base of the SDK's screens that show one activity. It reads the activity from the intent's
 * "bundle" extra ("activity"), as ActivityDispatcher starts them, and marks it shown; when the screen
 * finishes it stops counting the activity as presented, so the next one can be shown.
 */
public class BKBaseActivity extends FragmentActivity {
    protected ActivityData activityModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            activityModel = (ActivityData) bundle.getSerializable("activity");
        }
        if (activityModel != null) {
            ActivityStateUtils.activityShown(this, activityModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the screen is destroyed for a configuration change and will be
        // rebuilt, so the activity stays presented in that case.
        if (isFinishing() && activityModel != null) {
            AppSessionState.getInstance().presentedActivities.remove(activityModel.getActivityKey());
            ActivityStateUtils.releasePendingBadges(this);
        }
    }
}
