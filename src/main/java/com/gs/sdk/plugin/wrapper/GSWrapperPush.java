/*
 * Exposes push and notification features. Permission and settings checks use Android APIs directly
 * and report through the FENLETIX success listener. Every scheduling or badge call is packed into
 * a JSON string of the form {"function": name, "params": {...}} and handed to
 * GSPush.scheduleNotification. Static helpers open the app details page or the general settings
 * page for systems older than API 26.
 */
package com.gs.sdk.plugin.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSPush;
import com.fenletix.core.util.log.GSLogger;

import java.util.Map;

import org.json.JSONObject;

/*
 *推厂接口
 */
public class GSWrapperPush {

    // 判断是否具备推厂功能
    public boolean hasNotification(){
        return GSPush.getInstance().hasNotification();
    }

    // 是否具有推送权限
    public void isNotificationEnabled(){
        JSONObject jsonObject = new JSONObject();
        try{
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, enabled is
            // reported without any check, so {"isEnable":1} is sent with code 80.
            if (Build.VERSION.SDK_INT >= 33) {
                boolean hasPermission = FENLETIX.getInstance().getContext().checkSelfPermission(
                        android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                jsonObject.put("isEnable", hasPermission ? 1 : 0);
                FENLETIX.getInstance().onSuccessListenerResult(80, "method_push", jsonObject.toString());
            }else{
                jsonObject.put("isEnable", 1);
                FENLETIX.getInstance().onSuccessListenerResult(80, "method_push", jsonObject.toString());
            }
        }catch (Exception e){
            // A failure here is only logged, and no result reaches the listener.
            GSLogger.d("GSWrapperPush", "获取是否具有推送权限失败："+e.getMessage());
        }
    }

    public void openNotificationSetting() {
        // From API 26 the app's own notification settings page opens, with the app uid put as the
        // channel extra. Earlier systems go through toPermissionSetting, whose Activity parameter
        // means the FENLETIX context is an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, FENLETIX.getInstance().getContext().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, FENLETIX.getInstance().getContext().getApplicationInfo().uid);
            FENLETIX.getInstance().getContext().startActivity(intent);
        }else{
            toPermissionSetting(FENLETIX.getInstance().getContext());
        }
    }

    public static void toPermissionSetting(Activity activity) {
        // On API 22 and below only the general settings screen is used. From 23 the app details
        // page is tried first, and a failure falls back to general settings.
        if (Build.VERSION.SDK_INT <= 22) {
            toSystemConfig(activity);
        } else {
            try {
                toApplicationInfo(activity);
            } catch (Exception e) {
                e.printStackTrace();
                toSystemConfig(activity);
            }
        }
    }

    public static void toApplicationInfo(Activity activity) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start in its own task, and the package: URI selects
        // this app's details page.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    public static void toSystemConfig(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            // Failure to open settings is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    public void registerApns(){
        try{
            JSONObject jsonObject = new JSONObject();
            // In this and the following scheduling methods, errors while building or handing off
            // the JSON are swallowed silently, so callers get no failure signal.
            jsonObject.put("function", "registerApns");
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void sendLocalNotification(Map<String, String> params){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "sendLocalNotification");
            // The map becomes a nested JSON object under "params", for example
            // {"function":"sendLocalNotification","params":{"id":"1"}}.
            jsonObject.put("params", new JSONObject(params));
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }
    public void cancelLocalNotification(Map<String, String> params){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "cancelLocalNotification");
            jsonObject.put("params", new JSONObject(params));
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void cancelLocalNotification(){
        try{
            JSONObject jsonObject = new JSONObject();
            // Without a map, no "params" key is sent at all, unlike the overload above.
            jsonObject.put("function", "cancelLocalNotification");
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void subscribeRemoteTopics(Map<String, String> params){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "subscribeRemoteTopics");
            jsonObject.put("params", new JSONObject(params));
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void unsubscribeRemoteTopics(Map<String, String> params){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "unsubscribeRemoteTopics");
            jsonObject.put("params", new JSONObject(params));
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void clearAppIconBadgeNumber(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "clearAppIconBadgeNumber");
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public void setAppIconBadgeNumber(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "setAppIconBadgeNumber");
            GSPush.getInstance().scheduleNotification(jsonObject.toString());
        }catch (Throwable e){}
    }

    public int getAppIconBadgeNumber(){
        // Always returns 0; nothing is queried.
        return 0;
    }
}
