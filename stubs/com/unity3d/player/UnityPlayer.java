/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not here).
 * It holds the current activity and records each message the plugins send to Unity, in order,
 * so that a run or a test can read what the game would have received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            // Only recorded; Unity delivers it to the named game object.
            messages.add(new String[] { gameObject, method, message });
        }
    }

    /** Messages sent so far, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<String[]>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
