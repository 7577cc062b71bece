/*
 * Shows a web-based mini game from the activity passed in the launching intent, in a WebView that
 * either fills the screen or sits in a centred box of 80% of the screen, with a close button on
 * top. The page talks back through a JavaScript bridge named AndroidHandler: it can fetch a
 * payload, report readiness, submit a response, store a reward or deep link, or skip. A bksdk URL
 * with closed=true also ends the screen. Bridge calls are honoured only while the loaded page
 * shares scheme, host and port with the game URL. A 5-second timer reveals the close button if the
 * game never reports ready, and onStop hands on any stored reward or deep link once.
 */
package com.quadavan.activity.minigames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppSessionState;
import com.quadavan.BKBaseActivity;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.customactivity.CustomActivityUtils;
import com.quadavan.activity.customactivity.SkipType;
import com.quadavan.activity.minigames.pojo.MiniGameModel;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ActionRequestBuilder;
import com.quadavan.apirequests.SurveyApiClient;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BKMiniGamesWebActivity extends BKBaseActivity {

    private WebView webView;
    private MiniGameModel gameModel;
    private ImageButton closeButton;
    /**
     * Set by a "reward" action from the page and consumed in onStop; volatile because bridge
     * methods run on a WebView thread rather than the main thread.
     */
    private volatile String rewardValue = null;
    /**
     * Becomes true when the page sends the "ready" action; the timeout task and the close button
     * both read it, the latter to pick the skip type.
     */
    private volatile boolean gameReady;
    /**
     * Latest deep link sent by the page, delivered to the host callback in onStop unless a reward
     * is pending.
     */
    private volatile HashMap<String, Object> deepLinkParams;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, which is the main thread for a normal launch.
     */
    private final Handler readyHandler = new Handler();
    /**
     * Last URL passed to onPageStarted; isGamePage compares it with the game URL to decide whether
     * bridge calls are accepted.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The launcher must put the activity model under the key "activity" inside a Bundle extra
        // named "bundle"; a null model, or a model without a mini game, finishes the screen at
        // once.
        Bundle bundle = intent.getBundleExtra("bundle");
        activityModel = (ActivityData) bundle.getSerializable("activity");

        if (activityModel != null && activityModel.getMiniGame() != null) {
            gameModel = activityModel.getMiniGame();
            markShown(this);
            // The layout must exist before loadGame, because loadGame configures the WebView that
            // createWebLayout creates and then starts loading.
            setContentView(createRootLayout());
            loadGame();
        } else {
            BKUtilLogger.showDebugLog("bk_test", "activityModel or bkCustomActionModel is null, it should not happen");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending ready timeout so it cannot touch the close button after the activity is
        // gone.
        readyHandler.removeCallbacks(readyTimeoutTask);
        AppSessionState.getInstance().cachedActivities.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any page load still in progress when the screen leaves the foreground.
        webView.stopLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stored reward wins: it is saved to the inbox under a key built from the reward and the
        // campaign id, and a deep link from the same session is then not delivered.
        if (rewardValue != null) {
            InboxFileUtils.getInstance(this).save(ColorUtils.activityKey(rewardValue, activityModel.getCampaignId()));
        } else if (deepLinkParams != null) {
            // The session-level activity callback takes precedence, and the callback registered on
            // the QuadaVan instance is used only when no session callback is set; with neither,
            // the deep link is dropped.
            if (AppSessionState.getInstance().activityCallback != null) {
                AppSessionState.getInstance().activityCallback
                        .quadaVanActivityPerformedActionWithParams(BKActivityTypes
                                .parse(BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()), deepLinkParams);
            } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                QuadaVan.getBKInstance().getQuadaVanCallback()
                        .quadaVanActivityPerformedActionWithParams(BKActivityTypes
                                .parse(BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()), deepLinkParams);
            }
        }
        // Delivered once: a later stop (e.g. after returning from the background) sends nothing again.
        rewardValue = null;
        deepLinkParams = null;

    }

    // Shows the close button when the game has not reported "ready" in time.
    private final Runnable readyTimeoutTask = new Runnable() {
        @Override
        public void run() {

            // Posted to the UI thread because it changes the visibility of a view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the game has not sent "ready" within the delay, the model is marked ready
                    // and the close button is shown, even when isSkipVisible hid it at creation.
                    if (!gameReady) {
                        if (gameModel != null) {
                            gameModel.setReady(true);
                        }
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    private class GameChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            BKUtilLogger.showDebugLog("bk_test", "WebView onProgressChanged: " + newProgress);
        }
    }

    private class GameWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded as each page starts loading, including links loaded by
            // shouldOverrideUrlLoading below, so isGamePage reflects the page the bridge is
            // talking to.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links whose URL starts with bksdk are commands, not pages. Only closed=true is acted
            // on, which finishes the activity; any other bksdk link is ignored.
            if (url.startsWith("bksdk")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                sanitizer.parseUrl(url);
                BKUtilLogger.showDebugLog("bk_test", "url:" + sanitizer);
                if ("true".equals(sanitizer.getValue("closed"))) {
                    finish();
                }
            } else {
                // Every other link loads in this same WebView instead of an external app;
                // returning true tells WebView not to handle the URL itself.
                view.loadUrl(url);
            }
            return true;
        }
    }

    private void markShown(Context context) {
        gameModel.setShown(true);
    }

    /**
     * Decides whether bridge calls come from the game's own origin. The current page and the game
     * URL must match on scheme and host, ignoring case, and on port. Paths and queries are not
     * compared, so any two pages on the same host pass. Uri.getPort returns -1 when no port is
     * written, so an explicit default port on one side and no port on the other do not match.
     * Returns false before the first page starts or when there is no model.
     */
    private boolean isGamePage() {
        String pageUrl = currentPageUrl;
        String gameUrl = gameModel != null ? gameModel.getUrl() : null;
        if (pageUrl == null || gameUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri game = Uri.parse(gameUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(game.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(game.getHost())
                && page.getPort() == game.getPort();
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        // The web layout is added before the close button, so the button draws on top of it.
        rootLayout.addView(createWebLayout());
        rootLayout.addView(createCloseButton());
        return rootLayout;
    }

    protected View createWebLayout() {
        LinearLayout wrapViewLayout = new LinearLayout(AppSessionState.getAppContext());
        RelativeLayout.LayoutParams layoutParams;
        // A full-screen game fills the parent; otherwise the box is 80% of the screen width and
        // height, centred, e.g. 864 x 1536 px on a 1080 x 1920 display.
        if (gameModel.isFullScreen()) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(getScaledSize(true, this),
                    getScaledSize(false, this));
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wrapViewLayout.setLayoutParams(layoutParams);
        // The rounded white background is used only for a boxed game with layout type 1; every
        // other case gets a plain white background.
        if (!gameModel.isFullScreen() && gameModel.getLayoutType() == 1) {
            wrapViewLayout.setBackgroundResource(R.drawable.round_corner_white_bg);
        } else {
            wrapViewLayout.setBackgroundColor(Color.WHITE);
        }

        webView = new WebView(this);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setContentDescription("webLayout -> WebView");
        webView.setId(R.id.ID_INNER_LAYOUT);
        webView.setLayoutParams(webParams);
        webView.setBackgroundColor(Color.WHITE);
        wrapViewLayout.addView(webView);
        return wrapViewLayout;
    }

    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(this);
        closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_WEB_COMPONENT, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = CustomActivityUtils.buildParams(activityModel);
                // The skip type records whether the game had reported ready when the user closed
                // it: FORCE after ready, MANUAL before.
                if (gameReady) {
                    params.put("skipType", SkipType.FORCE.getValue());
                } else {
                    params.put("skipType", SkipType.MANUAL.getValue());
                }
                CustomActivityUtils.trackSkip(BKMiniGamesWebActivity.this, params);
                finish();
            }
        });

        // When skipping is not allowed the button starts hidden; the ready timeout can still show
        // it later.
        if (!gameModel.isSkipVisible()) {
            closeButton.setVisibility(View.GONE);
        }

        return closeButton;
    }

    private void loadGame() {
        webView.setWebChromeClient(new GameChromeClient());
        webView.setWebViewClient(new GameWebViewClient());
        // The bridge is registered before the first load, so the game page can reach it as
        // window.AndroidHandler.
        webView.addJavascriptInterface(new AndroidJsBridge(), "AndroidHandler");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadData("", "text/html", "UTF-8");
        webView.loadUrl(gameModel.getUrl());
        scheduleReadyCheck();
    }

    private void scheduleReadyCheck() {
        // The timeout is measured from the start of loading, not from when the page finishes;
        // onDestroy cancels it.
        readyHandler.postDelayed(readyTimeoutTask, 5000L);

        // Each tracking call gets its own freshly built parameter map.
        CustomActivityUtils.trackStart(CustomActivityUtils.buildParams(activityModel));
        CustomActivityUtils.trackView(CustomActivityUtils.buildParams(activityModel));
    }

    /**
     * Returns 80% of the default display's width or height in pixels, truncated, e.g. a width of
     * 1080 gives 864. Without a window manager the metrics stay at zero and the result is 0.
     */
    public static int getScaledSize(boolean isWidth, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
        }
        if (isWidth) {
            return (int) (dm.widthPixels * 0.8);
        } else {
            return (int) (dm.heightPixels * 0.8);
        }
    }

    /**
     * The page's JavaScript calls these methods on a WebView background thread, not on the main
     * thread, which is why the state they write is volatile.
     */
    private class AndroidJsBridge {
        @JavascriptInterface
        public String getPayload() {
            // The payload is withheld, and JavaScript gets null, once the WebView has navigated to
            // a different origin.
            if (!isGamePage()) {
                return null;
            }
            return gameModel.getPayload();
        }

        @JavascriptInterface
        public void performAction(String jsonValue) {
            System.out.println("String from js json: " + jsonValue);
            // Empty input, or a call from a page outside the game origin, is ignored before any
            // state changes.
            if (TextUtils.isEmpty(jsonValue) || !isGamePage()) {
                return;
            }
            // Reset runs before the JSON is parsed, so it happens for every accepted call,
            // including malformed JSON and "ready".
            CustomActivityUtils.reset();
            try {
                // Expected shape is {"a": action, "v": value}. A missing "a" ends processing, and
                // a missing "v" leaves value null.
                JSONObject jsonObject = new JSONObject(jsonValue);
                String type = jsonObject.has("a") ? jsonObject.getString("a") : null;
                String value = jsonObject.has("v") ? jsonObject.getString("v") : null;
                if (type == null) {
                    return;
                }
                if (type.equals("ready")) {
                    gameReady = true;
                    return;
                }
                HashMap<String, Object> params = CustomActivityUtils.buildParams(activityModel);
                if (type.equals("response")) {
                    try {
                        // The value must itself be a JSON object string. A null value becomes the
                        // text "null", which fails to parse and lands in the catch below.
                        JSONObject actionObject = new JSONObject(String.valueOf(value));
                        ActionRequestBuilder requestBuilder = new ActionRequestBuilder();
                        JSONObject requestValue = requestBuilder.buildRequest(activityModel, actionObject);
                        SurveyApiClient apiClient = new SurveyApiClient(BKMiniGamesWebActivity.this);
                        // After the response is sent and the activity is reported with false as
                        // the third argument, the screen closes; a parse failure also closes it
                        // but sends nothing.
                        apiClient.sendActivityResponse(requestValue);
                        ActivityReporter reporter = new ActivityReporter(BKMiniGamesWebActivity.this);
                        reporter.reportActivity(activityModel.getActivityId(), activityModel.getCampaignId(), false);
                        finish();

                    } catch (JSONException e) {
                        BKUtilLogger.showErrorLog("bk_test", "actionValue " + value);
                        finish();
                    }
                } else if (type.equals("reward")) {
                    // An empty value keeps any earlier reward, while a later non-empty reward
                    // replaces it.
                    if (!TextUtils.isEmpty(value)) {
                        rewardValue = value;
                    }
                } else if (type.equals("deeplink")) {
                    // Each deep link replaces the previous one. The value is stored even when "v"
                    // was absent. The map is filled before it is published to onStop.
                    HashMap<String, Object> link = new HashMap<>();
                    link.put("deepLink", value);
                    deepLinkParams = link;
                } else if (type.equals("skip")) {
                    // For an external skip the page's value is passed as the reason, and then the
                    // screen closes.
                    params.put("skipType", SkipType.EXTERNAL.getValue());
                    params.put("reason", value);
                    CustomActivityUtils.trackSkip(BKMiniGamesWebActivity.this, params);
                    finish();
                }
            } catch (JSONException e) {
                // Malformed outer JSON is only printed, and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the game is shown.
    }

}
