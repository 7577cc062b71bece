/*
 * Carries out one in-app message button press. perform switches on the action type and reads the
 * link from the element given at construction. It catches any RuntimeException, so a failed action
 * is only logged. A deep link goes to the activity callback in AppSessionState, falls back to the
 * app-wide QuadaVan callback, and is dropped when neither is set. Browser and share intents start
 * with FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can launch them.
 */
package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.quadavan.AppSessionState;
import com.quadavan.QuadaVan;
import com.quadavan.activity.inappmessage.pojos.ActivityInfo;
import com.quadavan.activity.inappmessage.pojos.InAppSectionElement;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.util.HashMap;

/**
 * What an in-app message button does, by its action type: 1 nothing more than closing, 2 hands the
 * element's deepLink to the app, 3 opens it in a browser, 7 shares the picture of the message that
 * the payload names. The frame closes the message after every type but 7.
 */
public class InAppMessageAction {
    public static final int DEEP_LINK = 2;
    public static final int OPEN_URL = 3;
    public static final int SHARE = 7;
    /** Authority of the FileProvider (in the manifest) that lends the shared picture. */
    private static final String FILE_PROVIDER = ".bk.fileprovider";

    private final Context context;
    private final InAppSectionElement element;

    /** The frame hands every action its listener and message too; these actions need neither. */
    public InAppMessageAction(Context context, InAppSectionElement element, SurveyCallback callback,
                              ActivityInfo activityInfo) {
        this.context = context;
        this.element = element;
    }

    public void perform(int actionType, String actionPayload, int activityTypeValue) {
        try {
            switch (actionType) {
                case DEEP_LINK:
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deepLink", element.getDeepLink());
                    BKActivityCallback callback = AppSessionState.getInstance().activityCallback;
                    if (callback == null) {
                        callback = QuadaVan.getBKInstance().getQuadaVanCallback();
                    }
                    if (callback != null) {
                        // The raw type value is parsed into a BKActivityTypes for the host. The
                        // params hold a single "deepLink" entry, which may be null.
                        callback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.parse(activityTypeValue), params);
                    }
                    break;
                case OPEN_URL:
                    start(new Intent(Intent.ACTION_VIEW, Uri.parse(element.getDeepLink())));
                    break;
                case SHARE:
                    // actionPayload is the path from buildActionPayload, which writes into the
                    // cache folder. That folder must be among the provider's shared paths, or
                    // getUriForFile throws and the catch logs it.
                    Uri picture = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER,
                                                             new File(actionPayload));
                    Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                            .putExtra(Intent.EXTRA_STREAM, picture).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A null title leaves the chooser with the system's default heading.
                    start(Intent.createChooser(share, null));
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // no app for the link, no picture to share, or no link
            BKUtilLogger.showErrorLog("bk_test", "IAM action " + actionType + " failed", e);
        }
    }

    private void start(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
