/*
 * Builds the on-screen frame of a trivia activity: a title bar, a header that later holds
 * pagination dots, an empty description area for page content, and a bottom bar, stacked inside an
 * inner layout. The create methods read the TriviaQuestion that initData stores, and use its
 * isFullScreen flag to choose popup sizing or full-screen sizing. Colors start from hard-coded
 * defaults and are replaced by UI preferences from AppSessionState when those exist; otherwise an
 * error is logged. setSlideLayout redraws the header as one dot per option, marking the current
 * page. Answered pages take the question's label or hint color, chosen by the option's active
 * flag.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;

public class BKTriviaActivityLayout extends BKActivityLayout {
    /**
     * Set by initData; the create methods, setSlideLayout and getBottomLayoutHeightPer read it.
     */
    private TriviaQuestion trivia;

    public BKTriviaActivityLayout(Context _context, BKActivityTypes activityType, SurveyCallback callback, ActivityData activityData) {
        super(_context, activityType, callback,activityData);

    }
    public BKTriviaActivityLayout(Context context) {
        super(context);
    }

    @Override
    protected void initData(ActivityData _activityData) {
        trivia = _activityData.getTrivia();
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        // Replaced below, except for a popup on API levels below 16, where this plain layout
        // stays; a popup on API 16 and later gets a RoundedRelativeLayout.
        innerLayout = new RelativeLayout(context);
        LayoutParams params;

        // A null trivia takes the full-screen branch.
        if (null != trivia&&!trivia.isFullScreen()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                innerLayout = new RoundedRelativeLayout(getContext());
            }
            params =
                    new LayoutParams(BKActivityLayout.getPopupDimension(true, getContext()), LayoutParams.WRAP_CONTENT);
            // Only the popup variant animates in.
            innerLayout.startAnimation(createShowAnimation());
        } else {
            innerLayout = new RelativeLayout(getContext());
            params =
                    new LayoutParams(BKActivityLayout.getFullScreenDimension(true, getContext()), LayoutParams.WRAP_CONTENT);
        }

        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(params);
        // Children are added as title, header, description, bottom: the header places itself BELOW
        // the title id and the description BELOW the header id. The bottom bar goes below the
        // description, or to the parent's bottom when full screen.
        innerLayout.addView(createTitleLayout());
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        innerLayout.setBackgroundColor(Color.WHITE);
        if (AppSessionState.getInstance().uiPreferences != null) {

            // Reads trivia.isFullScreen without a null check, so trivia must be set whenever
            // preferences exist.
            AppSessionState
                    .getInstance()
                    .uiPreferences
                    .setPreferencesForRelativeLayout(innerLayout,
                            BKActivityTypes.ACTIVITY_TRIVIA,
                            BKUIPrefComponents.BKActivityRelativeLayoutTypes
                                    .BKACTIVITY_BACKGROUND_IMAGE,trivia.isFullScreen());
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "can't apply UI customization");
        }
        return innerLayout;
    }
    private RelativeLayout createTitleLayout() {
        titleLayout = new RelativeLayout(context);
        titleLayout.setContentDescription("titleLayout");
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setId(R.id.TRIVIA_TITLE_LAYOUT);
        titleLayout.setLayoutParams(params);
        // Fallback color, replaced whenever UI preferences exist. The header follows the
        // same pattern.
        titleLayout.setBackgroundColor(Color.parseColor("#328FFF"));
        BKUIPrefComponents.BKBGColors bgColor =
                new BKUIPrefComponents.BKBGColors();
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState
                    .getInstance()
                    .uiPreferences
                    .setPreferencesForUIColor(
                            bgColor,
                            BKActivityTypes.ACTIVITY_TRIVIA,
                            BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_TITLE_COLOR);
            // Replaces the fallback color with the title color preference.
            titleLayout.setBackgroundColor(bgColor.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "Can't apply UI customization : Trivia activity - header bg color.");
        }
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        return titleLayout;
    }
    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.TRIVIA_TITLE_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(params);
        headerLayout.setBackgroundColor(Color.parseColor("#50C7FF"));
        BKUIPrefComponents.BKBGColors bgColor =
                new BKUIPrefComponents.BKBGColors();
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState
                    .getInstance()
                    .uiPreferences
                    .setPreferencesForUIColor(
                            bgColor,
                            BKActivityTypes.ACTIVITY_TRIVIA,
                            BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_HEADER_COLOR);
            // Replaces the fallback color with the header color preference.
            headerLayout.setBackgroundColor(bgColor.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "Can't apply UI customization : Trivia activity - header bg color.");
        }
        return headerLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Trivia");
        LayoutParams params;

        if (null != trivia && !trivia.isFullScreen()) {
            params =
                    new LayoutParams(BKActivityLayout.getPopupDimension(true, context),
                            LayoutParams.WRAP_CONTENT);
        } else {
            params =
                    new LayoutParams(BKActivityLayout.getFullScreenDimension(true, context),
                            LayoutParams.WRAP_CONTENT);
        }

        params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        // Full screen, the description is held between the header and the bottom bar and fills the
        // space between them; as a popup it only wraps its content.
        if (null != trivia && trivia.isFullScreen()) {
            params.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }

        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(params);

        return descriptionLayout;
    }
    @Override
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Both branches pin the button to the parent's top-right corner; as a popup it is also
        // placed RIGHT_OF the inner layout.
        if (null != trivia && !trivia.isFullScreen()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ID_INNER_LAYOUT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState
                    .getInstance()
                    .uiPreferences
                    .setPreferencesForImageButton(
                            closeButton,
                            BKActivityTypes.ACTIVITY_TRIVIA,
                            BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "can't apply UI customization");
        }
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Delegates closing to the SurveyCallback given to the constructor.
                callback.onCloseClicked();
            }
        });


        return closeButton;
    }

    @Override
    public void setSlideLayout(int newPosition)
    {
        // Clears the header first so that repeated calls replace the dot row instead of adding
        // another.
        headerLayout.removeAllViews();
        // White is the fallback when no header color preference exists.
        headerLayout.setBackgroundColor(Color.WHITE);

        BKUIPrefComponents.BKBGColors bgColor = new BKUIPrefComponents.BKBGColors();
        if(AppSessionState.getInstance().uiPreferences != null){
            AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(bgColor, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_HEADER_COLOR);
            headerLayout.setBackgroundColor(bgColor.getColor());
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - header bg color.");
        }

        // Defaults for the dots of unanswered pages: blue border and gray fill.
        int defaultBorderColor = Color.BLUE;
        int defaultBgColor = Color.GRAY;

        // One BKBGColors object is reused: each preference call overwrites its color, so the color
        // is read right after each call.
        bgColor = new BKUIPrefComponents.BKBGColors();
        if(AppSessionState.getInstance().uiPreferences != null){


            AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(bgColor, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_BORDER_COLOR);
            defaultBorderColor = bgColor.getColor();

            AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(bgColor, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_DEFAULT_COLOR);
            defaultBgColor = bgColor.getColor();
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - pagination dots bg color.");
        }

        LinearLayout slideLayout = new LinearLayout(this.getContext());
        slideLayout.setContentDescription("slideLayoutParent");
        // The dot row is 20 raw pixels high with fixed pixel margins, and the dots below are 20 by
        // 20 pixels.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
        layoutParams.setMargins(0, 25, 0, 10);
        slideLayout.setLayoutParams(layoutParams);
        slideLayout.setOrientation(LinearLayout.HORIZONTAL);
        slideLayout.setGravity(Gravity.CENTER);

        // Requires the options list to be set; one dot is drawn per option.
        int optCount = this.trivia.getOptions().size();

        for (int i = 0; i < optCount; i++) {

            TriviaOption option = trivia.getOptions().get(i);

            // Only the dot at newPosition is drawn with enable true.
            boolean enable = newPosition == i;

            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(20, 20);
            dotParams.setMargins(5, 0, 5,0);

            ImageView imageView = new ImageView(this.getContext());
            imageView.setLayoutParams(dotParams);
            if(option.isAnswered())
            {
                // getLabel() or getHint() is parsed as a color string, depending on the option's
                // active flag; Color.parseColor throws IllegalArgumentException if the string is
                // not a color such as "#RRGGBB".
                imageView.setImageDrawable(ColorUtils.createDotDrawable(option.isActive() ? Color.parseColor(trivia.getLabel()) : Color.parseColor(trivia.getHint()), Color.BLUE, enable));
            }
            else
            {
                imageView.setImageDrawable(ColorUtils.createDotDrawable(defaultBgColor,  defaultBorderColor,  enable));
            }
            slideLayout.addView(imageView);

        }
        slideLayout.setClickable(false);
        headerLayout.addView(slideLayout);
    }


    @Override
    public double getBottomLayoutHeightPer()
    {
        // Share of the height given to the bottom bar: 0.2 as a popup, and 0.08 in portrait or
        // 0.13 in landscape when full screen.
        double bottomLayoutHeight = .2;
        if(null!=trivia&&trivia.isFullScreen()) {
            if (null != trivia && trivia.isFullScreen()) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    bottomLayoutHeight = .08;
                else
                    bottomLayoutHeight = .13;
            }
        }
        // Example: full screen in portrait with an extended bottom layout gives 0.08 × 1.6 =
        // 0.128. trivia is read without a null check here.
        if (trivia.hasExtendedBottomLayout())
            bottomLayoutHeight *= 1.6;
        return bottomLayoutHeight;
    }
    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        LayoutParams params ;
        if (null != trivia&&!trivia.isFullScreen()) {
            // Width is getPopupDimension(true); height is the share times
            // getPopupDimension(false), so 0.2 times 1000 gives 200.
            params =
                    new LayoutParams(BKActivityLayout.getPopupDimension(true, context), (int)(getBottomLayoutHeightPer() *  BKActivityLayout.getPopupDimension(false, context)));
        } else {
            params =
                    new LayoutParams(BKActivityLayout.getFullScreenDimension(true, getContext()), (int)(getBottomLayoutHeightPer() * BKActivityLayout.getFullScreenDimension(false, getContext())));
        }
        // Full screen, the bar is pinned to the parent's bottom, which the description's ABOVE
        // rule depends on; as a popup it follows the description.
        if(null!=trivia&&trivia.isFullScreen())
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else {
            params.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        }


        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(params);
        bottomLayout.setClipChildren(false);
        BKUIPrefComponents.BKBGColors bgColor = new BKUIPrefComponents.BKBGColors();
        if(AppSessionState.getInstance().uiPreferences != null){
            AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(bgColor, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - bottom bg color.");
        }
        // Applied even without preferences, in which case the color is whatever a new BKBGColors
        // holds.
        bottomLayout.setBackgroundColor(bgColor.getColor());
        return bottomLayout;
    }
}
