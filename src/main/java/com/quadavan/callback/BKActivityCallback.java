/*
 * Delivers either an error code for a requested activity or an action a shown activity performed,
 * with its type and parameters.
 */
package com.quadavan.callback;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.HashMap;

/** Hears what happened to a requested activity and the actions its screens ask the app to perform. */
public interface BKActivityCallback {
    void onActivityError(int errorCode);

    void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, HashMap<String, Object> params);
}
