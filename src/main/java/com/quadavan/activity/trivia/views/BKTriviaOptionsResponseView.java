/*
 * Builds a trivia page from one TriviaOption: a question header and a scrolling list of answer
 * rows, each given this view as its controller. All answer state lives in the TriviaOption and its
 * TriviaAnswer objects, so addRows can rebuild the rows and repaint them from those flags at any
 * time. A row reports a pick through onOptionChanged, which updates the option and the pending
 * score only once. lockOptions and resetOptions are called from outside to reveal the answers or
 * clear the page.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;

import java.util.ArrayList;

/**
 * One trivia page: the question above its answers, as text rows or, when the option says so, image
 * rows. The first tap picks an answer (painted in the picked colour) and the rows then ignore taps;
 * lockOptions reveals the right answer, resetOptions starts the page over after the pick is undone.
 */
public class BKTriviaOptionsResponseView extends LinearLayout implements OptionsController {
    private final TriviaOption option;
    private final OptionSelectedCallback callback;
    private final TriviaQuestion triviaData;
    private final ActivityData activityData;
    /**
     * Children match option.getAnswers() index for index; onOptionChanged and lockOptions rely on
     * that order.
     */
    private final LinearLayout rowsLayout;

    public BKTriviaOptionsResponseView(Context context, TriviaOption option, OptionSelectedCallback callback,
                                       TriviaQuestion triviaData, ActivityData activityData) {
        super(context);
        this.option = option;
        this.callback = callback;
        this.triviaData = triviaData;
        this.activityData = activityData;
        setOrientation(VERTICAL);

        SurveyStyle style = new SurveyStyle(context);
        TextView questionView = new TextViewOpenSansSemiBold(context);
        int padding = style.getPadding();
        questionView.setPadding(padding, padding, padding, padding);
        questionView.setTextSize(style.getTextSize());
        questionView.setTextColor(Color.parseColor("#373737"));
        questionView.setText(option.getQuestion());
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(questionView, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        addView(questionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        scrollView.addView(rowsLayout);
        // Zero height with weight 1 gives the answer list all the height left under the question.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addRows();
    }

    private void addRows() {
        // Cleared so that a rebuild from resetOptions replaces the rows rather than adding to
        // them.
        rowsLayout.removeAllViews();
        ArrayList<TriviaAnswer> answers = option.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            TriviaAnswer answer = answers.get(i);
            View row;
            if (option.isImageAnswers()) {
                BKTriviaOptionsResponseImageRow imageRow = new BKTriviaOptionsResponseImageRow(getContext(), this, option, answer,
                        triviaData, activityData);
                imageRow.bindOption(answer);
                imageRow.setIndex(i);
                row = imageRow;
            } else {
                BKTriviaOptionsResponseRow textRow = new BKTriviaOptionsResponseRow(getContext(), this, answer, triviaData);
                textRow.bindOption(answer);
                textRow.setIndex(i);
                row = textRow;
            }
            rowsLayout.addView(row);
            // Activation mirrors whether the result is shown and is set only after the row is in
            // the layout.
            row.setActivated(answer.isResultShown());
            // Rows with a pick or a revealed result are repainted, so a rebuilt page shows the
            // state already stored.
            if (answer.isSelected() || answer.isResultShown()) {
                paint(row);
            }
        }
    }

    private static void paint(View row) {
        // Every row here is one of the two row types; the else branch casts without checking.
        if (row instanceof BKTriviaOptionsResponseRow) {
            ((BKTriviaOptionsResponseRow) row).applyBackground();
        } else {
            ((BKTriviaOptionsResponseImageRow) row).applyBackground();
        }
    }

    @Override
    public TriviaOption getCurrentOption() {
        return option;
    }

    /**
     * A pick answers the page: its points wait in the pending score until the page is left, and a
     * wrong pick makes the page's dot take the picked colour (active).
     */
    @Override
    public void onOptionChanged(TriviaAnswer answer) {
        // Ignores a deselection and every pick after the first, since the option stays answered
        // once set.
        if (!answer.isSelected() || option.isAnswered()) {
            return;
        }
        option.setAnswered(true);
        option.setRevealPending(true);
        option.setVisible(true);
        // active is true only for a wrong pick.
        option.setActive(!answer.isCorrect());
        // Adds the pick's points: a pending 10 plus a 5-point answer becomes 15.
        triviaData.setPendingScore(triviaData.getPendingScore() + answer.getPoints());
        // Finds the row by the answer's index in the list, relying on the rows' order.
        paint(rowsLayout.getChildAt(option.getAnswers().indexOf(answer)));
        // Called after the option and score are updated, so the callback sees the new state.
        callback.onResponseReceived();
    }

    /** Shows the right answer (hint colour and tick) beside the pick; taps stay ignored. */
    public void lockOptions() {
        option.setVisible(true);
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            // Marks every answer revealed, using the row index as the answer index.
            option.getAnswers().get(i).setResultShown(true);
            View row = rowsLayout.getChildAt(i);
            row.setActivated(true);
            paint(row);
        }
    }

    /** Rebuilds the rows unmarked after the pick was undone, ready for a new pick. */
    public void resetOptions() {
        // addRows repaints any answer still flagged selected or shown, so those flags must already
        // be cleared for the rows to come back unmarked.
        option.setVisible(false);
        addRows();
    }
}
