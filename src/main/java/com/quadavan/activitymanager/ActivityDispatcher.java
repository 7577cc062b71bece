/*
 * Decides which stored activity to present, loads its content and launches the screen that shows
 * it. A request goes out through ActivityReporter and comes back in activityListener.
 * ActivityLoadTask then runs selectActivity and parseActivity off the UI callback, and
 * onPostExecute either calls showActivity or reports an error code. Three AppSessionState
 * collections are shared with the rest of the code: presentedActivities holds keys now on screen,
 * pendingBadges holds badge keys queued while something is shown, and shownActivities is consulted
 * when picking. The second constructor skips selection and parses and shows an inbox message at
 * once.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavan.AppSessionState;
import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.activity.ActivityLayoutUtils;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.customactivity.BKCustomWebActivity;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activity.opinionpoll.charting.ChartMathUtils;
import com.quadavan.activitymanager.pojo.ActivityRecord;
import com.quadavan.apirequests.ApiRequestListener;
import com.quadavan.core.util.ActivityStateUtils;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.database.DbOperationListener;
import com.quadavan.inbox.InboxActionListener;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;
import com.quadavan.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors always go to the session's activityCallback when it is set, and otherwise to the global
 * QuadaVan callback. The codes are -1 for not found, -2 for already read, -3 for missing storage
 * permission and -4 for content that could not be read.
 */
public class ActivityDispatcher implements DbOperationListener, ApiRequestListener {

    private final Context context;
    /**
     * parseActivity sets this field, and it stays null when the content file is absent, empty or
     * fails to parse. showActivity treats null as failure.
     */
    private ActivityData currentActivity;
    /**
     * The record chosen by selectActivity, or built by the inbox constructor, which showActivity
     * uses to choose the screen and the key to release.
     */
    private ActivityRecord selectedActivity;
    /**
     * This field stays null when the single-argument constructor is used, so the launch
     * notification fires only for inbox-triggered activities.
     */
    private InboxActionListener inboxListener;
    /**
     * Receives the answer to requestActivity and requestActivityByType. On success it hands the
     * rows to a fresh ActivityLoadTask, and on failure it reports -1.
     */
    private final ActivityReceivedListener activityListener = new ActivityReceivedListener() {

        @Override
        public void onActivityReceived(boolean isSuccess, ArrayList<ContentValues> activities) {
            BKUtilLogger.showInfoLog("bk_test", "onActivityReceived:" + isSuccess);
            if (isSuccess) {
                new ActivityLoadTask(activities).execute();
            } else {
                if (AppSessionState.getInstance()
                        .activityCallback != null) {
                    BKUtilLogger.showErrorLog("bk_test", "Activity Not Found");
                    AppSessionState.getInstance()
                            .activityCallback.onActivityError(-1
                    );
                } else if (QuadaVan.getBKInstance()
                        .getQuadaVanCallback() != null) {
                    QuadaVan.getBKInstance()
                            .getQuadaVanCallback()
                            .onActivityError(-1);
                }
            }
        }

    };

    public ActivityDispatcher(Context context) {
        this.context = context;
    }


