/*
 * Holds one survey question as loaded (id, text, type, options and skip settings) together with
 * the answer state that the page views write back. The views flip answered, set answer or skip
 * text, and change the SurveyOption objects from getOptions in place, so the question and its
 * options remain the single record of the response.
 */
package com.quadavan.activity.survey.pojos;

import com.quadavan.activity.survey.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One survey question with its options, and the answer the user gave: the options' own state,
 * the free text (Q_TEXT) and the skip reason given under a low slider value.
 */
public class SurveyQuestion implements Serializable {
    /** The skip reason is asked for when a slider value is at or below this. */
    public int skipThreshold;
    private String id = "";
    private String questionText = "";
    private QuestionType questionType;
    /** 1 when the question must be answered before moving on. */
    private int required;
    /**
     * Starts as an empty list, and getOptions returns this list itself, so views that select or
     * rate options change this question's state directly.
     */
    private ArrayList<SurveyOption> options = new ArrayList<>();
    private boolean skipEnabled;
    private String skipHint = "";
    private String skipText = "";
    private String answerText = "";
    private boolean answered;

    public String getId() {
        return id;
    }

    public String getQuestionText() {
        return questionText;
    }

    /**
     * Same value as getQuestionText, under a second name.
     */
    public String getQuestion() {
        return questionText;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public int getRequired() {
        return required;
    }

    public ArrayList<SurveyOption> getOptions() {
        return options;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public String getSkipHint() {
        return skipHint;
    }

    /** The reason the user typed for a low value. */
    public String getSkipText() {
        return skipText;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    /** The user's answer to a free-text question; never null. */
    public String getAnswerText() {
        // A null stored through setAnswerText is read back as an empty string.
        return answerText == null ? "" : answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
