/*
 * Shows a screen tip as one centred TextView wrapped by BKActivity.withCloseButton, reading the
 * inherited activityModel only after super.onCreate has run.
 */
package com.quadavan.activitymanager;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.quadavan.BKBaseActivity;

/** A screen tip: its text, with a close button. */
public class BkScreenTipActivity extends BKBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no model or no tip there is nothing to show, so the screen finishes at once; the
        // return keeps getScreenTip() from being dereferenced.
        if (activityModel == null || activityModel.getScreenTip() == null) {
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(activityModel.getScreenTip().getText());
        setContentView(BKActivity.withCloseButton(this, text));
    }
}
