// Stand-in for Unity's UnityPlayer (the host engine is not rebuilt): it holds the activity Unity
// runs in and logs each message the plug-ins send to a game object, under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Unlike Unity, no game object receives the message; it is only logged.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
