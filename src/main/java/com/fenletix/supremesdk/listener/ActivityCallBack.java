/*
 * Contract for an SDK page's presenter: the six lifecycle steps, plus activity results with
 * request code, result code and intent.
 */
package com.fenletix.supremesdk.listener;

import android.content.Intent;

/**
 * Lifecycle calls the SDK pages hand on to their presenters.
 */
public interface ActivityCallBack {
    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
