package com.gs.sdk.utils;

import com.gs.sdk.plugin.GSAnalytics;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.interceptor.NetworkRequestInfo;
import com.fenletix.core.util.net.interceptor.ProbeCallback;

import java.util.Map;

public class NetworkDataCollectorTools implements ProbeCallback {
    /**
     * The holder class creates the instance on first call, and JVM class initialization makes that
     * thread-safe.
     */
    public static NetworkDataCollectorTools getInstance() {
        return ToolsHolder.INSTANCE;
    }
    @Override
    public void onDataCollected(NetworkRequestInfo info) {
        try {
            if (isLoginOrPay(info.getUrl())) {
                String jsonStr = JSON.toJSONString(info);
                GSLogger.d("NetworkDataCollectorTools", "gs - onDataCollected ,network data is :" + jsonStr);

                // The JSON round-trip yields a mutable map of the info's fields, so event tags can
                // be added.
                Map info1 = JSON.parseObject(jsonStr, Map.class);
                info1.put("eventId", "813");
                info1.put("eventName", "network_info");
                GSAnalytics.getInstance().event("event_from_third" , info1);
            }
        } catch (Exception e) {
            GSLogger.d("NetworkDataCollectorTools", "gs - onDataCollected ,exception is :" + e.getMessage());
        }
    }

    /**
     * Case-sensitive substring match anywhere in the URL. A null URL throws, and the caller's
     * catch absorbs it.
     */
    private boolean isLoginOrPay(String url) {
        return url.contains("onesdk/login") || url.contains("v2/createOrder");
    }

    private static class ToolsHolder {
        private static final NetworkDataCollectorTools INSTANCE = new NetworkDataCollectorTools();
    }
}
