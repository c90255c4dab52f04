/*
 * Forwards tracking-info requests to SupremeAnalyticsTools, either for all values or for one named
 * parameter.
 */
package com.fenletix.supreme;

import com.fenletix.tool.SupremeAnalyticsTools;

import java.util.Map;

/**
 * The "analytics" wrapper (registered by SupremeAnalytics). Results come back as
 * (30000|40000, "getTrackingInfoAsync") through SupremeAnalyticsAnalyticsProcess.
 */
public class SupremeAnalyticsWrapper {

    /**
     * 获取全部追踪信息
     */
    public void getTrackingInfoAsync() {
        SupremeAnalyticsTools.getInstance().getTrackingInfoAsync();
    }

    /**
     * 获取指定追踪参数，参数名在 "info"
     */
    public void getTrackingInfoAsync(Map<String, String> map) {
        // The map must not be null; a missing "info" key passes null on.
        SupremeAnalyticsTools.getInstance().getTrackingInfoAsync(map.get("info"));
    }
}
