/*
 * Callback contract for in-app message buttons: an implementation receives the clicked element, a
 * context, the message's ActivityInfo, the survey listener and an action payload string.
 */
package com.quadavan.activity.inappmessage;

import android.content.Context;

import com.quadavan.activity.inappmessage.pojos.ActivityInfo;
import com.quadavan.activity.inappmessage.pojos.InAppSectionElement;
import com.quadavan.activity.survey.SurveyCallback;

/** Runs what a clicked in-app message button asks for. */
public interface ButtonActionListener {
    void performAction(InAppSectionElement sectionElement, Context context, ActivityInfo activityInfo,
                       SurveyCallback surveyCallback, String actionPayload);
}
