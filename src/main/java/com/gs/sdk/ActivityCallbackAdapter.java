/*
 * Implementation of IActivityCallback whose every hook has an empty body: lifecycle, activity
 * result, permission, touch and configuration. Subclasses override only the events they handle and
 * silently ignore the rest.
 */
package com.gs.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.gs.sdk.base.IActivityCallback;

/**
 * IActivityCallback with every event ignored; subclasses override what they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * Returns void, so an override can observe touch events but has no way to report them as
     * consumed.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    /**
     * Ignores the new base context, so a subclass that needs it must override this hook.
     */
    @Override
    public void attachBaseContext(Context newBase) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Receives the raw permission and result arrays; this adapter discards them.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