    /**
     * @param activities
     * @return 0 - no activity to show status
     * @return 1 - Activity got
     * @return 2 - Activity not found
     * @return 3 - another activity is being presented
     */
    private int selectActivity(ArrayList<ContentValues> activities) {
        ArrayList<ContentValues> tempActivities = new ArrayList<>();
        if (activities.size() > 0) {
            for (ContentValues activity : activities) {
                // Only unread rows (ActStatus "0") that belong to the current app user stay
                // candidates. If ActStatus or appuid is absent, get returns null and toString
                // throws.
                if (activity.get("ActStatus").toString().equals("0") && activity.get("appuid").toString().equals(
                        AppSessionState.getInstance()
                                .appUid)) {
                    tempActivities.add(activity);
                }
            }
            // Rows did arrive but none is unread for this user, so the result is "already read"
            // (0) and not "not found".
            if (activities.size() > 0 && tempActivities.size() == 0) {
                BKUtilLogger.devD("BK Badges Test getSelectedActivity return : " + 0 + " : Activity Already read 111");
                return 0;
            }
            if (tempActivities.size() > 0) {
                // A null result means every candidate was already shown in an earlier session, or
                // is pending or presented. That case is reported as already read.
                ContentValues nextActivity = pickNextActivity(tempActivities);
                if (nextActivity != null) {
                    int presentedActivitiesSize = AppSessionState.getInstance()
                            .presentedActivities.size();
                    ActivityRecord record = ActivityLayoutUtils.toActivityRecord(nextActivity);

                    BKActivityTypes activityType = record.getActivityType();
                    // While anything is presented, only banners pass. For example, if
                    // presentedActivities already holds one key and a survey arrives, the method
                    // returns 3 and the survey is dropped.
                    if (!ColorUtils.isBannerActivity(activityType) && presentedActivitiesSize > 0) {
                        // received activity is not a Banner;
                        //
                        // only  Banner and Badges activities should be allowed when activity is in presentation mode.
                        if (activityType == BKActivityTypes.ACTIVITY_BADGES) {
                            String actKey = ColorUtils.activityKey(record.getActivityId(), record.getCampaignId());
                            AppSessionState.getInstance()
                                    .pendingBadges.add(actKey);
                            HashSet<String> pendingBadges = new HashSet<>(
                                    AppSessionState.getInstance()
                                            .pendingBadges);
                            PreferenceHelper.getInstance(context).putStringSet("PendingBadges", pendingBadges);
                        } else {
                            BKUtilLogger.showDebugLog("bk_test",
                                    "One activity is in presentation mode, and this requested activity is not a Badge to queue."
                                            + BKActivityTypes.toString(activityType.getValue()));
                        }
                        // Code 3 matches no case in onPostExecute, so no callback is told about
                        // it.
                        return 3;
                    }

                    selectedActivity = record;
                    // Banners are never added to presentedActivities. That is why they can still
                    // be selected while another activity is on screen.
                    if (!ColorUtils.isBannerActivity(activityType)) {
                        String actKey = ColorUtils.activityKey(selectedActivity.getActivityId(),
                                selectedActivity.getCampaignId());
                        AppSessionState.getInstance()
                                .presentedActivities.add(actKey);
                    }
                } else {
                    BKUtilLogger.devD("BK Badges Test getSelectedActivity return : " + 0 + " : Activity Already read");
                    return 0;
                }
            } else {
                BKUtilLogger.devD("BK Badges Test getSelectedActivity return : " + 2 + " : 111 Activity not found");
                return 2;

            }
        } else {
            BKUtilLogger.devD("BK Badges Test getSelectedActivity return : " + 2 + " : 222 Activity not found");
            return 2;
        }

        return 1;
    }

    /**
     * The type's numeric value is sent as a string, and the reply arrives in activityListener.
     */
    public void requestActivityByType(BKActivityTypes type, String messageId) {
        new ActivityReporter(context, activityListener).requestByType(String.valueOf(type.getValue()), messageId);
    }

    public void requestActivity(String messagId) {
        new ActivityReporter(context, activityListener).requestByMessageId(messagId);
    }

    /**
     * Runs the selection and the file reading in the background and then acts on the result code
     * in onPostExecute. It shares selectedActivity and currentActivity with the outer instance, so
     * two tasks running together on one dispatcher would overwrite each other's choice.
     */
    public class ActivityLoadTask extends AsyncTask<Void, Integer, Integer> {

        private final ArrayList<ContentValues> activities;

