/*
 * Fills the response map for the tool wrapper's getDeviceInfoAsync. processCode sets the wrapper
 * and method, then maps result code 30000 to SUCCESS and every other code, 40000 included, to
 * GetDeviceInfoCode (32000).
 */
package com.fenletix.tool;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class SupremeAnalyticsToolsProcess implements WrapperMethodProcessor {
    GSWrapperCode GetDeviceInfoCode = new GSWrapperCode(32000, "获取设备信息失败");
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> map) {
        map.put("wrapper", "tool");
        map.put("method", "getDeviceInfoAsync");
        if (code == 30000) {
            map.put("code", GSWrapperCode.SUCCESS);
        } else {
            map.put("code", GetDeviceInfoCode);
        }
    }
}
