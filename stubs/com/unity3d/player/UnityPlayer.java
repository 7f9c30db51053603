// Stand-in for Unity's com.unity3d.player.UnityPlayer: the Unity engine is not here. It holds the
// current activity, prints what the SDK sends to the game, and has the public no-argument
// lifecycle methods that A11MediationUnityBridge.callUnityLifecycle2 may name.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

public class UnityPlayer {
    public static Activity currentActivity;

    private final Context context;

    public UnityPlayer(Context context) {
        this.context = context;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    public void pause() {
        System.out.println("UnityPlayer.pause in " + context.getClass().getSimpleName());
    }

    public void resume() {
        System.out.println("UnityPlayer.resume in " + context.getClass().getSimpleName());
    }
}
