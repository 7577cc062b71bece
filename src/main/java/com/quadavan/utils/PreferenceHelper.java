/*
 * A thin wrapper over one SharedPreferences file; getInstance gives a new wrapper each call, and
 * every write goes through its own editor.
 */
package com.quadavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** The SDK's settings kept in the app's SharedPreferences file "bk_preferences". */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("bk_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Cheap to repeat, as the platform hands back the same SharedPreferences object for a
        // given file name.
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        preferences.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
