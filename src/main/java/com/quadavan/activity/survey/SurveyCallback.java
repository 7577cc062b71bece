/*
 * Five notifications from an activity view to its host screen; the interface fixes no order among
 * them.
 */
package com.quadavan.activity.survey;

/** Tells the screen hosting an activity view that the user finished, skipped or closed it. */
public interface SurveyCallback {
    void onSurveyFinished();

    void onCloseClicked();

    void onFinish();

    void onActivitySkipped();

    void onActivityCompleted();
}
