/*
 * One watcher per text field, bound at construction to a question, an option and one of three
 * modes. After every edit, afterTextChanged routes the whole current text into the setter that
 * matches the mode. The optional callback then lets the caller react, for example by refreshing
 * its own state.
 */
package com.quadavan.uicomponents;

import android.text.Editable;
import android.text.TextWatcher;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * Writes what the user types into the survey: mode 1 the question's free-text answer (answered
 * while not blank), mode 2 the option's free-form text, mode 3 the question's skip reason. The
 * callback, if any, hears of every change.
 */
public class SurveyTextWatcher implements TextWatcher {
    public static final int ANSWER_TEXT = 1;
    public static final int FREE_FORM_TEXT = 2;
    public static final int SKIP_TEXT = 3;
    private final SurveyQuestion question;
    private final SurveyOption option;
    private final int mode;
    private final OptionSelectedCallback callback;

    public SurveyTextWatcher(SurveyQuestion question, SurveyOption option, int mode) {
        this(question, option, mode, null);
    }

    public SurveyTextWatcher(SurveyQuestion question, SurveyOption option, int mode, OptionSelectedCallback callback) {
        this.question = question;
        this.option = option;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full current text, not the changed span, is written each time, so the model always
        // mirrors the field.
        String text = s.toString();
        if (mode == ANSWER_TEXT) {
            question.setAnswerText(text);
            // Trimmed before the test, so a field of only spaces leaves the question unanswered
            // while its raw text is still saved.
            question.setAnswered(!text.trim().isEmpty());
        } else if (mode == FREE_FORM_TEXT && option != null) {
            option.setFreeFormText(text);
        } else if (mode == SKIP_TEXT) {
            question.setSkipText(text);
        }
        // Runs for every mode, even a mode-2 edit with a null option or an unknown mode, where
        // nothing was written.
        if (callback != null) {
            callback.onResponseReceived();
        }
    }
}
