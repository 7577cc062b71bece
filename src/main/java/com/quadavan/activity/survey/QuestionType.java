/*
 * Lists the question kinds. Because the data names them by constant name, renaming a constant
 * stops data that uses the old name from matching it.
 */
package com.quadavan.activity.survey;

/**
 * The kinds of survey question, each with its own page view. Survey data names the type by the
 * constant's name (questionType "Q_TEXT").
 */
public enum QuestionType {
    Q_SINGLE_SELECTION_WITH_FREE_FORM,
    Q_MULTIPLE_SELECTION_WITH_FREE_FORM,
    Q_SINGLE_SELECTION_WITHOUT_FREE_FORM,
    Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM,
    Q_TEXT,
    Q_RATING,
    Q_EMOJI_RATING,
    Q_RATING_MULTIPLE,
    Q_MULTIPLE_EMOJI,
    Q_SLIDER_RATING,
    Q_MULTIPLE_SLIDER
}
