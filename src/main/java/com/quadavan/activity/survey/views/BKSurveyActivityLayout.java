/*
 * Frames the survey activity using the survey settings read in initData: full screen, a bottom bar
 * scaled up when expanded, and a header of page dots that setSlideLayout rebuilds for each page.
 * getBottomLayoutHeightPer and setSlideLayout read surveyData, so they rely on initData having run
 * first.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;

/** The survey's frame: one page dot per question, and a taller bottom bar when expanded. */
public class BKSurveyActivityLayout extends BKActivityLayout {
    private SurveyData surveyData;

    public BKSurveyActivityLayout(Context context, BKActivityTypes activityType, SurveyCallback callback, ActivityData activityData) {
        super(context, activityType, callback, activityData);
    }

    @Override
    protected void initData(ActivityData activityData) {
        surveyData = activityData.getSurvey();
        // fullScreen is inherited from BKActivityLayout; the survey's own setting decides it.
        fullScreen = surveyData.isFullScreen();
    }

    @Override
    public double getBottomLayoutHeightPer() {
        // Scales the base share by 1.6 when expanded, so a base of 0.1 becomes 0.16.
        return super.getBottomLayoutHeightPer() * (surveyData.isExpanded() ? 1.6 : 1);
    }

    /** The current page's dot takes the pagination border colour, the others the default one. */
    @Override
    public void setSlideLayout(int page) {
        // Cleared first so that calling this for each page replaces the dots instead of adding
        // more; with no questions the header stays empty.
        headerLayout.removeAllViews();
        if (surveyData.questions == null) {
            return;
        }
        // Defaults come first; the preferences, when loaded, overwrite them.
        BKUIPrefComponents.BKBGColors current = new BKUIPrefComponents.BKBGColors();
        BKUIPrefComponents.BKBGColors other = new BKUIPrefComponents.BKBGColors();
        current.setColor(Color.parseColor("#328FFF"));
        other.setColor(Color.LTGRAY);
        BKUIPrefComponents prefs = AppSessionState.getInstance().uiPreferences;
        if (prefs != null) {
            prefs.setPreferencesForUIColor(current, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_BORDER_COLOR);
            prefs.setPreferencesForUIColor(other, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_DEFAULT_COLOR);
        }
        LinearLayout dots = new LinearLayout(context);
        // 8 dp in pixels: at density 2 each dot is 16 px, with 8 px side margins and 16 px above
        // and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < surveyData.questions.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A page index outside the question list leaves every dot in the default colour.
            dot.setColor(i == page ? current.getColor() : other.getColor());
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dotView.setLayoutParams(params);
            dotView.setImageDrawable(dot);
            dots.addView(dotView);
        }
        headerLayout.addView(dots);
    }
}
