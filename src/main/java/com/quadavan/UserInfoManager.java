/*
 * Turns profile values from a Bundle, or a stored location string, into JSON and then into
 * category-tagged ContentValues rows, which UserInfoDbOperations inserts. Database replies all
 * arrive at one listener that branches on the request code. A finished insert reports success and
 * fetches unsynced rows. Those rows are grouped by appuid, rebuilt into a compact JSON array and
 * uploaded. After an upload succeeds, the rows' times are updated and the values fetched again.
 * The methods share the AppSessionState singleton (appUid, userState, dataOpt), and the two flags
 * link the appuid handling in buildAndUploadUserInfo to the later resync in initialiseAndSync.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.quadavan.apirequests.ApiRequestListener;
import com.quadavan.apirequests.UserInfoRequests;
import com.quadavan.apirequests.UserInfoStateRequests;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.database.DatabaseCallback;
import com.quadavan.database.DbOperationListener;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.networking.NetworkResponseListener;
import com.quadavan.userInfo.UserInfoValue;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils;
import com.quadavan.utils.PreferenceHelper;
import com.quadavan.utils.TimeUtils;
import com.quadavan.utils.UserInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager implements ApiRequestListener, NetworkResponseListener, DbOperationListener {

    private Context context;
    private BKUserInfoCallback userInfoCallback;
    private UserInfoDbOperations dbOperations;
    /**
     * Set when the appuid changes, or from an async locale lookup when the stored locale differs.
     * buildAndUploadUserInfo reads it at its end, calls initialiseAndSync if set, then clears it.
     */
    private boolean badgesUpdateNeeded;
    /**
     * True only when the previous session appUid was "" before a new appuid was set.
     * initialiseAndSync uses it to fill rows stored without an appuid, then clears it.
     */
    private boolean appUidWasEmpty;


    /**
     * Builds a manager for queries and resyncs only. userInfoCallback stays null, so success or
     * failure goes to the app-wide callback from QuadaVan, if one is set.
     */
    public UserInfoManager(Context applicationContext) {
        this.context = applicationContext;
        dbOperations = new UserInfoDbOperations(context);
    }

    @SuppressWarnings("SameParameterValue")
    UserInfoManager(Context applicationContext, Bundle values, BKUserInfoCallback callback) {
        // With a null Bundle this returns before context and dbOperations are assigned, so the
        // instance cannot run any database or network call afterwards.
        if (values == null) {
            return;
        }
        this.context = applicationContext;
        userInfoCallback = callback;
        dbOperations = new UserInfoDbOperations(context);

        // A JSONException is printed and swallowed. If it is thrown before the upload decision, no
        // callback hears about this call.
        try {
            buildAndUploadUserInfo(values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "USER_Location" preference as "lat;lon;city;state;country". For example,
     * "12.5;77.6;CityA;StateA;CountryA" becomes a nested "location" object with two doubles and
     * three strings. uploadUserInfo later stores it as category 1 rows.
     */
    public void uploadLocation() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject locationJson = new JSONObject();
            String locationPreferenceString = PreferenceHelper.getInstance(context).getString("USER_Location", "");
            if (!TextUtils.isEmpty(locationPreferenceString)) {
                String[] locationArray = locationPreferenceString.split(";");
                // Fewer than five parts adds no location, but the empty outer object is still
                // passed to uploadUserInfo. Parts past the fifth are ignored.
                if (locationArray.length >= 5) {
                    locationJson.put("latitude", Double.parseDouble(locationArray[0]));
                    locationJson.put("longitude", Double.parseDouble(locationArray[1]));
                    locationJson.put("city", locationArray[2]);
                    locationJson.put("state", locationArray[3]);
                    locationJson.put("country", locationArray[4]);
                    jsonObject.put("location", locationJson);
                }
            }
        } catch (IndexOutOfBoundsException ignore) {

        }
        uploadUserInfo(jsonObject);
    }


    /**
     * Builds one JSON object from the Bundle and decides whether to store it, based on userState
     * and dataOpt. It also detects an appuid or locale change, which triggers a badge reset and a
     * full resync.
     */
    private void buildAndUploadUserInfo(final Bundle values) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // Fields read through putDateOrIntValue are taken only when the Bundle holds an Integer. A
        // String such as "25" for age is silently skipped.
        putDateOrIntValue(jsonObject, "age", values);
        putDateOrIntValue(jsonObject, "gender", values);
        putDateOrIntValue(jsonObject, "maritalStatus", values);
        putStringField(jsonObject, "email", values);
        putStringField(jsonObject, "firstName", values);
        putStringField(jsonObject, "lastName", values);
        putStringField(jsonObject, "middleName", values);
        putStringField(jsonObject, "userName", values);
        putStringField(jsonObject, "language", values);
        putStringField(jsonObject, "occupation", values);
        putStringField(jsonObject, "qualification", values);

        // The phone number is added only if UserInfoUtils accepts it. An invalid number is dropped
        // without any signal to the caller.
        if (values != null &&
                values.containsKey("phone") &&
                UserInfoUtils.isValidPhoneNumber(values.getString("phone"))) {
            putStringField(jsonObject, "phone", values);
        }

        putDateOrIntValue(jsonObject, "email_opt", values);
        putDateOrIntValue(jsonObject, "push_opt", values);
        putDateOrIntValue(jsonObject, "sms_opt", values);
        putDateOrIntValue(jsonObject, "ip_opt", values);

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            jsonObject.put("carrier", manager.getNetworkOperatorName());
        }

        // pushOptIn reflects the system notification setting as 1 or 0, separate from any push_opt
        // value given in the Bundle.
        jsonObject.put("pushOptIn", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
        putStringField(jsonObject, "localeCode", values);

        Locale appLocale = context.getResources().getConfiguration().locale;

        // The Locale object itself is stored under systemLocaleCode. Language and country are also
        // stored as separate strings.
        jsonObject.put("systemLocaleCode", appLocale);
        jsonObject.put("localeLanguage", appLocale.getLanguage());
        jsonObject.put("localeCountry", appLocale.getCountry());

        putTimeZoneInfo(jsonObject);

        // The date of birth parts go into a nested object, each checked for range in
        // putDateOrIntValue. The object is attached later only if at least one part passed.
        JSONObject dobJsonObject = new JSONObject();
        putDateOrIntValue(dobJsonObject, "day", values);
        putDateOrIntValue(dobJsonObject, "month", values);
        putDateOrIntValue(dobJsonObject, "year", values);

        JSONObject idsJsonObject = new JSONObject();
        // Each push token becomes a nested object holding the token and the current time.
        // uploadUserInfo and sendRecordsToServer depend on this token/time pairing.
        if (values.containsKey("gcm")) {
            String gcm = values.getString("gcm");
            if (gcm != null && !gcm.isEmpty()) {
                JSONObject gcmObj = new JSONObject();
                gcmObj.put("token", gcm);
                gcmObj.put("time", TimeUtils.getCurrentTime());
                idsJsonObject.put("gcm", gcmObj);
            }
        }
        if (values.containsKey("baidu")) {
            String baidu = values.getString("baidu");
            if (baidu != null && !baidu.isEmpty()) {
                JSONObject baiduObj = new JSONObject();
                baiduObj.put("tokenBaidu", baidu);
                baiduObj.put("time", TimeUtils.getCurrentTime());
                idsJsonObject.put("baidu", baiduObj);
            }
        }
        AppSessionState appSessionState = AppSessionState.getInstance();
        // A null appuid counts as "". A changed value marks the user active (userState 1) and
        // stores the new appUid. It also empties the Badges and BKRuleEngine tables and the cached
        // screen state. Sending the same appuid again changes nothing.
        if (values.containsKey("appuid")) {
            String newAppUid = (values.getString("appuid") != null) ? values.getString("appuid") : "";
            String oldAppUid = appSessionState.appUid;
            if (newAppUid != null && !newAppUid.equals(oldAppUid)) {
                AppSessionState.getInstance().userState = 1;
                badgesUpdateNeeded = true;
                appSessionState.appUid = newAppUid;
                if (oldAppUid.isEmpty()) {
                    appUidWasEmpty = true;
                }
                dbOperations.clearTable("Badges");
                dbOperations.clearTable("BKRuleEngine");
                // the screens' kept survey and trivia state was the previous user's
                appSessionState.cachedActivities.clear();
            }
        } else if (values.containsKey("localeCode")) {
            String newLocaleCode = (values.getString("localeCode") != null) ? values.getString("localeCode") : "";
            if (!TextUtils.isEmpty(newLocaleCode)) {
                AppSessionState.getInstance().userState = 1;
                String appUid = AppSessionState.getInstance().appUid;
                new UserInfoDbOperations(context).fetchLocaleCode(appUid, -1, new DatabaseCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> contentValuesList,
                                         byte status,
                                         int requestCode) {
                        String existingLocaleCode = "";
                        if (contentValuesList != null && contentValuesList.size() > 0) {
                            existingLocaleCode = contentValuesList.get(0).
                                    getAsString("localeCode");
                        }
                        if (!newLocaleCode.equals(existingLocaleCode)) {
                            badgesUpdateNeeded = true;
                        }
                    }
                });
            }
        }
        putDateOrIntValue(jsonObject, "data_opt", values);
        // appuid is also copied into external_ids, where addIdValues keeps it even when it is an
        // empty string.
        putStringField(idsJsonObject, "appuid", values);
        putStringField(idsJsonObject, "enterpriseuid", values);
        putStringField(idsJsonObject, "facebook", values);
        putStringField(idsJsonObject, "twitter", values);
        putStringField(idsJsonObject, "foursquare", values);
        putStringField(idsJsonObject, "pinterest", values);
        putStringField(idsJsonObject, "instagramID", values);
        putStringField(idsJsonObject, "googleplus", values);
        putStringField(idsJsonObject, "linkedin", values);
        putStringField(idsJsonObject, "advertisingid", values);
        putStringField(idsJsonObject, "androidid", values);

        JSONObject othersJsonObject = new JSONObject();
        // others is copied only when its value is a HashMap. Any other type is ignored.
        if (values.containsKey("others") && values.get("others") instanceof HashMap) {
            HashMap<String, Object> others = (HashMap<String, Object>) values.get("others");
            UserInfoUtils.copyMapToJson(others, othersJsonObject);
        }

        // Nested sections are attached only when non-empty, so uploadUserInfo never receives an
        // empty nested object from this method.
        if (othersJsonObject.length() > 0) {
            jsonObject.put("others", othersJsonObject);
        }

        if (idsJsonObject.length() > 0) {
            jsonObject.put("external_ids", idsJsonObject);
        }

        if (dobJsonObject.length() > 0) {
            jsonObject.put("dateOfBirth", dobJsonObject);
        }

        // The session dataOpt is updated before the upload decision, so a data_opt in this same
        // Bundle already applies. Bundle.getInt gives 0 if the stored value is not an int.
        if (values.containsKey("data_opt")) {
            int appDataOpt = values.getInt("data_opt");
            if (appDataOpt != appSessionState.dataOpt) {
                appSessionState.dataOpt = appDataOpt;
            }
        }
        BKUserInfoCallback appCallback = QuadaVan.getBKInstance().getQuadaVanCallback();
        // The object always holds pushOptIn and the locale and time zone keys, so in practice only
        // userState controls this test. If the Bundle carries data_opt, the values are stored
        // whatever it is. Otherwise they are stored only when dataOpt is 0. For example, no
        // data_opt and dataOpt 1 leads to onUserInfoUploaded(false) and nothing is stored.
        if (jsonObject.length() > 0 && appSessionState.userState == 1) {
            if (values.containsKey("data_opt")) {
                uploadUserInfo(jsonObject);
            } else {
                if (appSessionState.dataOpt == 0) {
                    uploadUserInfo(jsonObject);
                } else {
                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfoUploaded(false);
                    } else if (appCallback != null) {
                        appCallback.onUserInfoUploaded(false);
                    }
                }
            }

        } else {
            // Failure goes to the per-call callback first and to the app-wide callback only when
            // no per-call callback was given.
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            } else if (appCallback != null) {
                appCallback.onUserInfoUploaded(false);
            }
        }

        // Badges are cleared again before initialiseAndSync so the resync starts from an empty
        // table. The flag is reset afterwards, so the next call does not repeat the resync.
        if (badgesUpdateNeeded) {
            dbOperations.clearTable("Badges");
            initialiseAndSync(values);
            badgesUpdateNeeded = false;
        }
    }

    /**
     * Limits are: age above 0, day 1–31, month 1–12, and year from 1900 up to the current calendar
     * year. For example, year 1899 is dropped and 1900 is kept. Any other key accepts any Integer,
     * including 0 and negatives.
     */
    private void putDateOrIntValue(JSONObject jsonObject, String fieldKey, Bundle infoBundle) throws JSONException {
        switch (fieldKey) {
            case "age":
                if (infoBundle.get("age") != null && infoBundle.get("age") instanceof Integer) {
                    if (infoBundle.getInt("age") > 0) {
                        jsonObject.put("age", infoBundle.getInt("age"));
                    }
                }
                break;
            case "day":
                if (infoBundle.get("day") != null && infoBundle.get("day") instanceof Integer) {
                    if (infoBundle.getInt("day") > 0 && infoBundle.getInt("day") <= 31) {
                        jsonObject.put("day", infoBundle.getInt("day"));
                    }
                }
                break;
            case "month":
                if (infoBundle.get("month") != null && infoBundle.get("month") instanceof Integer) {
                    if (infoBundle.getInt("month") > 0 && infoBundle.getInt("month") <= 12) {
                        jsonObject.put("month", infoBundle.getInt("month"));
                    }
                }
                break;
            case "year":
                if (infoBundle.get("year") != null && infoBundle.get("year") instanceof Integer) {
                    int yearOfBirth = infoBundle.getInt("year");
                    if (yearOfBirth > 1899 && yearOfBirth <= Calendar.getInstance().get(Calendar.YEAR)) {
                        jsonObject.put("year", yearOfBirth);
                    }
                }
                break;
            default:
                if (infoBundle.get(fieldKey) != null && infoBundle.get(fieldKey) instanceof Integer) {
                    jsonObject.put(fieldKey, infoBundle.getInt(fieldKey));
                }
                break;
        }
    }

    /**
     * Stores the default zone ID, its short name as printed by the "z" pattern in the default
     * locale at this moment, and 1 or 0 for whether daylight time is in effect now.
     */
    private void putTimeZoneInfo(JSONObject jsonObject) throws JSONException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("z");
        TimeZone timeZone = TimeZone.getDefault();
        Date now = new Date();
        jsonObject.put("timeZone", timeZone.getID());
        jsonObject.put("timeZoneAbbreviation", simpleDateFormat.format(now));
        jsonObject.put("timeZoneDaylight", timeZone.inDaylightTime(now) ? 1 : 0);
    }


    /**
     * Only String values are copied. Empty strings pass here and are dropped later by
     * uploadUserInfo and addIdValues, except for appuid.
     */
    private void putStringField(JSONObject jsonObject, String fieldname, Bundle infoBundle) throws JSONException {
        if (infoBundle.containsKey(fieldname) && infoBundle.get(fieldname) != null && infoBundle.get(fieldname) instanceof
                String) {
            jsonObject.put(fieldname, infoBundle.getString(fieldname));
        }
    }

    /**
     * Rows fetched under code 55 are grouped and turned into JSON, but with sendToServer false.
     * Only the session userInfoListener sees the result, and nothing is uploaded.
     */
    public void fetchFieldValues(String appUid) {
        dbOperations.fetchFieldValues(appUid, 55, dbResultListener);
    }

    /**
     * The reply under code 121212 sets the session appUid from the first row that has one, then
     * chains fetchUserState.
     */
    void fetchAppUid() {
        dbOperations.fetchAppUid(121212, dbResultListener);
    }

    /**
     * The reply under code 12121214 sets userState from the last returned row, or to 1 when there
     * are no rows.
     */
    void fetchUserState(String appUid) {
        dbOperations.fetchUserState(appUid, 12121214, dbResultListener);
    }


    /**
     * Unsynced rows come back under code 2 and are grouped by appuid and uploaded. Several paths
     * end here: an insert result, a successful resync, and refreshUpdatedValues.
     */
    private void fetchUpdatedValues() {
        dbOperations.fetchUnsyncedValues(2, dbResultListener);
    }

    private void fetchUserValues(String appUid) {
        dbOperations.fetchFieldValues(appUid, 121212312, dbResultListener);
    }

    /**
     * Runs after a successful upload. Each uploaded record's field, matched by fieldKey and
     * appUid, gets the same freshly timestamped values. A countdown starting at the record count
     * calls fetchUserValues once every update has answered. For example, with three records the
     * third reply triggers it. An empty list issues no updates, so that fetch never runs.
     */
    private void updateFieldValues(String appUid, ArrayList<ContentValues> recordsList) {
        final ContentValues contentValues = new UserInfoValue(TimeUtils.getCurrentTime()).toUpdatedTimeValues();
        final int count = recordsList.size();
        DatabaseCallback dbCallback = new DatabaseCallback() {
            private int insertFlagsCount = count;

            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestCode) {
                insertFlagsCount--;
                if (insertFlagsCount <= 0) {
                    fetchUserValues(AppSessionState.getInstance().appUid);
                }
            }
        };
        for (ContentValues record : recordsList) {
            String fieldKey = record.getAsString("fieldKey");
            dbOperations.updateField(fieldKey, appUid, -1, contentValues, dbCallback);
        }
    }

    /**
     * Each row returned under code 12121414 is sent to the server by sendUserInfoState, one
     * request per row.
     */
    private void fetchDeletedUserStates() {
        dbOperations.fetchDeletedUserStates(12121414, dbResultListener);
    }

    public void refreshUpdatedValues() {
        fetchUpdatedValues();
    }


    // Groups consecutive records by appuid and hands each group on.
    @SuppressWarnings({"unchecked", "unused"})
    public void processRecordsByAppUid(ArrayList<ContentValues> values, boolean sendToServer) {
        ArrayList<ContentValues> subList = new ArrayList<>();
        String currentAppUid = null;
        for (int loop = 0; loop < values.size(); loop++) {
            ContentValues value = values.get(loop);
            if (currentAppUid == null) {
                currentAppUid = value.get("appuid").toString();
            }
            try {
                String newAppUid = value.getAsString("appuid");
                if (currentAppUid.equals(newAppUid)) {
                    subList.add(value);
                } else {
                    sendRecordsToServer(subList, currentAppUid, sendToServer);

                    subList = new ArrayList<>();
                    subList.add(value);
                    currentAppUid = newAppUid;
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
        // The final group is never followed by a different appuid, so it is sent here after the
        // loop.
        if (subList.size() > 0) {
            try {
                sendRecordsToServer(subList, currentAppUid, sendToServer);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    }

    private void updateAppUidFields(String appUid, ArrayList<ContentValues> recordsList) {
        updateFieldValues(appUid, recordsList);
    }


    @SuppressWarnings({"unchecked", "WeakerAccess", "ConstantConditions"})
    public void refreshDeletedUserStates() {
        fetchDeletedUserStates();
    }

    /**
     * The state is sent only when a network is available. Otherwise it is logged and not retried
     * by this method.
     */
    private void sendUserInfoState(String appUid, int userState) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfostate ==" + userState + "  ,appUid:" + appUid);
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                UserInfoStateRequests.updateUserState(appUid, userState, context);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w while updating user info state");
        }
    }


    /**
     * Flattens one nested object into rows of the given category, each tagged with the current
     * session appUid and a data type from getFieldDataType. gcm and baidu are skipped because they
     * are themselves objects that uploadUserInfo flattens separately. appuid is kept even when
     * empty. Other keys whose value is "" or the string "null" are dropped.
     */
    private void addIdValues(JSONObject jsonObject,
                             int type,
                             List<ContentValues> values) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("gcm") || key.equals("baidu")) {
                continue;
            }
            Object valueObj = jsonObject.get(key);
            if (key.equals("appuid")) {
                if (valueObj != null)
                    values.add(new UserInfoValue(getFieldDataType(valueObj), type, key,
                            valueObj, TimeUtils.getCurrentTime(), 0, AppSessionState.getInstance().appUid).toContentValues());
            } else if (!valueObj.equals("") &&
                    !valueObj.equals("null")) {
                values.add(new UserInfoValue(getFieldDataType(valueObj), type, key, valueObj,
                        TimeUtils.getCurrentTime(), 0, AppSessionState.getInstance().appUid).toContentValues());
            }
        }
    }


    @SuppressWarnings({"rawtypes", "unchecked", "ConstantConditions"})
    private void uploadUserInfo(JSONObject jsonObject) throws JSONException {
        ArrayList<ContentValues> values = new ArrayList<>();
        boolean idsCompleted = false;
        boolean gcmCompleted = false;
        boolean baiduCompleted = false;
        boolean dobCompleted = false;
        boolean isOthersCompleted = false;
        boolean isLocationAdded = false;
        for (Iterator i = jsonObject.keys(); i.hasNext(); ) {
            String key = (String) i.next();
            // Meeting any nested key makes the loop check every section at once. The completed
            // flags stop a section from being added again when the loop meets that section's own
            // key later.
            if (jsonObject.get(key) instanceof JSONObject) {
                if (jsonObject.has("external_ids")) {
                    JSONObject idsJsonObject = jsonObject.getJSONObject("external_ids");
                    if (idsJsonObject.length() > 0 && !idsCompleted) {
                        addIdValues(idsJsonObject, 2, values);
                        idsCompleted = true;
                        if (idsJsonObject.has("gcm") && !gcmCompleted) {
                            addIdValues(idsJsonObject.getJSONObject("gcm"),
                                    2, values);
                            gcmCompleted = true;
                        }
                        if (idsJsonObject.has("baidu") && !baiduCompleted) {
                            addIdValues(idsJsonObject.getJSONObject("baidu"),
                                    2, values);
                            baiduCompleted = true;
                        }
                    }
                }
                if (jsonObject.has("others") && !isOthersCompleted) {
                    JSONObject othersJsonObject = jsonObject.getJSONObject("others");
                    if (othersJsonObject.length() > 0) {
                        addIdValues(othersJsonObject, 3, values);
                        isOthersCompleted = true;
                    }
                }
                if (jsonObject.has("dateOfBirth") && !dobCompleted) {
                    JSONObject dobJsonObject = jsonObject.getJSONObject("dateOfBirth");
                    if (dobJsonObject.length() > 0) {
                        addIdValues(dobJsonObject, 4, values);
                        dobCompleted = true;
                    }
                }
                if (jsonObject.has("location") && !isLocationAdded) {
                    JSONObject locationJsonObject = jsonObject.getJSONObject("location");
                    if (locationJsonObject.length() > 0) {
                        addIdValues(locationJsonObject, 1, values);
                        isLocationAdded = true;
                        BKUtilLogger.showDebugLog("bk_test", "location content values:" + values);
                    }
                }
            } else {
                Object valueObj = jsonObject.get(key);
                // Empty strings and the literal "null" are skipped, so a blank field never creates
                // a row.
                if (valueObj.equals("") || valueObj.equals("null")) {
                    continue;
                }
                Long time = TimeUtils.getCurrentTime();
                if (key.equalsIgnoreCase("firstname")) {
                    BKUtilLogger.showErrorLog("bk_test", "name time : " + time);
                }
                values.add(new UserInfoValue(getFieldDataType(valueObj), 0, key, valueObj, time,
                        0, AppSessionState.getInstance().appUid).toContentValues());
            }
        }

        BKUtilLogger.showErrorLog("bk_test", "profile issue in empty in category : " + values);
        dbOperations.insertValues(5, values, dbResultListener);
    }

    @SuppressWarnings("unchecked")
    private void uploadUserInfoJson(String userInfoJson, final String uid, final ArrayList<ContentValues> values) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfo json ==" + userInfoJson + "  appUid:" + uid);
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                UserInfoRequests.uploadUserInfo(userInfoJson, uid, context, values, new UserInfoRequests.UploadCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(boolean success, ArrayList<ContentValues> values, String errMsg) {
                        if (success) {
                            updateAppUidFields(uid, values);
                        } else {
                            BKUtilLogger.showErrorLog("bk_test", "user info error msg==" + errMsg);
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w");
        }
    }


    // Data type codes: 0 integer, 1 string, 2 other, 3 boolean, 4 decimal.
    private int getFieldDataType(Object fieldValue) {
        int dataType = 2;
        if (fieldValue != null) {
            if (fieldValue instanceof Integer) {
                dataType = 0;
            } else if (fieldValue instanceof String) {
                dataType = 1;
            } else if (fieldValue instanceof Boolean) {
                dataType = 3;
            } else if (fieldValue instanceof Float || fieldValue instanceof Double) {
                dataType = 4;
            }
        }
        return dataType;
    }

    @SuppressWarnings("unchecked")
    private void putTypedValue(JSONObject jsonObject, String key, Object value, int dataType) throws JSONException {
        if (dataType == 0) {
            jsonObject.put(key, Integer.parseInt(value.toString()));
        } else if (dataType == 3) {
            jsonObject.put(key, Boolean.valueOf(value.toString()) ? 1 : 0);
        } else if (dataType == 4) {
            jsonObject.put(key, Double.parseDouble(value.toString()));
        }
        jsonObject.put(key, value);
    }

    @SuppressWarnings("unchecked")
    private void sendRecordsToServer(ArrayList<ContentValues> values, String appUid, boolean sendToServer) throws JSONException {
        JSONArray mainArray = new JSONArray();
        JSONObject gcmJson = new JSONObject();
        JSONObject baiduJson = new JSONObject();
        long gcmTime = 0;
        long baiduTime = 0;
        for (int valuesLoop = 0; valuesLoop < values.size(); valuesLoop++) {
            ContentValues value = values.get(valuesLoop);
            int type = value.getAsInteger("fieldType");
            String fieldKey = value.getAsString("fieldKey");
            int datatype = value.getAsInteger("fieldDataType");
            String fieldValue = value.getAsString("fieldValue");
            Long updatedTime = value.getAsLong("updatedTime");
            if (fieldKey.equalsIgnoreCase("data_opt")) {
                try {
                    AppSessionState.getInstance().dataOpt = Integer.parseInt(fieldValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (type == 2 && (fieldKey.equals("time") ||
                    fieldKey.equals("token") ||
                    fieldKey.equals("tokenBaidu"))) {
                if (fieldKey.equals("token")) {
                    putTypedValue(gcmJson, fieldKey, fieldValue, datatype);
                    if (updatedTime > gcmTime) {
                        gcmTime = updatedTime;
                    }
                } else if (fieldKey.equals("tokenBaidu")) {
                    putTypedValue(baiduJson, "token", fieldValue, datatype);
                    if (updatedTime > baiduTime) {
                        baiduTime = updatedTime;
                    }
                } else {
                    putTypedValue(gcmJson, fieldKey, fieldValue, datatype);
                    if (updatedTime > gcmTime) {
                        gcmTime = updatedTime;
                    }
                    putTypedValue(baiduJson, fieldKey, fieldValue, datatype);
                    if (updatedTime > baiduTime) {
                        baiduTime = updatedTime;
                    }
                }
                continue;
            }

            Object sentValue = fieldValue;
            if (fieldKey.equalsIgnoreCase("appuid")) {
                sentValue = appUid;
            }
            mainArray.put(buildFieldJson(fieldKey, sentValue, datatype, type, updatedTime));
        }
        // A push object is appended only when it holds exactly token and time. A time row without
        // a baidu token leaves baiduJson with one key, so no baidu entry is sent. For example, gcm
        // rows with times 100 and 120 give one "token" entry with ft 2, v {"gcm":{...}} and t 120.
        if (gcmJson.length() == 2) {
            JSONObject mainGcm = new JSONObject();
            mainGcm.put("gcm", gcmJson);
            mainArray.put(buildFieldJson("token", mainGcm, 1,
                    2, gcmTime));
        }
        if (baiduJson.length() == 2) {
            JSONObject mainBaidu = new JSONObject();
            mainBaidu.put("baidu", baiduJson);
            mainArray.put(buildFieldJson("baidu", mainBaidu, 1,
                    2, baiduTime));
        }


        if (mainArray.length() > 0) {
            if (sendToServer) {
                uploadUserInfoJson(mainArray.toString(), appUid, values);
            }
            if (AppSessionState.getInstance().userInfoListener != null) {
                AppSessionState.getInstance().userInfoListener.onUserInfoUpdated(mainArray.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private JSONObject buildFieldJson(String key, Object value, int datatype, int type, long time) throws JSONException {
        if (key.equalsIgnoreCase("firstname")) {
            BKUtilLogger.showErrorLog("bk_test", "firstname " + value + ",updatedTime :" + time);
        }
        JSONObject newJson = new JSONObject();
        newJson.put("k", key);
        newJson.put("ft", type);

        if (datatype == 0) {
            newJson.put("v", Integer.parseInt(value.toString()));
        } else if (datatype == 3) {
            newJson.put("v", Boolean.valueOf(value.toString()) ? 1 : 0);
        } else if (datatype == 4) {
            newJson.put("v", Double.parseDouble(value.toString()));
        } else {
            newJson.put("v", value);
        }
        newJson.put("t", time);
        return newJson;
    }

    /**
     * One shared callback for every database request made with it, dispatched by the request code
     * given at the call. Code 2 uploads, code 55 only notifies, and codes 4 and 5 both start
     * another unsynced fetch, with 5 also reporting success.
     */
    private final DatabaseCallback dbResultListener = new DatabaseCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(ArrayList<ContentValues> values, byte responseStatus, int requestCode) {
            AppSessionState appSessionState = AppSessionState.getInstance();
            switch (requestCode) {
                case 2: {
                    if (values != null && values.size() > 0) {
                        processRecordsByAppUid(values, true);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                    }
                }
                break;
                case 5656:
                    BKUtilLogger.showInfoLog("bk_test", "drop table");
                    break;
                case 4:
                    BKUtilLogger.showInfoLog("bk_test", "UserInfo getUpdatedValuesFromDB response insert :");
                    fetchUpdatedValues();
                    break;
                case 5:
                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfoUploaded(true);
                    } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance().getQuadaVanCallback().onUserInfoUploaded(true);
                    }
                    fetchUpdatedValues();
                    break;
                case 55:
                    if (values != null && values.size() > 0) {
                        processRecordsByAppUid(values, false);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                    }
                    break;
                case 121212:
                    // If no row carries an appuid, the existing session appUid is kept and still
                    // used for the user state fetch.
                    if (appSessionState != null && values != null) {
                        String appUid = null;
                        for (ContentValues value : values) {
                            appUid = value.getAsString("appuid");
                            if (appUid != null) {
                                break;
                            }
                        }
                        if (appUid != null) {
                            appSessionState.appUid = appUid;
                        }
                        fetchUserState(appSessionState.appUid);
                    }
                    break;
                case 565656:
                    BKUtilLogger.showInfoLog("bk_test", "create table");
                    break;
                case 56565656:
                    BKUtilLogger.showInfoLog("bk_test", "updated empty appUId with gievn appuid");
                    break;
                case 12121414:
                    if (values != null) {
                        for (ContentValues value : values) {
                            // Each deleted-user row is sent on its own. A row without
                            // deleteUserState would fail when its Integer is unboxed.
                            int deletedUserState = value.getAsInteger("deleteUserState");
                            String appUid = value.getAsString("deleteUserAppUid");
                            sendUserInfoState(appUid, deletedUserState);
                        }
                    }
                    break;
                case 12121214:
                    if (appSessionState != null && values != null) {
                        int state = 1;
                        for (ContentValues value : values) {
                            state = value.getAsInteger("deleteUserState");
                        }
                        appSessionState.userState = state;
                    }
                    break;
                case 121451214:
                    if (appSessionState != null && values != null && values.size() > 0) {
                        // Only the first row's data_opt is used.
                        appSessionState.dataOpt = values.get(0).getAsInteger("data_opt");
                    }
                    break;
            }
        }
    };

    /**
     * Fills bkApplicationID and bkApplicationOwnerID from preferences when the Bundle lacks them,
     * defaulting to "". This changes the caller's Bundle. When online, it reinitialises QuadaVan
     * with that Bundle. On success, it fills rows that were stored without an appuid, resets the
     * upload state and pushes unsynced rows. An authentication error is only logged and leaves
     * appUidWasEmpty set.
     */
    private void initialiseAndSync(Bundle values) {
        if (!values.containsKey("bkApplicationID")) {
            values.putString("bkApplicationID",
                    PreferenceHelper.getInstance(context).getString
                            ("bkApplicationID", ""));
        }
        if (!values.containsKey("bkApplicationOwnerID")) {
            values.putString("bkApplicationOwnerID",
                    PreferenceHelper.getInstance(context).getString
                            ("bkApplicationOwnerID",
                                    ""));
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            QuadaVan.initialiseQuadaVan(context, values, new BKAuthCallback() {

                @Override
                public void onAuthenticationError(String errorMessage) {
                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan " + errorMessage);
                }

                @Override
                public void onAuthenticationSuccess() {
                    if (appUidWasEmpty) {
                        BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                        dbOperations.updateEmptyAppUid(56565656, AppSessionState.getInstance().appUid, dbResultListener);
                        appUidWasEmpty = false;
                    }
                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan success");
                    UserInfoRequests.resetUploadState();
                    fetchUpdatedValues();
                }
            });
        } else {
            // Offline, the empty-appuid fix and the unsynced fetch still run. The upload in
            // uploadUserInfoJson then finds no network and only logs it.
            if (appUidWasEmpty) {
                BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                dbOperations.updateEmptyAppUid(56565656, AppSessionState.getInstance().appUid, dbResultListener);
                appUidWasEmpty = false;
            }
            fetchUpdatedValues();
        }
    }
}
