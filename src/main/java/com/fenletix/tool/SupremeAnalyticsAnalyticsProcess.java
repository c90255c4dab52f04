/*
 * Turns a result code into the response map for the analytics wrapper's getTrackingInfoAsync.
 * processCode sets the wrapper and method names, then stores SUCCESS for 30000 and
 * trackingInfoFailedCode (3100) for any other code.
 */
package com.fenletix.tool;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class SupremeAnalyticsAnalyticsProcess implements WrapperMethodProcessor {

    GSWrapperCode trackingInfoFailedCode = new GSWrapperCode(3100, "数据读取失败");

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> map) {
        map.put("wrapper", "analytics");
        map.put("method", "getTrackingInfoAsync");
        if (code == 30000) {
            map.put("code", GSWrapperCode.SUCCESS);
        } else {
            map.put("code", trackingInfoFailedCode);
        }
    }
}
