// Stand-in for Unity's player (the game engine hosts the real one): keeps the messages it was sent.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {gameObject, method, message}, in the order they were sent. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    /**
     * Only records the call; Unity would invoke the named GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }
}
