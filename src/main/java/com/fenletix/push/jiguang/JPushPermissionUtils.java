/*
 * Asks the given activity for POST_NOTIFICATIONS on API 33 and above, only when it is not yet
 * granted.
 */
package com.fenletix.push.jiguang;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the notification permission (API 33+) once JPush is set up. The answer is not read.
 */
public class JPushPermissionUtils {

    private static final int REQUEST_CODE_NOTIFICATION = 3340;

    public static void checkPermissionOrRequest(Activity activity) {
        // Below API 33 notifications need no runtime permission, so nothing is requested.
        if (activity == null || Build.VERSION.SDK_INT < 33) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The system dialog appears asynchronously, and its result goes to the activity's
            // onRequestPermissionsResult with this request code.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
        }
    }
}
