/*
 * Maps the exit-app result under platform/exitApp. Code 8 means success, 911 cancel and 9999
 * unsupported. Anything else is reported as an exit failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class ExitProcessor implements WrapperMethodProcessor {

    @Override
    public void processCode(int requestCode,  int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "exitApp");
        // The cancel code 911 is 9 followed by 11, the same pattern as the other cancel codes
        // (111, 511, 711, 1911).
        if(code == 8){
            params.put("code", GSWrapperCode.SUCCESS);
        }else if(code == 911){
            // Cancel the exit
            params.put("code", GSWrapperCode.EXIT_CANCEL);
        }else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else{
            // Covers every other code, including negatives, so code is always set.
            params.put("code", GSWrapperCode.EXIT_FAILED);
        }
    }
}
