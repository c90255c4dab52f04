/*
 * Mirrors the Activity lifecycle, input, result and permission callbacks, so an implementation
 * receives each one under the same name and arguments it has on an Activity.
 */
package com.gs.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

/**
 * Activity events that FENLETIX fans out to plugins.
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void dispatchTouchEvent(MotionEvent ev);

    void attachBaseContext(Context newBase);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Follows the Android convention: permissions and grantResults correspond index by index.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
