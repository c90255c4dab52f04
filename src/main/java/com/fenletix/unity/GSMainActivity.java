package com.fenletix.unity;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity player activity.
 */
public class GSMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
