/*
 * Builds a full-size tutorial screen: a ViewPager for the pages, a bottom bar with one action
 * button per TutorialUnit, and a row of page dots placed just above that bar. attachAdapter
 * connects the pager to showPage. On each page change, showPage stores the index, shows or hides
 * the bottom bar, raises the tutorial's furthest position and repaints the dots. A button click
 * sends deeplink parameters to at most one callback, records the unit's action, reports the
 * activity and then calls the survey listener's onFinish. The constructor builds every child, so
 * it must run before setCurrentIndex, setBottomBarVisible or attachAdapter.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.ActivityLayoutUtils;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.TutorialActions;
import com.quadavan.activity.tutorials.TutorialController;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.HexColorUtils;

import java.util.HashMap;
import java.util.List;

public class BKSwipeTutorialViewPager extends RelativeLayout
{
    private final Tutorial tutorial;
    private TutorialController controller;
    private RelativeLayout slideLayout;
    private RelativeLayout bottomBar;
    /**
     * Page index last passed to setCurrentIndex; it starts at 0.
     */
    private int currentIndex;
    private float slideOffsetX;
    /**
     * Vertical offset that advanceSlide raises in 50 px steps; getShaderView places its layout 90
     * px below it.
     */
    private float slideOffsetY;
    /**
     * Its onFinish runs after every bottom-bar button click, once the action has been recorded and
     * reported.
     */
    private final SurveyCallback surveyListener;

    public BKSwipeTutorialViewPager(Context context, int width,
                                    ActivityData activityData,
                                    SurveyCallback surveyListener) {
        super(context);
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BKSwipeTutorialViewPager.this.advanceSlide();
            }
        };
        // The tutorial must be stored before buildBottomBar runs, because that method reads the
        // tutorial's units and pages.
        this.tutorial = activityData.getTutorial();
        this.surveyListener = surveyListener;
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        wrapPagerInFrame();
        // Children are added in drawing order: the pager first, then the button bar and the dots,
        // which draw over it.
        addView(createPager());
        buildBottomBar();
    }

    /**
     * Each call returns a new pager with the same id. findViewById(getPagerId()) therefore finds
     * only the pager added to this view.
     */
    private ViewPager createPager() {
        ViewPager pager = new ViewPager(getContext());
        pager.setId(R.id.TUTORIAL_PAGER_LAYOUT_ID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.END_OF);
        pager.setLayoutParams(params);
        return pager;
    }

    /** Builds a FrameLayout holding a second pager; the frame is not attached to this view. */
    private void wrapPagerInFrame() {
        FrameLayout wrapper = new FrameLayout(getContext());
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wrapParams.gravity = Gravity.CENTER;
        wrapper.setLayoutParams(wrapParams);
        wrapper.addView(createPager());
    }

    /**
     * Id of the dot container; showPage uses it to find the dots.
     */
    public int getBottomLayoutId() {
        return R.id.TUTORIAL_BOTTOM_SLIDE_LAYOUT_ID;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getPagerId() {
        return R.id.TUTORIAL_PAGER_LAYOUT_ID;
    }

    /**
     * Gives the pager its adapter (call it once this view is in the host's content view). On each
     * page change the bottom bar follows setCurrentIndex, the page's dot is selected and the
     * tutorial keeps the furthest page reached.
     */
    public void attachAdapter(TutorialPagerAdapter adapter) {
        // The listener is added before setAdapter, and the starting page is painted by an explicit
        // showPage call after it.
        ViewPager pager = findViewById(getPagerId());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        pager.setAdapter(adapter);
        showPage(pager.getCurrentItem());
    }

    /**
     * For example, with a stored maximum of 3, page 1 leaves it at 3 and page 4 raises it to 4.
     * With four dots and position 2, child 2 gets dot_selected and the rest dot_unselected. Every
     * child is cast to ImageView, which holds because buildBottomBar adds only ImageViews to that
     * container.
     */
    private void showPage(int position) {
        setCurrentIndex(position);
        this.tutorial.setMaxPosition(Math.max(this.tutorial.getMaxPosition(), position));
        LinearLayout dots = findViewById(getBottomLayoutId());
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(
                    i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("ResourceAsColor")
    public LinearLayout getShaderView() {
        // A 260 by 60 px layout at the current slide offsets, 90 px lower than slideOffsetY. A
        // click is forwarded to the controller only when one is set. The caller must attach the
        // returned layout.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(260, 60));
        layout.setTranslationX(this.slideOffsetX);
        layout.setTranslationY(this.slideOffsetY + 90.0F);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BKSwipeTutorialViewPager.this.controller != null) {
                    BKSwipeTutorialViewPager.this.controller.onShaderClick();
                }
            }
        });
        return layout;
    }

    /**
     * With 4 pages, index 2 hides the bar. Index 3 with last-page button mode 0 shows it. Index 3
     * with any other mode leaves the choice to updateBottomBarVisibility. When no bar exists yet,
     * only the index is stored.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (this.bottomBar != null) {
            int count = this.tutorial.getPageCount();
            if ((count - 1 <= currentIndex) &&
                    ((this.tutorial != null ? this.tutorial.getLastPageButtonMode() : 0) == 0)) {
                this.bottomBar.setVisibility(View.VISIBLE);
            } else if (count - 1 <= currentIndex) {
                updateBottomBarVisibility();
            } else {
                this.bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /** Builds the bottom action-button bar and the page-indicator dots. */
    @SuppressLint("ResourceAsColor")
    private void buildBottomBar() {
        // The bar height is 30 percent of what getFullScreenDimension returns; for example, 2000
        // gives 600 px. The same value sets the button height, the bar height and the default
        // margin of the dots.
        int bottomHeight = (int) (BKActivityLayout.getFullScreenDimension(false, getContext()) * 0.3D);
        this.bottomBar = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        // The bar is pinned to the bottom of this layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomBar.setLayoutParams(params);
        this.bottomBar.setPadding(5, 10, 5, 10);
        List<TutorialUnit> units = this.tutorial.getUnits();
        int unitCount = units.size();
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setId(R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID);
        // Each button has weight 1 and the weight sum equals the unit count, so the buttons split
        // the width equally. For example, three units take a third each, less their 5 px side
        // margins.
        buttonLayout.setWeightSum(unitCount);
        for (int i = 0; i < unitCount; i++) {
            final TutorialUnit unit = units.get(i);
            LinearLayout.LayoutParams btnParams =
                    new LinearLayout.LayoutParams(0, bottomHeight);
            btnParams.setMargins(5, 0, 5, 0);
            btnParams.weight = 1.0F;
            Button button = new Button(getContext());
            button.setLayoutParams(btnParams);
            button.setText(unit.getText());
            // Text longer than two lines is cut with an ellipsis at the end.
            button.setMaxLines(2);

            button.setEllipsize(TextUtils.TruncateAt.END);

            button.setTextSize(unit.getTextSize());
            // applyButtonStyle may replace the text with an underlined copy, so it must run after
            // setText.
            applyButtonStyle(button, unit);
            String colorCode = unit.getBackgroundColor();
            // A valid hex colour with corner style 1 gives a rounded drawable; any other style
            // gives a flat colour. An invalid code logs an error and keeps the button's default
            // background.
            if (HexColorUtils.isValidHexColor(colorCode)) {
                if (unit.getCornerStyle() == 1) {
                    GradientDrawable drawable =
                            new GradientDrawable();
                    // The stroke is fully transparent, so only the 40 px rounded corners show.
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setCornerRadius(40.0F);
                    drawable.setStroke(2, Color.TRANSPARENT);
                    drawable.setColor(Color.parseColor(colorCode));
                    // setBackground requires API 16 or later; older versions fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        button.setBackground(drawable);
                    } else {
                        button.setBackgroundDrawable(drawable);
                    }
                } else {
                    button.setBackgroundColor(Color.parseColor(colorCode));
                }
            } else {
                BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
            }


            // Like the background, an invalid text colour leaves the button's default.
            if (HexColorUtils.isValidHexColor(unit.getTextColor())) {
                button.setTextColor(Color.parseColor(unit.getTextColor()));
            }
            // getDeepLink must not return null, because isEmpty is called on it.
            final String deepLink = unit.getDeepLink().isEmpty() ? "" : unit.getDeepLink();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "deeplink" units notify a callback. The session activityCallback takes
                    // priority, and the QuadaVan callback is used only when the session
                    // callback is null, so at most one of them receives the map.
                    if (unit.getActionType().equals("deeplink")) {
                        HashMap<String, Object> actionParams =
                                new HashMap<>();
                        actionParams.put("deepLink", deepLink);
                        if (AppSessionState.getInstance().activityCallback !=
                                null) {
                            AppSessionState.getInstance().activityCallback
                                    .quadaVanActivityPerformedActionWithParams(
                                            BKActivityTypes.ACTIVITY_TUTORIAL, actionParams);
                        } else {
                            if ((QuadaVan.getBKInstance().getQuadaVanCallback() != null)) {
                                QuadaVan.getBKInstance().getQuadaVanCallback().
                                        quadaVanActivityPerformedActionWithParams(BKActivityTypes.ACTIVITY_TUTORIAL, actionParams);
                            }
                        }
                    }
                    // Every click, whatever its action type, records the unit's action id, reports
                    // the activity and then ends the survey, in that order.
                    TutorialActions.recordAction(BKSwipeTutorialViewPager.this.tutorial,
                            unit.getActionId());

                    BKUtilLogger.showDebugLog("bk_test",
                            "maxposition234: " + BKSwipeTutorialViewPager.this.tutorial.getMaxPosition());
                    new ActivityReporter(BKSwipeTutorialViewPager.this
                            .getContext()).reportActivity(BKSwipeTutorialViewPager.this.tutorial
                            .getActivityId(), BKSwipeTutorialViewPager.this.tutorial.getCampaignId(), false);
                    BKSwipeTutorialViewPager.this.surveyListener.onFinish();
                }
            });
            buttonLayout.addView(button);
        }
        this.bottomBar.addView(buttonLayout);
        // The stored percentage is a percentage from the bottom. A value of 0 only logs and keeps
        // a bottom margin of 0. Any other value goes through computeBottomMargin. params is the
        // object already set on the bar, so changing it here takes effect when the bar is added.
        if (AppSessionState.getInstance().uiPreferences != null) {
            int buttonBottomPercentFromUI =
                    AppSessionState.getInstance().uiPreferences
                            .getPositionPercentageFromBottom(BKActivityTypes.ACTIVITY_TUTORIAL,
                                    BKUIPrefComponents.BKViewType.BKACTIVITY_BUTTON_SECTION_VIEW);
            if (buttonBottomPercentFromUI == 0) {
                BKUtilLogger.showErrorLog("bk_test", "Please provide >0 to apply customization");
            } else {
                params.bottomMargin = computeBottomMargin(bottomHeight, buttonBottomPercentFromUI);
            }
        }
        addView(this.bottomBar);

        // Build the pagination dots layout.
        RelativeLayout paginationLayout = new RelativeLayout(getContext());
        paginationLayout.setContentDescription("slideLayoutParent");
        RelativeLayout.LayoutParams slideParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
        slideParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paginationLayout.setLayoutParams(slideParams);
        LinearLayout dotContainer = new LinearLayout(getContext());
        dotContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20));
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotContainer.setGravity(Gravity.CENTER);
        dotContainer.setId(getBottomLayoutId());
        // One dot per page. With a single page the dot is INVISIBLE, so it keeps its space but is
        // not drawn.
        int pageCount = this.tutorial.getPages().size();
        for (int i = 0; i < pageCount; i++) {
            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(30, 20);
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.dot_unselected);
            dot.setId(i);
            dot.setLayoutParams(dotParams);
            dotContainer.addView(dot);
            if (pageCount == 1) {
                dot.setVisibility(View.INVISIBLE);
            }
        }
        dotContainer.setClickable(false);
        paginationLayout.addView(dotContainer);
        // By default the dots sit directly on top of the button bar. A non-zero preference
        // replaces this with a margin clamped against the dot row's 20 px height.
        slideParams.bottomMargin = bottomHeight;
        if (AppSessionState.getInstance().uiPreferences != null) {
            int paginationBottomPercentFromUI =
                    AppSessionState.getInstance().uiPreferences
                            .getPositionPercentageFromBottom(BKActivityTypes.ACTIVITY_TUTORIAL,
                                    BKUIPrefComponents.BKViewType.BKACTIVITY_PAGINATION_VIEW);
            if (paginationBottomPercentFromUI == 0) {
                BKUtilLogger.showErrorLog("bk_test", "Please provide >0 to apply customization");
            } else {
                slideParams.bottomMargin = computeBottomMargin(20, paginationBottomPercentFromUI);
            }
        }
        addView(paginationLayout);
    }

    /**
     * Relies on the bar built in the constructor.
     */
    public void setBottomBarVisible(boolean visible) {
        this.bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A showButtons value of 1 shows the bar; every other value hides it.
     */
    public void updateBottomBarVisibility() {
        if (this.tutorial.getShowButtons() == 1) {
            this.bottomBar.setVisibility(View.VISIBLE);
        } else {
            this.bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * bold 1 sets BOLD. italic 1 then sets ITALIC, or BOLD_ITALIC when bold is also 1, replacing
     * the earlier typeface. underline 1 spans the whole text.
     */
    private void applyButtonStyle(Button button, TutorialUnit unit) {
        if (unit.getBold() == 1)
            button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (unit.getItalic() == 1)
            button.setTypeface(Typeface.defaultFromStyle(unit.getBold() == 1 ? Typeface.BOLD_ITALIC : Typeface.ITALIC));
        if (unit.getUnderline() == 1) {
            String buttonText = unit.getText();
            SpannableString content = new SpannableString(buttonText);
            content.setSpan(new UnderlineSpan(), 0, buttonText.length(), 0);
            button.setText(content);
        }
    }

    /**
     * Each call moves the slide down 50 px. The fifth call from 0 reaches exactly 250, and it
     * notifies the controller instead of moving. Steps of 50 are exact in float, so the equality
     * test can match. Without a controller or a slide layout only the offset changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void advanceSlide() {
        this.slideOffsetY += 50.0F;
        if (this.slideOffsetY == 250.0F) {
            if (this.controller != null) {
                this.controller.onSlidesFinished();
            }
        } else if (this.slideLayout != null) {
            this.slideLayout.setTranslationY(this.slideOffsetY);
        }
    }

    /** Clamps the UI-definition bottom margin percentage so the view stays on screen. */
    private int computeBottomMargin(int anchorHeight, int percentageAboveBottom) {
        int screenHeight;
        // Windowed tutorials measure 85 percent of the screen's height, and full-screen
        // tutorials the whole height.
        if (this.tutorial.isWindowed()) {
            screenHeight = ActivityLayoutUtils.percentOfScreen(false, 85, getContext());
        } else {
            screenHeight = ActivityLayoutUtils.percentOfScreen(false, 100, getContext());
        }
        int marginFromPercentage =
                (int) (screenHeight * 0.01D * percentageAboveBottom);
        if (marginFromPercentage + anchorHeight >= screenHeight) {
            marginFromPercentage = screenHeight - anchorHeight;
        }
        return marginFromPercentage;
    }
}
