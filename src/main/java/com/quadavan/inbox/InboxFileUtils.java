/*
 * Computes the SDK's folder layout under the app's private files directory and derives activity
 * folder names from zip names or activity JSON. The path helpers are static. The instance, kept
 * per application context, only appends keys to saved_keys.txt, and save is synchronized on it so
 * that lines from concurrent calls don't interleave.
 */
package com.quadavan.inbox;

import android.content.Context;

import com.quadavan.core.log.CoreLogger;
import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Where the SDK keeps its files: downloaded activities, rich pushes and saved keys. */
public class InboxFileUtils {
    private static InboxFileUtils instance;
    private final Context context;

    private InboxFileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InboxFileUtils getInstance(Context context) {
        // A different application context replaces the singleton; comparing application contexts
        // lets any Activity of the same app reuse it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InboxFileUtils(context);
        }
        return instance;
    }

    /** The SDK's root folder, inside the app's private files. */
    public static String getBaseDirectory(Context context) {
        return new File(context.getFilesDir(), "quadavan").getAbsolutePath();
    }

    /** The folder where activity zips unpack, one folder per zip; badges unpack there too. */
    public static String getBadgesDirPath(Context context) {
        // For example files/quadavan/activities under the app's files directory.
        return getBaseDirectory(context) + File.separator + "activities";
    }

    public static String getActivityDirPath(Context context, String folder) {
        return getBadgesDirPath(context) + File.separator + folder;
    }

    /** The folder name for a zip's file name or URL: its last path part without the extension. */
    public static String getFolderName(String filename) {
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole string.
        String name = filename.substring(filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name starting with a dot whole; "a/b/promo.v2.zip" gives "promo.v2".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The folder name of an activity from its data JSON (or the record holding it under "data"):
     * from its "filename", else the last part of its "actDirPath". Text that is no JSON is taken
     * as the file name.
     */
    public static String getFileName(String activityData) {
        JSONObject data = JsonUtils.parseJson(activityData);
        if (data == null) {
            return getFolderName(activityData);
        }
        // A record wrapping the activity under "data" is unwrapped one level.
        if (data.optJSONObject("data") != null) {
            data = data.optJSONObject("data");
        }
        String filename = data.optString("filename");
        // optString gives an empty string for a missing filename, which sends the lookup to the
        // last segment of actDirPath, so "/x/activities/promo" gives "promo".
        return filename.isEmpty() ? new File(data.optString("actDirPath")).getName() : getFolderName(filename);
    }

    /** Appends key as a line to saved_keys.txt in the base folder (rewards kept for delivery). */
    public synchronized void save(String key) {
        File file = new File(getBaseDirectory(context), "saved_keys.txt");
        file.getParentFile().mkdirs();
        // Append mode adds to the end of the file; the fixed UTF-8 encoding makes keys read back
        // the same whatever the device's default charset.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(key + "\n");
        } catch (IOException e) {
            CoreLogger.error("save failed", e);
        }
    }
}
