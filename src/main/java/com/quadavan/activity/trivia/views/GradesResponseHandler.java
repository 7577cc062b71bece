/*
 * Receives the grades network reply, stores the parsed grades on the trivia data and then shows
 * the leaderboard on the UI thread, whether or not the request succeeded. It keeps the view and
 * context for the two runnables it posts, and the context must be an Activity for the
 * runOnUiThread cast.
 */
package com.quadavan.activity.trivia.views;

import android.app.Activity;
import android.content.Context;

import com.quadavan.activity.trivia.pojos.Grades;
import com.quadavan.apirequests.TriviaApiHelper;
import com.quadavan.networking.NetworkCallback;

import org.json.JSONObject;

class GradesResponseHandler implements NetworkCallback {
    final TriviaActivityView triviaView;
    final Context context;

    GradesResponseHandler(TriviaActivityView view, Context context) {
        this.triviaView = view;
        this.context = context;
    }

    @Override
    public void onResponse(int requestType, String tag, int code, Object data, String error) {
        if (code == 0) {

            try {
                // The payload's string form must hold a data object containing a grades object;
                // null data or a missing key throws and lands in the catch below.
                JSONObject gradesJSON = (new JSONObject(data.toString())).getJSONObject("data").getJSONObject("grades");
                Grades grades = new TriviaApiHelper().parseGrades(gradesJSON);
                triviaView.triviaData.setGrades(grades);
            } catch (Exception e) {
                // on a parse failure the existing grades are kept
            }
            ((Activity) context).runOnUiThread(new GradesSuccessRunnable(this));
        } else {
            ((Activity) context).runOnUiThread(new GradesFailureRunnable(this));
        }
    }
}
