package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class GetInfoProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        params.put("wrapper", "platform");
        params.put("method", "getInfo");

        // 63 yields SUCCESS and 64 FAILED. Any other code leaves "code" unset.
        if(code == 63){
            // Get information successfully.
            params.put("code", GSWrapperCode.SUCCESS);
        }if(code == 64){
            // Getting information failed.
            params.put("code", GSWrapperCode.FAILED);
        }
    }
}
