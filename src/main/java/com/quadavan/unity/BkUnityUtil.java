/*
 * Packs a push action into a JSON string and delivers it through UnitySendMessage to a fixed
 * object and method of the running Unity scene.
 */
package com.quadavan.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Bridge to the Unity game that hosts the SDK. */
public final class BkUnityUtil {
    /** The game object and method in the Unity scene that receive push actions. */
    public static final String GAME_OBJECT = "BKManager";
    public static final String PUSH_ACTION_METHOD = "OnBkPushAction";

    private BkUnityUtil() {
    }

    /** Sends {"actionData": ..., "appData": ...} to the game. */
    public static void notifyBkPushAction(String actionData, String appData) {
        Map<String, String> message = new HashMap<>();
        message.put("actionData", actionData);
        message.put("appData", appData);
        // UnitySendMessage carries a single string, which is why both values go into one JSON
        // object; the names above must match the object and method in the scene.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, PUSH_ACTION_METHOD, new JSONObject(message).toString());
    }
}
