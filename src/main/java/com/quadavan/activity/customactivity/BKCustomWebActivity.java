/*
 * Screen for a custom web activity. After BKBaseActivity loads the model, it finishes when there
 * is no custom activity; otherwise it loads the page URL into a WebView wrapped with a close
 * button.
 */
package com.quadavan.activity.customactivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavan.BKBaseActivity;
import com.quadavan.activitymanager.BKActivity;

/** A web component: its page in a WebView, with a close button. */
public class BKCustomWebActivity extends BKBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityModel == null || activityModel.getCustomActivity() == null) {
            finish();
            return;
        }
        WebView web = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(activityModel.getCustomActivity().getUrl());
        setContentView(BKActivity.withCloseButton(this, web));
    }
}
