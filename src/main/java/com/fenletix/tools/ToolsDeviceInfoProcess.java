/*
 * Maps device-info result codes into the tool wrapper's response map. processCode always sets the
 * wrapper to "tool", then picks the method name and code from resultCode: 30001 is hardware
 * success, 30002 is software success and 32001 is hardware failure.
 */
package com.fenletix.tools;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class ToolsDeviceInfoProcess implements WrapperMethodProcessor {
    private static final GSWrapperCode GET_HARDWARE_DEVICE_INFO_FAILED =
            GSWrapperCode.create(32001, "获取硬件设备信息失败");
    private static final GSWrapperCode GET_SOFTWARE_DEVICE_INFO_FAILED =
            GSWrapperCode.create(32002, "获取软件设备信息失败");

    @Override
    public void processCode(int requestCode, int resultCode, Map<String, Object> map) {
        map.put("wrapper", "tool");
        if (resultCode == 30001) { // 获取硬件设备信息成功
            map.put("method", "getHardwareDeviceInfoAsync");
            map.put("code", GSWrapperCode.SUCCESS);
        } else if (resultCode == 30002) { // 获取软件设备信息成功
            map.put("method", "getSoftwareDeviceInfoAsync");
            map.put("code", GSWrapperCode.SUCCESS);
        } else if (resultCode == 32001) { // 获取硬件设备信息失败
            map.put("method", "getHardwareDeviceInfoAsync");
            map.put("code", GET_HARDWARE_DEVICE_INFO_FAILED);
        } else { // 获取软件设备信息失败
            map.put("method", "getSoftwareDeviceInfoAsync");
            map.put("code", GET_SOFTWARE_DEVICE_INFO_FAILED);
        }
    }
}