        public ActivityLoadTask(ArrayList<ContentValues> activities) {
            this.activities = activities;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // parseActivity runs only when selection succeeded, so currentActivity keeps its
            // previous value for codes 0, 2 and 3.
            int code = selectActivity(activities);
            if (code == 1) {
                // read here, off the main thread, as parseActivity may wait for the content to unpack
                parseActivity(selectedActivity.getData(), selectedActivity.getActivityId(),
                        String.valueOf(selectedActivity.getActivityType().getValue()), selectedActivity.getCampaignId(),
                        selectedActivity.getMessageId(), selectedActivity.getAllUsersFlag(), selectedActivity.getJid());
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            switch (code) {
                case 0:
                    if (AppSessionState.getInstance()
                            .activityCallback != null) {
                        BKUtilLogger.showDebugLog("bk_test", "Activity already read");
                        AppSessionState.getInstance()
                                .activityCallback.onActivityError(-2);
                    } else if (QuadaVan.getBKInstance()
                            .getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance()
                                .getQuadaVanCallback()
                                .onActivityError(-2);
                    }
                    break;

                case 1:
                    int activityType = selectedActivity.getActivityType()
                            .getValue();
                    // The check only fails when the device needs the permission, the activity type
                    // uses storage and the permission is absent. If any one of the three is false,
                    // the activity is shown.
                    boolean permissionRequired = ColorUtils.isStoragePermissionRequired(context);
                    boolean usesStorage = ColorUtils.usesStorage(activityType);
                    boolean permissionMissing =
                            permissionRequired && usesStorage && (!ActivityStateUtils.hasStoragePermission(
                                    context));

                    if (permissionMissing) {
                        // This clears every presented key, not just the one selectActivity added,
                        // so a later request is not blocked by this failed one.
                        AppSessionState.getInstance()
                                .presentedActivities.clear();
                        BKUtilLogger.showErrorLog("bk_test",
                                "Permission denied: please provide sdcard permissions to get the activity: " +
                                        BKActivityTypes.parse(activityType));
                        if (AppSessionState.getInstance().activityCallback != null) {
                            AppSessionState.getInstance().activityCallback.onActivityError(-3);
                        } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                            QuadaVan.getBKInstance().getQuadaVanCallback().onActivityError(-3);
                        }
                        // Returning here skips showActivity, so no screen starts. The presented
                        // keys were already cleared above.
                        return;
                    } else {
                        showActivity();
                        break;
                    }

                case 2:
                    if (AppSessionState.getInstance()
                            .activityCallback != null) {
                        BKUtilLogger.showDebugLog("bk_test", "Activity Not Found");
                        AppSessionState.getInstance()
                                .activityCallback.onActivityError(-1);
                    } else if (QuadaVan.getBKInstance()
                            .getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance()
                                .getQuadaVanCallback()
                                .onActivityError(-1);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a JSON object with activityType and data and hands its string form to ActivityParser,
     * storing the result in currentActivity. File-backed types (in-app message, tutorial, badges,
     * ads and trivia) read their payload from a text file in the unpacked activity folder and
     * merge ids from the record into it. Every other type uses the record itself as data. Any
     * early return or caught exception leaves currentActivity null.
     */
    private void parseActivity(String data, String actId, String type, String campainId,
                               String messageId, int isAllUsers, String jid) {
        // Reset first, so a failure below cannot leave the previous activity in place to be shown
        // by mistake.
        currentActivity = null;

        JSONObject actData;
        try {
            actData = new JSONObject();

            // data must be a JSON object string, or a JSONException is caught and nothing is
            // parsed.
            JSONObject record = new JSONObject(data);
            record.put("id", actId);
            record.put("campaignId", campainId);
            record.put("messageId", messageId);
            record.put("allUsersFlag", isAllUsers);
            record.put("jid", jid);
            actData.put("activityType", type);

            // type is the string form of the enum value, so a non-numeric string would throw
            // NumberFormatException, which the catch below does not cover.
            int activityType = Integer.parseInt(type);

            if (activityType == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue()) {

                // The folder comes from the record's filename. getString throws when filename is
                // missing, and that ends parsing through the catch.
                String folder = InboxFileUtils.getFolderName(record.getString("filename"));

                File lockFile = new File(InboxFileUtils.getActivityDirPath(context, folder) + ".zip.lock");

                // wait up to 2 seconds while the activity zip is still being downloaded or extracted
                long start = System.currentTimeMillis();
                // The lock file next to the folder marks a download or extraction in progress.
                // Polling every 200 ms and stopping once 2000 ms have passed bounds the wait to
                // about ten sleeps, after which reading is tried anyway.
                while (lockFile.exists()) {
                    BKUtilLogger.showDebugLog("bk_test",
                            "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
                    SystemClock.sleep(200);
                    if (System.currentTimeMillis() - start >= 2000) {
                        BKUtilLogger.showErrorLog("bk_test",
                                "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
                        break;
                    }
                }


                String actDirPath = InboxFileUtils.getActivityDirPath(context, folder);
                String filename = actDirPath + File.separator + "inAppMessages.txt";

                File file = new File(filename);
                BKUtilLogger.showDebugLog("bk_test",
                        "IAM activity data filepath:" + file.getAbsolutePath());

                // If the content is not unpacked yet, returning leaves currentActivity null, and
                // showActivity then reports -4 and releases the key.
                if (!file.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "IAM File doesn't exists");
                    return;
                }

                // parseJson returning null, for example on empty or malformed text, is handled
                // like a missing file.
                JSONObject res = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(file)));

                if (res == null) {
                    BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + res);
                    return;
                }
                BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + res);
                // getString makes inboxVariables required for in-app messages, while
                // localizedVariables falls back through optString.
                res.put("inboxVariables", record.getString("inboxVariables"));
                res.put("localizedVariables", record.optString("localizedVariables"));
                res.put("activityId", actId);
                res.put("allUsersFlag", isAllUsers);
                res.put("jid", jid);
                res.put("campaignId", campainId);
                // actDirPath lets the presenting screen resolve assets relative to the unpacked
                // folder.
                res.put("actDirPath", actDirPath);
                actData.put("data", res);

            } else if (activityType == BKActivityTypes.ACTIVITY_TUTORIAL.getValue()) {

                String folder = InboxFileUtils.getFolderName(record.getString("filename"));

                File lockFile = new File(InboxFileUtils.getActivityDirPath(context, folder) + ".zip.lock");

                // This is the same bounded wait as for in-app messages: 200 ms polls, giving up
                // after 2 seconds.
                long start = System.currentTimeMillis();
                while (lockFile.exists()) {
                    BKUtilLogger.showDebugLog("bk_test",
                            "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
                    SystemClock.sleep(200);
                    if (System.currentTimeMillis() - start >= 2000) {
                        BKUtilLogger.showErrorLog("bk_test",
                                "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
                        break;
                    }

                }


                String actDirPath = InboxFileUtils.getActivityDirPath(context, folder);

                String filename = actDirPath + File.separator + "tutorials.txt";
                BKUtilLogger.showDebugLog("bk_test", "Tutorial filename:" + filename);

                File file = new File(filename);

                if (!file.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "Tutorial File doesn't exists");
                    return;
                }

                JSONObject res = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(file)));

                if (res == null) {
                    BKUtilLogger.showDebugLog("bk_test", "Tuorial activity data from file:" + res);
                    return;
                }
                BKUtilLogger.showDebugLog("bk_test", "Tutorial activity data from file:" + res);
                // Tutorials get only campaignId, id and actDirPath merged. Unlike other types,
                // they carry no jid or allUsersFlag.
                res.put("campaignId", campainId);
                res.put("id", actId);
                res.put("actDirPath", actDirPath);
                actData.put("data", res);

            } else if (activityType == BKActivityTypes.ACTIVITY_BADGES.getValue()) {

                String folder = InboxFileUtils.getFolderName(record.getString("filename"));

                // Badges read from the badges directory, not the activity directory, and this
                // branch does not wait on a lock file.
                String actDirPath = InboxFileUtils.getBadgesDirPath(context) + File.separator + folder;

                String filename = actDirPath + File.separator + "badges.txt";
                BKUtilLogger.showDebugLog("bk_test", "Badge filename:" + filename);

                File file = new File(filename);

                if (!file.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "Badges File doesn't exists");
                    return;
                }
                JSONObject res = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(file)));
                // metadata is required here, because getString throws when it is absent. If the
                // string does not parse, null is stored under metadata.
                JSONObject metadata = JsonUtils.parseJson(record.getString("metadata"));

