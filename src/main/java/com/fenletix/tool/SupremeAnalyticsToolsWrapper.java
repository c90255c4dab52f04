package com.fenletix.tool;

import java.util.Map;

/**
 * Entry points of the "tool" wrapper. Each one forwards to the SupremeAnalyticsTools singleton,
 * and results arrive later through FENLETIX callbacks.
 */
public class SupremeAnalyticsToolsWrapper {
    /**
     * 获取设备标识信息
     */
    public void getDeviceInfoAsync() {
        // 调用获取设备信息
        SupremeAnalyticsTools.getInstance().getDeviceInfoAsync();
    }

    /**
     * 前端接受指定参数
     * 可传参数：[device_id oaid soneid gaid s_oneid c_oneid cpsid channel os_type language app_package_name device_model os_version app_version app_version_code]
     */
    public void getDeviceInfoAsync(Map<String, String> map) {
        // The value name comes from the "info" entry. A missing entry gives null, which the tools
        // class answers with 40000.
        String deviceInfo = map.get("info");
        SupremeAnalyticsTools.getInstance().getDeviceInfoAsync(deviceInfo);
    }

    /**
     * 获取全部追踪信息
     */
    public void getTrackingInfoAsync(){
        SupremeAnalyticsTools.getInstance().getTrackingInfoAsync();
    }

    /**
     * 获取指定追踪参数
     * 可传参数：[device_id oaid soneid gaid s_oneid c_oneid cpsid channel os_type language app_package_name device_model os_version app_version app_version_code]
     */
    public void getTrackingInfoAsync(Map<String, String> map){
        // Same "info" rule as getDeviceInfoAsync(Map).
        String deviceInfo = map.get("info");
        SupremeAnalyticsTools.getInstance().getTrackingInfoAsync(deviceInfo);
    }
}
