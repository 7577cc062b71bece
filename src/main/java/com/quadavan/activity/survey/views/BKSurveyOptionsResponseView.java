/*
 * Builds a choice page from the question type: check boxes for the multiple-selection types, radio
 * buttons otherwise, plus per-option text fields in the free-form types. Each button's listener
 * writes the selection into its SurveyOption and keeps single selection exclusive by hand. It then
 * recomputes whether the question is answered from all options and calls the callback.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.QuestionType;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.uicomponents.SurveyTextWatcher;

import java.util.ArrayList;

/**
 * A choice page: radio buttons for single selection, check boxes for multiple. In the free-form
 * types an option with free form enabled has a text field, shown while it is selected. The
 * question is answered while an option is selected.
 */
public class BKSurveyOptionsResponseView extends BKBaseSurveyView {
    /**
     * Holds all buttons of the page in option order; the radio buttons sit in no RadioGroup, so
     * this list is how the others get unchecked.
     */
    private final ArrayList<CompoundButton> buttons = new ArrayList<>();

    public BKSurveyOptionsResponseView(Context context, final SurveyQuestion question, final OptionSelectedCallback callback,
                                       SurveyData surveyData) {
        super(context);
        QuestionType type = question.getQuestionType();
        // Any type other than the two multiple-selection ones gets radio buttons.
        final boolean multiple = type == QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM
                || type == QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM;
        boolean freeForm = type == QuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM
                || type == QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM;
        LinearLayout layout = createQuestionLayout(question);
        for (final SurveyOption option : question.getOptions()) {
            final CompoundButton button = multiple ? new CheckBox(context) : new RadioButton(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 5, 30, 5);
            button.setLayoutParams(params);
            padRow(button, surveyData);
            button.setTextSize(style.getOptionTextSize());
            button.setTextColor(Color.parseColor("#797979"));
            applyTextPreferences(button, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
            button.setText(option.getLabel());
            // Checked before the listener is set, so restoring a saved selection does not report a
            // change.
            button.setChecked(option.isSelected());
            layout.addView(button);
            buttons.add(button);
            // The field's text is watched in FREE_FORM_TEXT mode for this option, and the field
            // sits right under its button.
            final EditText field = freeForm && option.isFreeFormEnabled() ? createEditText(option.getHint(),
                    option.getFreeFormText(), new SurveyTextWatcher(question, option, SurveyTextWatcher.FREE_FORM_TEXT)) : null;
            if (field != null) {
                field.setVisibility(option.isSelected() ? VISIBLE : GONE);
                layout.addView(field);
            }
            button.setOnCheckedChangeListener((view, checked) -> {
                option.setSelected(checked);
                if (field != null) {
                    field.setVisibility(checked ? VISIBLE : GONE);
                }
                // Unchecking the others fires their listeners first, which deselect their options
                // and also call the callback. Tapping B while A is checked runs A's listener
                // inside B's, so the callback fires twice.
                if (checked && !multiple) {
                    for (CompoundButton other : buttons) {
                        if (other != button) {
                            other.setChecked(false);
                        }
                    }
                }
                boolean answered = false;
                // Computed over every option, since in multiple mode unchecking one box may leave
                // others selected; with none selected the question goes back to unanswered.
                for (SurveyOption each : question.getOptions()) {
                    answered |= each.isSelected();
                }
                question.setAnswered(answered);
                callback.onResponseReceived();
            });
        }
        setQuestionLayout(layout);
    }
}
