/*
 * Builds one row of a trivia leaderboard table: a small color square, a grade label with a
 * subtitle beneath it, and a user count aligned right. These views sit in a RelativeLayout inside
 * a vertical LinearLayout. The constructor creates and positions the views, then createColumn and
 * createRow nest them and add the column to this view. bindEntry fills the row afterwards. A null
 * entry turns the row into the table header; otherwise the row shows the grade, its range and its
 * count, and it is highlighted when its grade matches the question's current grade. setGradeColor
 * must come before bindEntry, because the color decides between the bordered style and the
 * color-square style.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activity.trivia.pojos.LeaderboardEntry;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKLeaderboardOptionsRow extends LinearLayout
{
    private final SurveyStyle style;
    private final TextView subtitleView;
    private final TextView scoreView;
    private final ImageView colorView;
    private final TextView valueView;
    /**
     * Set by createColumn during the constructor; bindEntry and setIndex rely on it being
     * non-null.
     */
    private LinearLayout scoreContainer;
    private RelativeLayout rowContainer;
    private final TriviaQuestion question;
    /**
     * Null selects the bordered style with no color square and allows the match highlight; a value
     * shows the square in that color and turns the highlight off.
     */
    private Integer gradeColor;

    public BKLeaderboardOptionsRow(Context context, TriviaQuestion question, LeaderboardEntry entry)
    {
        super(context);
        this.style = new SurveyStyle(context);
        this.question = question;

        final int padding = (int) DisplayUtil.dpToPx(10, context);
        final int gradeColorViewSize = (int) DisplayUtil.dpToPx(12, context);

        this.colorView = new ImageView(context);
        // scoreView's RIGHT_OF rule names this id, and subtitleView's BELOW rule names scoreView's
        // id, so both ids must be set for the relative placement to work.
        this.colorView.setId(R.id.LEADER_BOARD_SCORE_COLOR_VIEW);
        RelativeLayout.LayoutParams colorViewParams = new RelativeLayout.LayoutParams(gradeColorViewSize, gradeColorViewSize);
        colorViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        colorViewParams.setMargins(padding, padding, 0, padding);
        this.colorView.setLayoutParams(colorViewParams);

        this.scoreView = new TextViewOpenSansRegular(context);
        this.scoreView.setId(R.id.LEADER_BOARD_SCORE_VIEW);
        RelativeLayout.LayoutParams scoreViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scoreViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.LEADER_BOARD_SCORE_COLOR_VIEW);
        scoreViewParams.setMargins(padding, padding, padding, 0);
        this.scoreView.setLayoutParams(scoreViewParams);
        this.scoreView.setGravity(Gravity.LEFT);
        this.scoreView.setTextSize(this.style.getPrimaryTextSize());
        this.scoreView.setTextColor(Color.parseColor("#373737"));

        this.subtitleView = new TextViewOpenSansRegular(context);
        RelativeLayout.LayoutParams subtitleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleViewParams.addRule(RelativeLayout.BELOW, R.id.LEADER_BOARD_SCORE_VIEW);
        subtitleViewParams.setMargins(padding, 0, padding, padding);
        this.subtitleView.setLayoutParams(subtitleViewParams);
        this.subtitleView.setGravity(Gravity.LEFT);
        this.subtitleView.setTextSize(this.style.getSecondaryTextSize());
        this.subtitleView.setTextColor(Color.parseColor("#b3b3b3"));

        this.valueView = new TextViewOpenSansRegular(context);
        RelativeLayout.LayoutParams valueViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueViewParams.addRule( RelativeLayout.CENTER_VERTICAL);
        // bindEntry resets this right margin for each bind: 20 for the header and 40 for entries,
        // through the same conversion.
        int marginRight = (int) DisplayUtil.dpToPx(40, context);
        if(!question.isFullScreen())
        {
            valueViewParams.setMargins(padding, padding, marginRight, padding);
        }
        else
        {
            valueViewParams.setMargins(padding, padding, marginRight, padding);
        }

        this.valueView.setLayoutParams(valueViewParams);
        this.valueView.setGravity(Gravity.CENTER);
        this.valueView.setTextSize(this.style.getPrimaryTextSize());
        this.valueView.setTextColor(Color.parseColor("#373737"));

        // createColumn builds the row through createRow, which adds the four views created above,
        // so they must exist before this call.
        this.addView(createColumn());
    }

    public void bindEntry(LeaderboardEntry entry)
    {
        Context context = this.valueView.getContext();
        final int padding = (int) DisplayUtil.dpToPx(10, context);
        final int smallPadding = (int) DisplayUtil.dpToPx(5, context);
        final int tinyPadding = (int) DisplayUtil.dpToPx(2, context);
        RelativeLayout.LayoutParams valueViewParams = (RelativeLayout.LayoutParams)this.valueView.getLayoutParams();

        // A null entry renders the header row: fixed captions, no subtitle, and no border on the
        // container.
        if (entry == null)
        {
            this.scoreView.setText("Grade Range");
            this.valueView.setText("Users");
            this.subtitleView.setVisibility(View.GONE);
            // The following addRule with anchor 0 clears the RIGHT_OF rule so the header label
            // starts at the left edge; the else branch adds the rule back for entry rows, since
            // the same views may be bound again.
            valueViewParams.setMargins(padding, padding, (int) DisplayUtil.dpToPx(20,context), padding);

            ((RelativeLayout.LayoutParams)this.scoreView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
            ((LinearLayout.LayoutParams)this.scoreContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
            this.scoreContainer.setBackgroundColor(Color.TRANSPARENT);
            // Returning here skips the grade highlight and the text set below.
            return;
        }
        else
        {
            ((RelativeLayout.LayoutParams)this.scoreView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.LEADER_BOARD_SCORE_COLOR_VIEW);
            valueViewParams.setMargins(padding, padding, (int)DisplayUtil.dpToPx(40,context), padding);
        }

        // Upper-cased and trimmed for the comparison and the label; a null grade throws
        // NullPointerException.
        String gradeName = entry.getGrade().toUpperCase().trim();

        // Highlights only the row whose grade equals the question's computed grade, and only when
        // no grade color is set.
        if(gradeName.equalsIgnoreCase(question.getTag().toUpperCase().trim()) && this.gradeColor == null)
        {
            BKUIPrefComponents.BKBGColors prefComponent = new BKUIPrefComponents.BKBGColors();
            // Default highlight color, replaced by the trivia grade color preference when
            // preferences exist.
            prefComponent.setColor(Color.parseColor("#f08e9b"));
            if(AppSessionState.getInstance().uiPreferences != null)
                AppSessionState.getInstance().uiPreferences.setPreferencesForUIColor(prefComponent, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_GRADE_COLOR);
            else
                BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : trivia  activity - BKACTIVITY_TRIVIA_GRADE_COLOR.");
            this.rowContainer.setBackgroundColor(prefComponent.getColor());
        }
        else
        {
            // Non-matching rows are set back to white, which also clears a highlight left by an
            // earlier bind.
            this.rowContainer.setBackgroundColor(Color.WHITE);
        }

        this.subtitleView.setVisibility(View.GONE);
        if(this.gradeColor == null)
        {
            this.scoreView.setTextSize(style.getPrimaryTextSize());
            this.colorView.setVisibility(View.GONE);
            this.scoreContainer.setBackgroundResource(R.drawable.layout_border);
            ((LinearLayout.LayoutParams)this.scoreContainer.getLayoutParams()).setMargins(0, smallPadding, 0, smallPadding);
        }
        else
        {
            // Color-square style: transparent container, secondary text size and the square filled
            // with gradeColor.
            this.scoreContainer.setBackgroundColor(Color.TRANSPARENT);
            this.scoreView.setTextSize(style.getSecondaryTextSize());
            this.colorView.setVisibility(View.VISIBLE);
            this.colorView.setBackgroundColor(gradeColor);
            ((LinearLayout.LayoutParams)this.scoreContainer.getLayoutParams()).setMargins(0, tinyPadding, 0, 0);
        }
        // Example: grade " b " with range 90 to 100 becomes "B - (90 - 100)".
        this.scoreView.setText(String.format("%1$s - (%2$s - %3$s)", gradeName, entry.getRangeStart(), entry.getRangeEnd()));
        // getUserCount must be non-null; its toString gives the count text.
        this.valueView.setText(entry.getUserCount().toString());
    }

    public LinearLayout createColumn() {
        Context context = this.getContext();

        // Kept in a field because bindEntry changes its margins and background, and setIndex tags
        // it.
        this.scoreContainer = new LinearLayout(context);
        LinearLayout.LayoutParams rowsContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int topPadding = (int) DisplayUtil.dpToPx(5, context);
        int bottomPadding = (int) DisplayUtil.dpToPx(5, context);
        rowsContainerParams.setMargins(0, topPadding, 0, bottomPadding);
        this.scoreContainer.setOrientation(LinearLayout.VERTICAL);
        this.scoreContainer.setLayoutParams(rowsContainerParams);

        this.scoreContainer.addView(createRow());

        return this.scoreContainer;
    }

    public Integer getGradeColor() {
        return gradeColor;
    }

    public void setGradeColor(Integer gradeColor) {
        this.gradeColor = gradeColor;
    }

    public void setIndex(int index)
    {
        // The index goes on the container's view tag, not on this row view itself.
        this.scoreContainer.setTag(index);
    }

    public RelativeLayout createRow() {
        Context context = this.getContext();

        // Kept in a field so bindEntry can change its background for the highlight.
        this.rowContainer = new RelativeLayout(context);

        LinearLayout.LayoutParams rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The order of adding only affects drawing; positions come from each view's RelativeLayout
        // rules set in the constructor.
        this.rowContainer.addView(this.colorView);
        this.rowContainer.addView(this.scoreView);
        this.rowContainer.addView(this.subtitleView);
        this.rowContainer.addView(this.valueView);
        this.rowContainer.setLayoutParams(rowContainerParams);

        return this.rowContainer;
    }
}
