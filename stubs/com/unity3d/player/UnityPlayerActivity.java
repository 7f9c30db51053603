// Stand-in for Unity's UnityPlayerActivity: the activity that hosts the game, holding its player in
// the field mUnityPlayer that A11MediationUnityBridge.callUnityLifecycle2 looks up.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        UnityPlayer.currentActivity = this;
    }
}
