/*
 * Turns Android runtime-permission requests into SDK listener results. requestPermissions records
 * the request code and asks the activity, and the callback that init registers matches the answer
 * against that code and passes it to report. report builds the JSON and picks success or failure.
 * On API 23 and up, init must run before a request, or the answer never reaches report. Below API
 * 23 the answer is produced at once, with no callback.
 */
package com.gs.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;

/**
 * Runtime permissions: asks through the activity and reports the answer as (31, "method_permission")
 * when all were granted, else (32, "method_permission"), with
 * {"requestCode":..,"permissions":[{"permission_name":..,"granted":..}]}.
 */
public class GSPermission {
    private static GSPermission instance;
    /**
     * Code of the one request still awaiting an answer, or -1 when none. A second request before
     * the first is answered overwrites it, so the first answer is then ignored.
     */
    private int pendingRequestCode = -1;

    private final ActivityCallbackAdapter resultCallback = new ActivityCallbackAdapter() {
        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers for other codes are dropped. Resetting to -1 first means a repeated callback
            // for the same code reports only once.
            if (requestCode == pendingRequestCode) {
                pendingRequestCode = -1;
                report(requestCode, permissions, grantResults);
            }
        }
    };

    public static GSPermission getInstance() {
        if (instance == null) {
            instance = new GSPermission();
        }
        return instance;
    }

    public void init() {
        FENLETIX.getInstance().setActivityCallback(resultCallback);
    }

    public void openSettingPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Below API 23 permissions are granted at install, so the answer is given at once.
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Java zero-fills the array and PERMISSION_GRANTED is 0, so every permission is
            // reported as granted.
            int[] granted = new int[permissions.length];
            report(requestCode, permissions, granted);
            return;
        }
        pendingRequestCode = requestCode;
        activity.requestPermissions(permissions, requestCode);
    }

    private void report(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request is answered with empty arrays: nothing granted.
        boolean allGranted = permissions.length > 0;
        JSONArray list = new JSONArray();
        for (int i = 0; i < permissions.length; i++) {
            // A missing result counts as denied. For example, two permissions with one result make
            // the second false and the whole report a failure.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            allGranted &= granted;
            JSONObject item = new JSONObject(true);
            item.put("permission_name", permissions[i]);
            item.put("granted", granted);
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("requestCode", requestCode);
        result.put("permissions", list);
        if (allGranted) {
            FENLETIX.getInstance().onSuccessListenerResult(31, "method_permission", result.toJSONString());
        } else {
            FENLETIX.getInstance().onFailListenerResult(32, "method_permission", result.toJSONString());
        }
    }
}
