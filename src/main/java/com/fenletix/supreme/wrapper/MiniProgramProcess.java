/*
 * Fills the openMiniProgram result map with wrapper and method names, turning listener code -1000
 * into OPEN_PROGRAM_FAILED and every other code into success.
 */
package com.fenletix.supreme.wrapper;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class MiniProgramProcess implements WrapperMethodProcessor {

    GSWrapperCode OPEN_PROGRAM_FAILED = GSWrapperCode.create(1, "小程序打开失败");

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> result) {
        result.put("wrapper", "platform");
        result.put("method", "openMiniProgram");
        // -1000 is the failure code sent by both MiniProgramWrapper and MiniProgramUtils, so
        // either failure path ends here.
        if (code == -1000) {
            result.put("code", OPEN_PROGRAM_FAILED);
        } else {
            result.put("code", GSWrapperCode.SUCCESS);
        }
    }
}
