/*
 * Receives each collected network request record as a probe callback, serializes it to JSON with
 * fastjson, and hands it to SdkManager's UI-thread callback together with the code 5000. One
 * shared instance is created lazily through the holder class.
 */
package com.fenletix.supremesdk.common;

import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.net.interceptor.NetworkRequestInfo;
import com.fenletix.core.util.net.interceptor.ProbeCallback;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * @Description: 网络请求数据监听
 */
public class NetworkDataCollectorTools implements ProbeCallback {
    public NetworkDataCollectorTools() {
    }

    public static NetworkDataCollectorTools getInstance() {
        return NetworkDataCollectorTools.ToolsHolder.instance;
    }

    @Override
    public void onDataCollected(NetworkRequestInfo data) {
        String jsonString = JSON.toJSONString(data);
        SdkManager.getInstance().callBackRunOnUiThread(5000, jsonString);
    }


    private static class ToolsHolder {
        private final static NetworkDataCollectorTools instance = new NetworkDataCollectorTools();
    }


}
