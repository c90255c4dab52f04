// Stand-in for Unity's player activity (outside code, not served): shows an empty player view in
// place of the engine and makes itself the player's current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // Empty view here; Unity's activity starts the engine.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
