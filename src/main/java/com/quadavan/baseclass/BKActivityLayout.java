/*
 * Builds, from nested RelativeLayouts, the common frame for survey-like screens, with setters that
 * fill or swap its slots. The long constructor first lets initData decide fullScreen, then builds
 * the inner layout and its rows, and adds the close button last because that button aligns to
 * R.id.ID_INNER_LAYOUT. A popup uses a rounded, animated inner layout sized from screen shares;
 * full screen fills the screen and pins the bottom bar to the bottom. Session UI preferences, when
 * present, restyle the background, the bottom-bar colour and the close button for the activity
 * type.
 */
package com.quadavan.baseclass;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ActivityLayoutUtils;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.DeviceTypeUtils;

/**
 * The frame of a survey-like screen: a popup (or full-screen) inner layout holding, top to
 * bottom, an optional logo, the title, the header (page dots), the description (the body) and the
 * bottom bar, with a close button over its top-right corner. The 4-argument constructor runs
 * initData before the create* builders, which subclasses may override.
 */
public class BKActivityLayout extends RelativeLayout {
    protected Context context;
    protected BKActivityTypes activityType;
    protected SurveyCallback callback;
    /**
     * Every create* builder reads this, so initData must set it before they run; it defaults to
     * false.
     */
    protected boolean fullScreen;
    /**
     * Filled by the create* builders; the setters below rely on the long constructor having built
     * them.
     */
    protected RelativeLayout innerLayout, titleLayout, headerLayout, descriptionLayout, bottomLayout;
    protected ImageButton closeButton;
    /**
     * Private, so subclasses reach the logo only through setLogo and setLogoVisibility.
     */
    private RelativeLayout logoLayout;

    public BKActivityLayout(Context context, BKActivityTypes activityType, SurveyCallback callback, ActivityData activityData) {
        // Chains to the one-argument constructor so context is stored before initData or any
        // builder uses it.
        this(context);
        this.activityType = activityType;
        this.callback = callback;
        // Runs inside the superclass constructor, so an overriding initData runs before the
        // subclass's own field initialisers and constructor body.
        initData(activityData);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout = createInnerLayout();
        addView(innerLayout);
        // Added after the inner layout, so it draws above it and its ALIGN_TOP and ALIGN_RIGHT
        // rules have that sibling to refer to.
        closeButton = createCloseButton();
        addView(closeButton);
    }

    public BKActivityLayout(Context context) {
        super(context);
        this.context = context;
    }

    /** Reads what the builders need from the activity; sets fullScreen. */
    protected void initData(ActivityData activityData) {
    }

