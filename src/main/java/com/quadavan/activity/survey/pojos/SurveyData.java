/*
 * Holds a survey's parsed content alongside the state of taking it. Only expanded, currentIndex
 * and questionsVisible have setters; everything else is only read through getters. Several getters
 * and setters are second names for the same field, so reads and writes meet in one place whichever
 * name a caller uses.
 */
package com.quadavan.activity.survey.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey: its texts, display flags and questions, plus the progress kept while it is taken
 * (current page, whether the questions were reached) so a reopened survey resumes. Trivia extends
 * it and reaches the same progress under its own names. ActivityParser fills it from the survey
 * JSON by field name.
 */
public class SurveyData implements Serializable {
    /**
     * Public and with no default, so it is null unless the data fills it.
     */
    public ArrayList<SurveyQuestion> questions;
    private String title = "";
    private String description = "";
    private String thankYouMessage = "";
    private boolean fullScreen;
    private boolean roundedStyle;
    private boolean skipEnabled;
    private boolean rowPaddingEnabled;
    /**
     * expandedByDefault comes from the data, and expanded is the live state. Nothing in this class
     * copies one into the other.
     */
    private boolean expandedByDefault;
    private boolean expanded;
    /**
     * Progress starts at page 0 with the questions not shown. Only the setters change it, and it
     * travels with the object when the object is serialized.
     */
    private int currentIndex;
    private boolean questionsVisible;

    public String getTitle() {
        return title;
    }

    /** Never null: empty when the survey has no description. */
    public String getDescription() {
        return description == null ? "" : description;
    }

    /** Never null: empty when the default thank-you text is to be shown. */
    public String getThankYouMessage() {
        return thankYouMessage == null ? "" : thankYouMessage;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isRoundedStyle() {
        return roundedStyle;
    }

    public boolean isRounded() {
        return roundedStyle;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public boolean isRowPaddingEnabled() {
        return rowPaddingEnabled;
    }

    public boolean isExpandedByDefault() {
        return expandedByDefault;
    }

    /**
     * Reads the same field as isExpandedByDefault.
     */
    public boolean getDefaultLandscapeMode() {
        return expandedByDefault;
    }

    /** Expanded: the bottom bar takes a larger share of the screen (landscape popups). */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Landscape mode and expanded are one flag, so setting it through either setter changes what
     * isExpanded returns.
     */
    public void setLandscapeMode(boolean landscapeMode) {
        setExpanded(landscapeMode);
    }

    /** The page the user is on, kept for resuming. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Alias of currentIndex, so a position saved with setCurrentPosition reads back from
     * getCurrentIndex as well.
     */
    public int getCurrentPosition() {
        return currentIndex;
    }

    public void setCurrentPosition(int position) {
        setCurrentIndex(position);
    }

    /** True once the questions were shown, so opening it again resumes at the saved page. */
    public boolean isRestoring() {
        return questionsVisible;
    }

    /**
     * Reads the same flag as isRestoring.
     */
    public boolean isInProgress() {
        return questionsVisible;
    }

    public void setQuestionsVisible(boolean questionsVisible) {
        this.questionsVisible = questionsVisible;
    }

    /**
     * Alias setter for the same flag that setQuestionsVisible writes.
     */
    public void setShowingQuestions(boolean showingQuestions) {
        setQuestionsVisible(showingQuestions);
    }
}
