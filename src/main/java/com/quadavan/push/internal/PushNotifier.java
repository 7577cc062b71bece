/*
 * Builds and posts Android notifications from a push payload Bundle, either as a plain text
 * notification or as an enhanced one driven by downloaded assets. downloadAndShow picks the path:
 * with no activity name and no URL it posts a plain notification. Otherwise it reuses or downloads
 * a zip, extracts it under the app's base folder, and calls loadNotificationData. That method
 * reads the "Unit" object from json.txt and dispatches on layoutType to an icon notification, a
 * big-image or banner RemoteViews layout via showCustomNotification, or an animated one via
 * AnimatedNotifier. activityDirPath must be set before loadNotificationData or setActionButton
 * runs, and every file read from it is checked with isInsideDirectory.
 */
package com.quadavan.push.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quadavan.R;
import com.quadavan.core.log.CoreLogger;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.push.PushResourceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {

    /**
     * Static and shared by all instances; each show method reassigns it from the context right
     * before it calls notify.
     */
    public static NotificationManager notificationManager;
    /**
     * Per instance, so pushes downloading at the same time each read their own folder.
     */
    private String activityDirPath = "";
    /**
     * The push payload; the show methods read its "bk", "sound", "bk_mdata", "title" and "badge"
     * entries.
     */
    private final Bundle bundle;
    public Context context = null;
    /**
     * Message text from the "alert" key; stays empty when the key is absent.
     */
    private String contentText = "";
    /**
     * Defaults to an empty JSON object. It is forwarded on the main tap intents, while gallery
     * button intents get an empty string instead.
     */
    private String appData = "{}";

    /**
     * Only copies the alert text and app data out of the bundle; a null bundle leaves both at
     * their defaults.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PushNotifier(Context context, Bundle data) {
        bundle = data;
        this.context = context;
        if (bundle != null) {
            if (bundle.containsKey("alert")) {
                contentText = bundle.getString("alert");
            }
            if (bundle.containsKey("appData")) {
                appData = bundle.getString("appData");
            }
        }
    }

    /**
     * @param bundle bundle to fetch the icon color
     * @param notificationBuilder notification builder to apply to the settings
     */
    private static void applyColorCompat(Bundle bundle, NotificationCompat.Builder notificationBuilder) {
        // Integer.MIN_VALUE is the "no color configured" value, in which case the builder keeps
        // its default color.
        int color = PushResourceConfig.instance.getColor(bundle);
        if (color != Integer.MIN_VALUE) {
            notificationBuilder.setColor(color);
        }
    }
    /**
     * Applies the smallIconId to the builder.
     *
     * @param bundle  bundle to fetch the icon id
     * @param context Application context.
     * @param notificationBuilder notification builder to apply to the settings
     */
    private static void applySmallIconCompat(Bundle bundle, Context context, NotificationCompat.Builder notificationBuilder) {
        // Integer.MIN_VALUE means no icon is configured, so the app's own icon is used instead.
        int smallIconId = PushResourceConfig.instance.getSmallIcon(bundle);
        if (smallIconId == Integer.MIN_VALUE) {
            notificationBuilder.setSmallIcon(PushUtils.getAppIcon(context));
        } else {
            notificationBuilder.setSmallIcon(smallIconId);
        }
    }

    /**
     * Example: both arguments empty posts a plain notification at once. An empty activityName with
     * a URL resolves to the base folder itself, which passes the containment check and already
     * exists, so json.txt is read from the base folder and nothing is downloaded.
     */
    public void downloadAndShow(final String activityName, final String imageURL) {
        if (activityName.isEmpty() && imageURL.isEmpty()) {
            this.showNotification(bundle, context, null, null);
        } else {
            String fileDirectory = InboxFileUtils.getBaseDirectory(context) + File.separator + "bkEnhancedPush";
            File fileDirpath = new File(fileDirectory);
            if (!fileDirpath.exists()) {
                // Only the mkdirs result is logged; the method goes on whether or not the folder
                // could be created.
                CoreLogger.debug("file directory status:::" + fileDirpath.mkdirs());
            }
            String activityPath = fileDirectory + File.separator + activityName;
            // Names such as "../x" resolve outside the base folder; those fall back to a plain
            // notification instead of touching that path.
            if (!isInsideDirectory(new File(activityPath), fileDirectory)) {
                CoreLogger.debug("invalid activity name:" + activityName);
                this.showNotification(bundle, context, null, null);
                return;
            }
            // Must be set before the download or the load, because loadNotificationData and
            // setActionButton build every file path from this field.
            activityDirPath = activityPath;
            CoreLogger.debug("activityDirpath:" + activityDirPath);

            // The archive is saved next to the activity folder but extracted into the base folder.
            // Its entries therefore have to sit under a top-level folder named after the activity
            // for json.txt to be found.
            String filePath = activityDirPath + ".zip";

            // Create new download Task
            File activityDirFile  = new File(activityDirPath);
            // An already extracted folder is treated as a cache hit and loaded without downloading
            // again.
            if (activityDirFile.exists() && activityDirFile.isDirectory()) {
                loadNotificationData(activityName);
            }
            else {
            // onExtracted runs only after a successful unzip. onFailed is empty, so a failed
            // download posts no notification.
            ZipDownloadTask zip = new ZipDownloadTask(imageURL, filePath, fileDirectory, activityName, "json.txt") {
                @Override
                public void onExtracted() {
                    CoreLogger.debug(" zip extracted");
                    loadNotificationData(activityName);

                }

                @Override
                public void onFailed() {

                }
            };
            // Runs the download on its own thread named after the activity, so the caller returns
            // immediately.
            new Thread(zip, activityName).start();
            }

        }
    }


    /**
     * Posts a standard notification. A null largeIcon uses the app icon as the large icon, and
     * activityName is forwarded as "actIdDirName".
     */
    public void showNotification(Bundle b, Context context, Bitmap largeIcon, String activityName) {
        // The application context is used throughout, so the notification does not hold on to a
        // shorter-lived context.
        Context applicationContext = context.getApplicationContext();
        CoreLogger.debug("entered notify");
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent shownIntent;
        // A fresh id per post keeps notifications from replacing each other; the same id goes into
        // the tap intent and the delete intent.
        int notifId = PushUtils.nextNotificationId();

        shownIntent = new Intent(applicationContext, EnhancedPushListener.class);
        String encodedBundle = b.getString("bk");
        String sound = b.getString("sound");
        shownIntent.putExtra("appData", appData);
        shownIntent.putExtra("action", "");
        shownIntent.putExtra("bundle", encodedBundle);
        shownIntent.putExtra("notifId", notifId);
        shownIntent.putExtra("actIdDirName", activityName);
        shownIntent.putExtra("bkMetadata", b.getString("bk_mdata"));


        // Intents that differ only in extras count as the same PendingIntent under one request
        // code. A new request code per post keeps FLAG_UPDATE_CURRENT from overwriting the extras
        // of an earlier notification.
        PendingIntent pendingShownIntent = PendingIntent.getBroadcast(applicationContext, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bk_largeIcon;
        // A null largeIcon falls back to the decoded app icon, which is the case for plain pushes.
        if (largeIcon == null) {
            bk_largeIcon = BitmapFactory.decodeResource(applicationContext.getResources(), PushUtils.getAppIcon(applicationContext));
        } else {
            bk_largeIcon = largeIcon;
        }

        Notification notification;
        Notification.Builder notificationBuilder = new Notification.Builder(applicationContext)
                .setLargeIcon(bk_largeIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingShownIntent)
                .setContentTitle(PushUtils.getTitle(b, applicationContext))
                .setContentText(contentText)
                .setSound(getSoundUri(sound, applicationContext))
                .setDeleteIntent(PushUtils.getDeleteIntent("", notifId, applicationContext))
                .setOngoing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            // BigTextStyle lets the full alert text show when the notification is expanded.
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(contentText));
            applyColor(b, notificationBuilder);
        }

        applySmallIcon(b, applicationContext, notificationBuilder);
        // Applied after all other settings, just before build, so it sees the fully configured
        // builder.
        NotificationBuilderHelper.apply(applicationContext, notificationBuilder);

        // Below API 16 the older getNotification call builds the same object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            //noinspection deprecation
            notification = notificationBuilder.getNotification();
        }

        if (b.containsKey("badge")) {
            // A non-numeric "badge" value throws NumberFormatException out of this method, and the
            // notification is never posted.
            notification.number = Integer.parseInt(b.getString("badge"));
        }
        notificationManager.notify(notifId, notification);
        CoreLogger.debug("prepare simple Notification notify " + notifId + applicationContext.getPackageName());
    }


    /**
     * @param b    bundle to fetch the icon color
     * @param notificationBuilder notification builder to apply to the settings
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void applyColor(Bundle b, Notification.Builder notificationBuilder) {
        // Same MIN_VALUE rule as applyColorCompat, but for the platform builder used on API 21 and
        // up.
        int color = PushResourceConfig.instance.getColor(b);
        if (color != Integer.MIN_VALUE) {
            notificationBuilder.setColor(color);
        }
    }

    /**
     * Applies the smallIconId to the builder.
     *
     * @param b  bundle to fetch the small icon id
     * @param context Application context.
     * @param notificationBuilder notification builder to apply to the settings
     */
    private static void applySmallIcon(Bundle b, Context context, Notification.Builder notificationBuilder) {
        // Same fallback as applySmallIconCompat, for the platform builder.
        int smallIconId = PushResourceConfig.instance.getSmallIcon(b);
        if (smallIconId == Integer.MIN_VALUE) {
            notificationBuilder.setSmallIcon(PushUtils.getAppIcon(context));
        } else {
            notificationBuilder.setSmallIcon(smallIconId);
        }
    }

    @SuppressLint("NewApi")
    public void showCustomNotification(JSONObject Unit, RemoteViews views, String layoutype, String activityName) {
        Intent shownIntent = new Intent(context, EnhancedPushListener.class);
        int notifId = PushUtils.nextNotificationId();

        String encodedBundle = this.bundle.getString("bk");
        String sound = this.bundle.getString("sound");
        shownIntent.putExtra("appData", appData);
        shownIntent.putExtra("action", "");
        shownIntent.putExtra("bundle", encodedBundle);
        shownIntent.putExtra("notifId", notifId);
        shownIntent.putExtra("actIdDirName", activityName);
        shownIntent.putExtra("bkMetadata", this.bundle.getString("bk_mdata"));

        PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        @SuppressWarnings("deprecation") Bitmap bk_largeIcon = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));

        Notification notification;
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(PushUtils.getAppIcon(context), 3)
                .setLargeIcon(bk_largeIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingShownIntent)
                .setContentTitle(PushUtils.getTitle(this.bundle, context))
                .setContentText(contentText)
                .setSound(getSoundUri(sound, context))
                .setDeleteIntent(PushUtils.getDeleteIntent("", notifId, context))
                .setOngoing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            applyColor(this.bundle, notificationBuilder);
        }

        applySmallIcon(this.bundle, context, notificationBuilder);
        NotificationBuilderHelper.apply(context, notificationBuilder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }

        if (layoutype.equals("big-image")) {
            // Expanded views need API 16, so older devices only log a warning and post nothing for
            // this layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = views;
                showGalleryNotification(Unit, notifId, notification, views, activityName);
            } else {
                CoreLogger.warn("BigContentView only supports API Level>= 16");
            }
        } else if (layoutype.equals("banner")) {
            notification.contentView = views;
            showBannerNotification(notifId, notification, views, activityName);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showGalleryNotification(JSONObject Unit, int notifId, Notification notification, RemoteViews views, String activityName) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent shownIntent;

        @SuppressWarnings("deprecation") Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));

        views.setTextViewText(R.id.push_title_text, PushUtils.getTitle(bundle, context));
        views.setTextViewText(R.id.push_msg_text, contentText);
        views.setImageViewBitmap(R.id.app_icon_image, appIcon);

        int buttonIndex;
        String encodedBundle = bundle.getString("bk");
        List<String> actionList = new ArrayList<>();
        List<String> buttonList = new ArrayList<>();
        // Buttons are added in order, so a JSONException on a later entry keeps the buttons
        // already read and drops the rest.
        try {
            JSONArray jsonArray = Unit.getJSONArray("actionButtons");
            for (buttonIndex = 0; buttonIndex < jsonArray.length(); buttonIndex++) {
                JSONObject Button = jsonArray.getJSONObject(buttonIndex);
                String buttonName = Button.getString("buttonName");
                String buttonAction = Button.getString("Action");
                String imageName = Button.getString("imageName");
                String buttonId = Button.getString("btnId");
                setActionButton(buttonName, buttonIndex, views, imageName);
                actionList.add(buttonAction);
                buttonList.add(buttonId);
                CoreLogger.debug("buttonName:" + buttonName + "  buttonAction" + buttonAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Index i of actionList and buttonList come from the same JSON entry, and each button gets
        // its own request code so the four intents stay distinct.
        if (actionList.size() > 0) {
            shownIntent = new Intent(context, EnhancedPushListener.class);
            shownIntent.putExtra("action", actionList.get(0));
            shownIntent.putExtra("buttonId", buttonList.get(0));
            CoreLogger.debug("buttonactionvalue:::::" + actionList.get(0));
            shownIntent.putExtra("bundle", encodedBundle);
            shownIntent.putExtra("appData", "");
            shownIntent.putExtra("notifId", notifId);
            shownIntent.putExtra("actIdDirName", activityName);
            shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

            PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button1_layout, pendingShownIntent);

        }
        if (actionList.size() > 1) {
            shownIntent = new Intent(context, EnhancedPushListener.class);
            shownIntent.putExtra("action", actionList.get(1));
            shownIntent.putExtra("buttonId", buttonList.get(1));
            shownIntent.putExtra("appData", "");
            shownIntent.putExtra("bundle", encodedBundle);
            shownIntent.putExtra("notifId", notifId);
            shownIntent.putExtra("actIdDirName", activityName);
            shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

            PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button2_layout, pendingShownIntent);
        }

        if (actionList.size() > 2) {
            shownIntent = new Intent(context, EnhancedPushListener.class);
            shownIntent.putExtra("action", actionList.get(2));
            shownIntent.putExtra("buttonId", buttonList.get(2));
            shownIntent.putExtra("bundle", encodedBundle);
            shownIntent.putExtra("appData", "");
            shownIntent.putExtra("notifId", notifId);
            shownIntent.putExtra("actIdDirName", activityName);
            shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

            PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button3_layout, pendingShownIntent);
        }

        if (actionList.size() > 3) {
            shownIntent = new Intent(context, EnhancedPushListener.class);
            shownIntent.putExtra("action", actionList.get(3));
            shownIntent.putExtra("buttonId", buttonList.get(3));
            shownIntent.putExtra("bundle", encodedBundle);
            shownIntent.putExtra("appData", "");
            shownIntent.putExtra("notifId", notifId);
            shownIntent.putExtra("actIdDirName", activityName);
            shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

            PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button4_layout, pendingShownIntent);
        }

        // Tapping the picture or the body sends the plain tap intent with no action, like a
        // standard notification tap.
        shownIntent = new Intent(context, EnhancedPushListener.class);
        shownIntent.putExtra("notifId", notifId);
        shownIntent.putExtra("bundle", encodedBundle);
        shownIntent.putExtra("appData", appData);
        shownIntent.putExtra("action", "");
        shownIntent.putExtra("actIdDirName", activityName);
        shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

        PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.push_image, pendingShownIntent);
        views.setOnClickPendingIntent(R.id.main_push_layout, pendingShownIntent);
        // The notification object already references views, so the click intents set above are
        // part of what gets posted.
        notificationManager.notify(notifId, notification);

        CoreLogger.debug("prepare Gallery Notification notify ");


    }


    /**
     * The banner only wires a tap on the image; views were already set as the notification's main
     * content by the caller.
     */
    private void showBannerNotification(int notifId, Notification notification, RemoteViews remoteView, String activityName) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent shownIntent;

        shownIntent = new Intent(context, EnhancedPushListener.class);
        String encodedBundle = bundle.getString("bk");
        shownIntent.putExtra("notifId", notifId);
        shownIntent.putExtra("bundle", encodedBundle);
        shownIntent.putExtra("appData", appData);
        shownIntent.putExtra("action", "");
        shownIntent.putExtra("actIdDirName", activityName);
        shownIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

        PendingIntent pendingShownIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), shownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.push_image, pendingShownIntent);
        notificationManager.notify(notifId, notification);

        CoreLogger.debug("prepareBannerNotification notify ");
    }


    /**
     * The icon file is resolved inside the activity folder and decoded only if it exists there.
     * Indexes 0 to 3 map to button1 to button4, and any other index is ignored. If the image
     * cannot be decoded, the layout's own image is kept but the label is still set.
     */
    private void setActionButton(String buttonName, int buttonIndex, RemoteViews views, String imageName) {
        File file = new File(activityDirPath + File.separator + imageName);
        Bitmap image = null;
        if (file.exists() && isInsideDirectory(file, activityDirPath)) {
            image = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        switch (buttonIndex) {
            case 0:
                views.setViewVisibility(R.id.button1_layout, View.VISIBLE);
                if (image != null) {
                    views.setImageViewBitmap(R.id.button1, image);
                }
                views.setTextViewText(R.id.button1_text, buttonName);
                break;
            case 1:
                views.setViewVisibility(R.id.button2_layout, View.VISIBLE);
                if (image != null) {
                    views.setImageViewBitmap(R.id.button2, image);
                }
                views.setTextViewText(R.id.button2_text, buttonName);
                break;
            case 2:
                views.setViewVisibility(R.id.button3_layout, View.VISIBLE);
                if (image != null) {
                    views.setImageViewBitmap(R.id.button3, image);
                }
                views.setTextViewText(R.id.button3_text, buttonName);
                break;
            case 3:
                views.setViewVisibility(R.id.button4_layout, View.VISIBLE);
                if (image != null) {
                    views.setImageViewBitmap(R.id.button4, image);
                }
                views.setTextViewText(R.id.button4_text, buttonName);
                break;
            default:
                break;
        }

    }

    /**
     * layoutType starts empty, so a missing json.txt or a parse failure posts nothing, since no
     * branch below matches "". Fields are read in order, so a missing imageName leaves layoutType
     * set but imageName empty and Buttons null.
     */
    private void loadNotificationData(String activityName) {
        String jsonPath = activityDirPath + File.separator + "json.txt";
        String imageName = "";
        JSONObject Unit = null;
        JSONArray Buttons = null;
        String layoutType = "";
        File jsonFile = new File(jsonPath);
        CoreLogger.debug("notification data:::" + activityDirPath + ":" + jsonPath + ":" + jsonFile.exists());
        if (jsonFile.exists()) {
            try {
                JSONObject jsonObject = JsonUtils.parseJson(StreamUtils.readStream(new FileInputStream(jsonFile)));
                if (jsonObject != null) {
                    CoreLogger.debug("notification data:::" + jsonObject);
                    Unit = jsonObject.getJSONObject("Unit");
                    if (Unit != null) {
                        CoreLogger.debug("notification unit data:::" + Unit);
                        layoutType = Unit.getString("layoutType");
                        imageName = Unit.getString("imageName");
                        Buttons = Unit.getJSONArray("actionButtons");
                    }
                }
            } catch (FileNotFoundException | JSONException e) {
                CoreLogger.error("Exception::", e);
            }
        }

        // An icon layout posts only when the image exists inside the folder and decodes; otherwise
        // nothing is shown.
        if (layoutType.equals("icon")) {
            File file = new File(activityDirPath + File.separator + imageName);
            if (file.exists() && isInsideDirectory(file, activityDirPath)) {
                Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (image != null) {
                    this.showNotification(bundle, context, image, activityName);
                }
            }
        }
        RemoteViews views = null;
        if (layoutType.equals("big-image")) {
            // The layout is chosen by button count. Zero or more than four buttons fall to the
            // default. Example: five buttons give big_image_new_1 with one_button_layout hidden.
            int buttonCount = Buttons != null ? Buttons.length() : 0;
            switch (buttonCount) {
                case 1:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    break;
                case 2:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_image_new_2);
                    break;
                case 3:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_image_new_3);
                    break;
                case 4:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_image_new_4);
                    break;
                default:
                    views = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    views.setViewVisibility(R.id.one_button_layout, View.GONE);
                    break;
            }
        } else if (layoutType.equals("banner")) {
            views = new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);
        }

        // Failure to load the picture is logged and swallowed; the custom notification is still
        // posted without it.
        if (layoutType.equals("banner") || layoutType.equals("big-image")) {
            try {
                File file = new File(activityDirPath + File.separator + imageName);
                if (file.exists() && isInsideDirectory(file, activityDirPath)) {
                    Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (image != null) {
                        if (views != null) {
                            views.setImageViewBitmap(R.id.push_image, image);
                        }
                        CoreLogger.debug("remote views set bitmap");
                    } else {
                        CoreLogger.debug("remote views set bitmap status::");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.showCustomNotification(Unit, views, layoutType, activityName);
        }

        if (layoutType.equals("animated-msg")) {
            // Assigns the shared manager here because AnimatedNotifier is given it when
            // constructed.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CoreLogger.debug("remote views animated");
            String gifPath = activityDirPath + File.separator + imageName;

            AnimatedNotifier animatedNotifier = new AnimatedNotifier(notificationManager) {


                @Override
                protected RemoteViews createRemoteViews() {
                    // Each call returns new banner views, which AnimatedNotifier then passes to
                    // buildNotification.
                    return new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);
                }

                @SuppressWarnings("deprecation")
                @Override
                protected Notification buildNotification(RemoteViews remoteViews, int notifId) {
                    Intent intent;
                    String title;
                    // A missing or empty title falls back to a fixed default title.
                    if (bundle.containsKey("title") && !TextUtils.isEmpty(bundle.getString("title"))) {
                        title = bundle.getString("title");
                    } else {
                        title = "QuadaVan";
                    }
                    String sound = bundle.getString("sound");
                    String encodedBundle = bundle.getString("bk");

                    // Push notification launcher
                    intent = new Intent(context, LauncherActivity.class);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    Intent notificationIntent = new Intent(context, AnimatedLayoutListener.class);
                    notificationIntent.putExtra("action", "");
                    notificationIntent.putExtra("bundle", encodedBundle);
                    notificationIntent.putExtra("appData", appData);
                    notificationIntent.putExtra("layoutType", "animated-msg");
                    // This receiver reads the id under "notificationId", not the "notifId" key
                    // used by EnhancedPushListener intents.
                    notificationIntent.putExtra("notificationId", notifId);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PushUtils.nextRequestCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.push_image, pendingIntent);

                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), PushUtils.getAppIcon(context));
                    PendingIntent pntLauncherIntent = PendingIntent.getActivity(context, PushUtils.nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder = builder.setAutoCancel(true)
                            .setLargeIcon(largeIcon)
                            .setContentIntent(pntLauncherIntent)
                            .setContentTitle(title)
                            .setContent(remoteViews)
                            .setContentText(contentText)
                            .setWhen(0)
                            .setSound(getSoundUri(sound, context))
                            .setDeleteIntent(PushUtils.getAnimatedDeleteIntent("gifDelete", notifId, context));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder = builder.setPriority(Notification.PRIORITY_HIGH);
                    }


                    //to set the color for the notification icon background with the lollipop devices
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        applyColorCompat(bundle, builder);
                    }

                    applySmallIconCompat(bundle, context, builder);

                    NotificationBuilderHelper.apply(context, builder);
                    return builder.build();
                }
            };
            try {
                // The GIF is shown only if its path resolves inside the activity folder; otherwise
                // nothing is posted.
                if (isInsideDirectory(new File(gifPath), activityDirPath)) {
                    animatedNotifier.show(gifPath, R.id.push_image);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * A FileDownloader that registers itself as its own listener. After a completed download it
     * unzips the file into extractDir, deletes the zip and calls onExtracted. Download errors call
     * onFailed. An IOException during unzip is only printed, and onExtracted is not called.
     */
    private abstract static class ZipDownloadTask extends FileDownloader implements FileDownloader.DownloadListener {

        private final String extractDir;

        public ZipDownloadTask(String url, String destFile, String fileDirectory, String activityID, String jsonFileName) {
            super(url, destFile);
            this.extractDir = fileDirectory;
            // Without this registration none of the callbacks below would run.
            setDownloadListener(this);
        }

        @Override
        public void onDownloadStarted(String url, boolean resume) {
            CoreLogger.debug("onDownloadStarted");
        }

        @Override
        public void onDownloadProgress(String url, int downloaded, int total) {
            CoreLogger.debug("onDownloadProgress: " + "downloaded=" + downloaded + " contentLen=" + total);
        }

        @Override
        public void onDownloadCompleted(String url, String destFile) {
            CoreLogger.debug("onDownloadCompleted");
            try {
                ZipUtils.unzip(new ZipInputStream(new FileInputStream(destFile)), extractDir);
                // The delete result is ignored; the archive is only needed until it has been
                // extracted.
                new File(destFile).delete();
                onExtracted();
            } catch (IOException e) {
                e.printStackTrace();
            }
            CoreLogger.debug("ZipDownloaderTask completed");
        }

        @Override
        public void onError(Exception ex) {
            CoreLogger.debug("onDownload onError =" + ex.getLocalizedMessage());
            onFailed();
        }

        public abstract void onExtracted();

        public abstract void onFailed();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Example: with
     * base "/d/push", "/d/push/a/../../x" becomes "/d/x" and returns false.
     */
    private static boolean isInsideDirectory(File file, String baseDir) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so a sibling like "/d/pushOther" does not pass for base
            // "/d/push". The equals case accepts the base folder itself.
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * With no sound key this returns null, so the builder gets no sound URI. A name missing from
     * res/raw (id 0) gives the default notification sound. A name that is found gives an
     * android.resource URI built from the package and resource id.
     */
    private Uri getSoundUri(String sound, Context context) {
        Uri soundUri = null;
        if (sound != null) {
            int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            CoreLogger.debug("Sound file" + sound + " Uri:" + soundUri);
            if (soundId == 0) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId);
            }
        }
        return soundUri;
    }
}