                if (res == null) {
                    BKUtilLogger
                            .showDebugLog("bk_test", "Badges activity data from file:" + res);
                    return;
                }
                BKUtilLogger.showDebugLog("bk_test", "Badges activity data from file:" + res);
                res.put("inboxVariables", record.getString("inboxVariables"));
                res.put("localizedVariables", record.optString("localizedVariables"));
                res.put("activityId", actId);
                res.put("campaignId", campainId);
                res.put("actDirPath", actDirPath);
                res.put("metadata", metadata);
                res.put("localeCode", record.optString("localeCode"));
                actData.put("data", res);
            } else if (activityType == BKActivityTypes.ACTIVITY_BANNER_AD.getValue() || activityType ==
                    BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue() || activityType ==
                    BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue()) {

                String folder = InboxFileUtils.getFolderName(record.getString("filename"));
                String actDirPath = InboxFileUtils.getActivityDirPath(context, folder);
                String filename = actDirPath + File.separator + "ads.txt";
                BKUtilLogger.showDebugLog("bk_test", "Ads filename:" + filename);

                File file = new File(filename);

                if (!file.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "ads File doesn't exists");
                    return;
                }
                JSONObject res = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(file)));

                if (res == null) {
                    BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + res);
                    return;
                }
                BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + res);

                res.put("inboxVariables", record.optString("inboxVariables"));
                res.put("localizedVariables", record.optString("localizedVariables"));
                res.put("activityId", actId);
                res.put("allUsersFlag", isAllUsers);
                res.put("jid", jid);
                res.put("campaignId", campainId);
                res.put("actDirPath", actDirPath);
                actData.put("data", res);
            } else if (activityType == BKActivityTypes.ACTIVITY_TRIVIA.getValue()) {
                String folder = InboxFileUtils.getFolderName(record.getString("filename"));
                File lockFile = new File(InboxFileUtils.getActivityDirPath(context, folder) + ".zip.lock");
                long start = System.currentTimeMillis();
                while (lockFile.exists()) {
                    BKUtilLogger.showDebugLog("bk_test",
                            "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
                    SystemClock.sleep(200);
                    if (System.currentTimeMillis() - start >= 2000) {
                        BKUtilLogger.showErrorLog("bk_test",
                                "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
                        break;
                    }
                }
                String actDirPath = InboxFileUtils.getActivityDirPath(context, folder);
                String filename = actDirPath + File.separator + "trivia.txt";
                File file = new File(filename);
                BKUtilLogger.showDebugLog("bk_test",
                        "trivia activity data filepath:" + file.getAbsolutePath());
                if (!file.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "Trivia File doesn't exists");
                    return;
                }
                JSONObject res = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(file)));
                if (res == null) {
                    BKUtilLogger.showDebugLog("bk_test", "Trivia activity data from file:" + res);
                    return;
                }
                BKUtilLogger.showDebugLog("bk_test", "Trivia activity data from file:" + res);
                // Re-putting grades as an object makes a trivia file without a grades object throw
                // a JSONException. That case ends with currentActivity null.
                res.put("grades", res.getJSONObject("grades"));
                res.put("activityId", actId);
                res.put("campaignId", campainId);
                res.put("actDirPath", actDirPath);
                res.put("messageId", messageId);
                res.put("allUsersFlag", isAllUsers);
                res.put("jid", jid);
                actData.put("data", res);
            } else {
                // Types without a bundled file carry all their content in the record, with the ids
                // already added above.
                actData.put("data", record);
            }
            BKUtilLogger.showDebugLog("bk_test", "parseActivityByType:" + actData.toString());

            currentActivity = ActivityParser.parse(actData.toString());

        } catch (JSONException | FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows an inbox message directly, without selection. Parsing runs on the calling thread, so
     * this constructor may block for up to two seconds on a lock file. Its key is never added to
     * presentedActivities, so it is not subject to the single-presentation rule.
     */
    public ActivityDispatcher(Context context, InboxMessage btnActivity,
                              InboxActionListener inboxListener) {
        this.context = context;
        this.inboxListener = inboxListener;

        String data = btnActivity.getData();
        String activityId = btnActivity.getActivityId();
        String activityType = String.valueOf(btnActivity.getActivityType());
        String campainId = btnActivity.getCampaignId();
        String messageId = btnActivity.getMessageId();
        int isAllUsers = btnActivity.getAllUsersFlag();
        String jid = btnActivity.getJid();

        parseActivity(data, activityId, activityType, campainId, messageId, isAllUsers, jid);
        // selectedActivity must be set before showActivity, which reads its type and ids. The last
        // argument is null, so this record carries no extra value that selectActivity's rows might
        // have.
        selectedActivity = new ActivityRecord(activityId, campainId, btnActivity.getActivityType(), data, messageId, isAllUsers, jid, null);
        showActivity();
    }

    /**
     * Rows flagged for the current session always qualify. Others qualify only if their key is not
     * in shownActivities. From those candidates, indexes are drawn at random and pending or
     * already-presented keys are removed until one passes. It returns null when none does.
     */
    private ContentValues pickNextActivity(ArrayList<ContentValues> activities) {
        ArrayList<ContentValues> nextActivities = new ArrayList<>();
        for (ContentValues activity : activities) {
            // getAsInteger returns null for a missing CurrentSession value, and unboxing that null
            // throws.
            boolean isCurrentSession = activity.getAsInteger("CurrentSession") == 1;
            String key = ColorUtils.activityKey(activity.getAsString("ActID"),
                    activity.getAsString("CampaignID"));
            if (isCurrentSession) {
                nextActivities.add(activity);
            } else {
                if (!AppSessionState.getInstance()
                        .shownActivities.contains(key)) {
                    nextActivities.add(activity);
                }
            }
        }
        if (nextActivities.size() == 0) {
            return null;
        }
        // pick randomly among the candidates that are neither pending nor being presented
        final List<ContentValues> activityRef = new ArrayList<>();
        activityRef.addAll(nextActivities);
        while (activityRef.size() > 0) {
            BKUtilLogger.devD("BK Badges Looping for next badge >>>>>>>>>>");
            // The drawn index is used directly with get and remove on the shrinking list, so each
            // loop either returns or removes one entry. With three candidates, the loop runs at
            // most three times.
            int selectedIndex = ChartMathUtils.randomInRange(0, activityRef.size());
            ContentValues activity = activityRef.get(selectedIndex);
            String aid = activity.getAsString("ActID");
            String cid = activity.getAsString("CampaignID");
            // This type value is read but plays no part in the choice.
            int actType = activity.getAsInteger("ActType");
            String key = ColorUtils.activityKey(aid, cid);
            if (!AppSessionState.getInstance()
                    .pendingBadges.contains(key) && !AppSessionState.getInstance()
                    .presentedActivities.contains(key)) {
                return activityRef.get(selectedIndex);
            } else {
                activityRef.remove(selectedIndex);
            }
        }
        return null;
    }

    /**
     * Three outcomes are possible here. When the app state forbids showing, the key is released
     * and nothing happens. A banner is attached to the session's bannerContainer. Anything else
     * starts a new screen with the parsed ActivityData in a Bundle. Failure paths remove the key
     * added in selectActivity so later requests are not held back by a presentation that never
     * started.
     */
    private void showActivity() {
        boolean shouldShowActivity = ActivityStateUtils.canShowActivity(context);
        BKUtilLogger.showInfoLog("bk_test",
                "showActivity :: activity ======= " + shouldShowActivity);
        if (shouldShowActivity) {
            if (currentActivity == null && !ColorUtils.isBannerActivity(selectedActivity.getActivityType())) {
                // the content could not be read: free the key taken in selectActivity and tell the app
                AppSessionState.getInstance()
                        .presentedActivities.remove(ColorUtils.activityKey(selectedActivity.getActivityId(),
                                selectedActivity.getCampaignId()));
                if (AppSessionState.getInstance().activityCallback != null) {
                    AppSessionState.getInstance().activityCallback.onActivityError(-4);
                } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                    QuadaVan.getBKInstance().getQuadaVanCallback().onActivityError(-4);
                }
                return;
            }
            // Banners report failure through bannerCallback and onErrorOccurred instead of
            // onActivityError, and they never touch presentedActivities.
            if (ColorUtils.isBannerActivity(selectedActivity.getActivityType())) {
                if (currentActivity == null) {
                    if (AppSessionState.getInstance().bannerCallback != null) {
                        AppSessionState.getInstance().bannerCallback.onErrorOccurred(-4);
                    } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance().getQuadaVanCallback().onErrorOccurred(-4);
                    }
                    return;
                }
                new BKBannerPagerView(context, currentActivity).show(AppSessionState.getInstance().bannerCallback,
                        AppSessionState.getInstance().bannerContainer);
                return;
            }
            // The inbox is told just before a full-screen activity starts, and banners never
            // trigger this.
            if (inboxListener != null) {
                inboxListener.onActivityLaunch();
            }
            BKUtilLogger.showDebugLog("bk_test", " activity ======= " + currentActivity);

            Bundle bundle = new Bundle();
            bundle.putInt("ActivityType", selectedActivity.getActivityType().getValue());
            // The screen receives the parsed object by serialization under "activity", with the
            // numeric type under "ActivityType".
            bundle.putSerializable("activity", currentActivity);

            Intent intent = null;
            // Four types have dedicated screens. Every other type, badges included, opens
            // BKActivity.
            if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_FULLSCREEN_AD) {
                intent = new Intent(context, BKInterstitialAdActivity.class);
            } else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_SCREEN_TIPS) {
                intent = new Intent(context, BkScreenTipActivity.class);
            } else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_WEB_COMPONENT) {
                intent = new Intent(context, BKCustomWebActivity.class);
            } else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_MINI_GAMES) {
                intent = new Intent(context, BKMiniGamesWebActivity.class);
            } else {
                BKUtilLogger.showDebugLog("bk_test",
                        "orientation potrait ======= " + context.getResources().getConfiguration().orientation);
                intent = new Intent(context, BKActivity.class);
                // For badges, the requested and taken events are logged together at launch. They
                // carry the ids, the type, the all-users flag, jid and the locale code when one is
                // present.
                if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_BADGES) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("campaignId", selectedActivity.getCampaignId());
                    params.put("activityId", selectedActivity.getActivityId());
                    params.put("activityType", selectedActivity.getActivityType().getValue());
                    params.put("allUsers", selectedActivity.getAllUsersFlag());
                    params.put("jid", selectedActivity.getJid());
                    String localeCode = ActivityRecord.getLocaleCode(selectedActivity);
                    if (!TextUtils.isEmpty(localeCode)) {
                        params.put("localeCode", localeCode);
                    }
                    EventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), params,
                            false);
                    EventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), params, false);
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, for example
            // when the dispatcher was built with an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle", bundle);
            intent.putExtra("actTag", selectedActivity.getActTag());
            context.startActivity(intent);
        } else {
            // Releasing the key here lets the same activity be selected again once showing is
            // allowed.
            AppSessionState.getInstance()
                    .presentedActivities.remove(ColorUtils.activityKey(selectedActivity.getActivityId(),
                            selectedActivity.getCampaignId()));
        }
    }
}
