/*
 * Unity player activity that forwards each lifecycle, result, permission, configuration, back-key
 * and touch event to the FENLETIX singleton. Almost every override calls super first and then
 * notifies the SDK, so plugins see the activity in its new state.
 */
package com.fenletix.unity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.gs.sdk.FENLETIX;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity player activity. It hands every lifecycle event to FENLETIX, which passes
 * them on to the SDK's plugins.
 */
public class GSMainActivity extends UnityPlayerActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs once the base context is attached, before onCreate.
        FENLETIX.getInstance().attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Unity player is already set up by super.onCreate when the SDK hears about the
        // creation.
        FENLETIX.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FENLETIX.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FENLETIX.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FENLETIX.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FENLETIX.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FENLETIX.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FENLETIX.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FENLETIX.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any request code are forwarded; the plugins decide which ones are theirs.
        FENLETIX.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded under the SDK's method name onRequestPermissionResult, with the arrays passed
        // through unchanged.
        FENLETIX.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FENLETIX.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Unlike the other hooks, the SDK is told before super runs, because the default back
        // handling may finish the activity.
        FENLETIX.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK only observes the touch; its answer is ignored, so it cannot consume the event.
        FENLETIX.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