    protected RelativeLayout createInnerLayout() {
        LayoutParams params;
        // Full screen: a plain layout as wide as the screen. Popup: a rounded layout
        // getPopupDimension wide whose height wraps its content, plus the scale-in animation.
        if (fullScreen) {
            innerLayout = new RelativeLayout(context);
            params = new LayoutParams(getFullScreenDimension(true, context), LayoutParams.MATCH_PARENT);
        } else {
            innerLayout = new RoundedRelativeLayout(context);
            params = new LayoutParams(getPopupDimension(true, context), LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createShowAnimation());
        }
        params.addRule(CENTER_IN_PARENT);
        // The fixed id lets the close button and the thanks cover align to this layout.
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        innerLayout.setLayoutParams(params);
        innerLayout.setBackgroundColor(Color.WHITE);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForRelativeLayout(innerLayout, activityType,
                    BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE, fullScreen);
        }
        logoLayout = new RelativeLayout(context);
        logoLayout.setId(generateViewId());
        // A third of getBodyHeight(false): with a full-screen height of 2000 px in portrait, 2000
        // × .45 = 900, giving a 300 px logo row, hidden until setLogoVisibility(true).
        logoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getBodyHeight(false, context) / 3));
        logoLayout.setVisibility(GONE);
        titleLayout = new RelativeLayout(context);
        titleLayout.setId(generateViewId());
        titleLayout.setLayoutParams(below(logoLayout.getId()));
        innerLayout.addView(logoLayout);
        innerLayout.addView(titleLayout);
        // Order matters: each builder anchors on the row made just before it, so titleLayout must
        // exist before createHeaderLayout runs.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        return innerLayout;
    }

    private static LayoutParams below(int id) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, id);
        return params;
    }

    /** The page-dots row, below the title. */
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(below(titleLayout.getId()));
        return headerLayout;
    }

    /** The body, below the header; in full screen it fills the space down to the bottom bar. */
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        // Anchors on the fixed header id, not the field, so an overriding createHeaderLayout must
        // keep R.id.ID_HEADER_LAYOUT.
        LayoutParams params = below(R.id.ID_HEADER_LAYOUT);
        if (fullScreen) {
            // With the bottom bar pinned to the parent's bottom, this stretches the body between
            // the header and the bar.
            params.addRule(ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }
        descriptionLayout.setLayoutParams(params);
        return descriptionLayout;
    }

    /** The button bar: getBottomLayoutHeightPer() of the screen's or the popup's height. */
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        int height = fullScreen ? getFullScreenDimension(false, context) : getPopupDimension(false, context);
        // Example on a 2000 px portrait height: a popup gives 2000 × .75 = 1500, then × .2 = 300
        // px; full screen gives 2000 × .08 = 160 px.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (getBottomLayoutHeightPer() * height));
        if (fullScreen) {
            params.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            // In a popup the bar follows the body, so the popup's wrapped height grows with its
            // content.
            params.addRule(BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        }
        bottomLayout.setLayoutParams(params);
        // White, unless a preference changes the colour this object holds.
        BKUIPrefComponents.BKBGColors color = new BKUIPrefComponents.BKBGColors();
        color.setColor(Color.WHITE);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(color, activityType,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        }
        bottomLayout.setBackgroundColor(color.getColor());
        return bottomLayout;
    }

    /** Over the popup's top-right corner, or the screen's in full screen; it tells onCloseClicked. */
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (fullScreen) {
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
        } else {
            // Tied to the inner layout's corner, so it follows the centred popup rather than the
            // screen's edge.
            params.addRule(ALIGN_TOP, R.id.ID_INNER_LAYOUT);
            params.addRule(ALIGN_RIGHT, R.id.ID_INNER_LAYOUT);
        }
        closeButton.setLayoutParams(params);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, activityType,
                    BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        }
        // Closing is left to the SurveyCallback; the layout removes nothing itself.
        closeButton.setOnClickListener(v -> callback.onCloseClicked());
        return closeButton;
    }

    /** The popup grows from 90% to full size. */
    protected Animation createShowAnimation() {
        // The pivot is the view's own centre (0.5, 0.5), so the popup grows evenly over 250 ms.
        Animation animation = new ScaleAnimation(.9f, 1f, .9f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(250);
        return animation;
    }

    /** Share of the popup's (or screen's) height given to the bottom bar. */
    public double getBottomLayoutHeightPer() {
        if (!fullScreen) {
            return .2;
        }
        // Example: a 1080 px landscape height gives (int)(1080 × .13) = 140 px; a 2000 px portrait
        // height gives 160 px.
        return isLandscape(context) ? .13 : .08;
    }

    public void setHeaderText(TextView header) {
        // Clears first, so a repeated call replaces the title instead of stacking views.
        titleLayout.removeAllViews();
        titleLayout.addView(header);
    }

    public void setTitleText(TextView title, TextView score) {
        setHeaderText(title);
        // Added after the title in the same RelativeLayout with no rules here, so where it sits
        // depends on the score view's own layout params.
        titleLayout.addView(score);
    }

    public void setLogo(ImageView logo) {
        logoLayout.removeAllViews();
        logoLayout.addView(logo);
    }

    public void setLogoVisibility(boolean visible) {
        logoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Puts a view into the body, replacing what it held when replace is set. */
    public void setDescriptionView(View view, boolean replace) {
        if (replace) {
            descriptionLayout.removeAllViews();
        }
        descriptionLayout.addView(view);
    }

    public void setBottomView(View view) {
        bottomLayout.removeAllViews();
        bottomLayout.addView(view);
    }

    /**
     * Shows the closing view over the whole inner layout and sets what stays visible under it:
     * the bottom bar, the page dots, the close button and the logo.
     */
    public void setThanksView(View view, boolean hideBottom, boolean hideHeader, boolean showSkip, boolean showLogo) {
        bottomLayout.setVisibility(hideBottom ? GONE : VISIBLE);
        headerLayout.setVisibility(hideHeader ? GONE : VISIBLE);
        setSkipVisibility(showSkip);
        // This only hides the logo: when showLogo is true the logo's visibility is left as it was.
        if (logoLayout != null && !showLogo) {
            setLogoVisibility(false);
        }
        // The cover takes the inner layout's shape: rounded in a popup, plain in full screen.
        RelativeLayout cover = fullScreen ? new RelativeLayout(context) : new RoundedRelativeLayout(context);
        // A zero size plus the four align rules makes the cover take exactly the inner layout's
        // bounds.
        LayoutParams params = new LayoutParams(0, 0);
        for (int rule : new int[]{ALIGN_TOP, ALIGN_BOTTOM, ALIGN_LEFT, ALIGN_RIGHT}) {
            params.addRule(rule, R.id.ID_INNER_LAYOUT);
        }
        cover.setLayoutParams(params);
        cover.setGravity(Gravity.CENTER);
        cover.setBackgroundColor(Color.WHITE);
        cover.addView(view);
        // Added as the last child, so it draws above every earlier child, the close button
        // included.
        addView(cover);
    }

    /** Swaps the questions for the results view, which brings its own buttons. */
    public void setLeaderBoardView(View view, boolean skipEnabled) {
        // The results view brings its own buttons, so the page dots and bottom bar are hidden and
        // the body is replaced.
        headerLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
        setDescriptionView(view, true);
        setSkipVisibility(skipEnabled);
    }

    public void setSkipVisibility(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the page dots. */
    public void setSlideIndicatorVisibility(boolean visible) {
        headerLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Draws the page dots with the given page current; subclasses that have pages draw them. */
    public void setSlideLayout(int page) {
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    /** Undoes a customised background before the closing view. */
    public void setInnerLayoutStyleToDefault() {
        // setBackgroundColor replaces any non-colour background, so a background image set by
        // preferences is dropped too.
        innerLayout.setBackgroundColor(Color.WHITE);
    }

    private static boolean isLandscape(Context context) {
        return DeviceTypeUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getFullScreenDimension(boolean isWidth, Context context) {
        return ActivityLayoutUtils.percentOfScreen(isWidth, 100, context);
    }

    /** The popup: 90% wide and 75% high in portrait, 60% wide and 90% high in landscape. */
    public static int getPopupDimension(boolean isWidth, Context context) {
        // Example: a 1080 × 2000 portrait screen gives a popup 972 px wide (1080 × .9) and 1500 px
        // high (2000 × .75).
        double share = isWidth ? (isLandscape(context) ? .6 : .9) : (isLandscape(context) ? .9 : .75);
        return (int) (getFullScreenDimension(isWidth, context) * share);
    }

    /** The popup's body: its width, and 45% (portrait) or 40% (landscape) of the screen height. */
    public static int getBodyHeight(boolean isWidth, Context context) {
        if (isWidth) {
            return getPopupDimension(true, context);
        }
        // Example: a 1080 px landscape height gives 1080 × .4 = 432 px.
        return (int) (getFullScreenDimension(false, context) * (isLandscape(context) ? .4 : .45));
    }

    /** 80% of the screen's width or height. */
    public static int getScaledScreenSize(boolean isWidth, Context context) {
        // Example: a 1080 px wide screen gives 864 px.
        return (int) (getFullScreenDimension(isWidth, context) * .8);
    }
}
