/*
 * Checks and requests Android runtime permissions for map-based calls, using the context held by
 * FENLETIX. request records an analytics event through GSAction, turns a JSON list of permission
 * objects into plain names, drops the names that do not fit the running API level, and passes the
 * rest to GSPermission.
 */
package com.gs.sdk.plugin.wrapper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSPermission;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>desc: 权限 管理器
 */
public class GSWrapperPermission {

    public boolean checkPermission(Map<String, Object> params){
        String permissionName = String.valueOf(params.get("permission_name"));
        boolean result = false;
        // Before API 23, permissions are granted at install time, so every name counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        }else {
            //Android6.0及以上先获取是否有该权限
            result = FENLETIX.getInstance().getContext().checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public void openSetting(){
        GSPermission.getInstance().openSettingPermission(FENLETIX.getInstance().getContext());
    }

    public void request(Map<String, Object> params){
        //GSAction
        Map<String, Object> info = new HashMap<>();
        // The event is sent before any parsing. Caller keys copied on the next line can overwrite
        // this fixed status.
        info.put("$event_status", "0");
        info.putAll(params);

        Map<String, Object> result = new HashMap<>();
        result.put("code", "");
        result.put("msg", "");
        result.put("data", new HashMap<>());
        info.put("$event_resp", JSON.toJSON(result));

        GSAction.getInstance().channelEvent("account", "event_permission_api_call", info);

        List<String> checkList = new ArrayList<>();

        // Expects a JSON array of objects such as
        // [{"permission_name":"android.permission.CAMERA"}], which yields the name list
        // [android.permission.CAMERA].
        List<Object> permissions = JSON.parseObject(String.valueOf(params.get("permissions")), List.class);

        for (Object item : permissions) {
            Map<String, Object> objectMap = JSON.parseObject(String.valueOf(item), Map.class);
            checkList.add(String.valueOf(objectMap.get("permission_name")));
        }

        Iterator<String> iterator = checkList.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            // READ_MEDIA_* permissions exist only from API 33. For example, asking for
            // READ_EXTERNAL_STORAGE and READ_MEDIA_IMAGES requests only the first on API 30 and
            // only the second on API 34.
            if (Build.VERSION.SDK_INT < 33) {
                if (Objects.equals(str, Manifest.permission.READ_MEDIA_IMAGES)) {
                    iterator.remove();
                }
                if (Objects.equals(str, Manifest.permission.READ_MEDIA_AUDIO)) {
                    iterator.remove();
                }
                if (Objects.equals(str, Manifest.permission.READ_MEDIA_VIDEO)) {
                    iterator.remove();
                }
            }else {
                if (Objects.equals(str, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    iterator.remove();
                }
            }
        }
        
        // Request code 100 is fixed. If every name was dropped, an empty array is still passed.
        GSPermission.getInstance().requestPermissions(FENLETIX.getInstance().getContext(), 100, checkList.toArray(new String[0]));
    }
}
