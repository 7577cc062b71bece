/*
 * Static helpers for user data: a format check for phone numbers and a copy of map entries into a
 * JSONObject.
 */
package com.quadavan.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class UserInfoUtils {
    private UserInfoUtils() {
    }

    /** 7 to 15 digits, optionally after a "+"; null is not valid. */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{7,15}");
    }

    /**
     * Overwrites any keys json already has. The first put that fails throws, and the entries
     * copied before it stay in json.
     */
    public static void copyMapToJson(HashMap<String, Object> map, JSONObject json) throws JSONException {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }
}
