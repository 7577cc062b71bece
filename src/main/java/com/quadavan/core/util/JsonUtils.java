/*
 * Wraps JSONObject parsing so callers test for null instead of catching JSONException.
 */
package com.quadavan.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The JSON object in text, or null when text is null or not a JSON object. */
    public static JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            // JSON array text throws here too and so yields null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
