/*
 * Login view contract adding privacy dialogs, activity results and real-name page display.
 */
package com.fenletix.supremesdk.listener;

import android.content.Intent;

public interface BaseLoginView extends BaseView {
    void showDialogPrivacyContent(String title, String content);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void showRealNamePage();
}
