/*
 * Maps the payment result under platform/pay. Code 2 means success, 311 cancel, 9999 unsupported
 * and 10001 a network error. Any other code is a payment failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.HashMap;
import java.util.Map;

public class PayProcessor implements WrapperMethodProcessor {
    private Map<String, String> eventValue = new HashMap<>();
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "pay");
        if(code == 2){
            params.put("code", GSWrapperCode.SUCCESS);
        }else if(code == 311){
            params.put("code", GSWrapperCode.PAY_CANCEL);
        }else if(code == 9999){
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        } else if (code == 10001){
            // A network error is reported apart from other failures, so the caller can tell it
            // from a rejected payment.
            params.put("code", GSWrapperCode.NETWORK_ERROR);
        } else {
            // Covers every remaining code, so code is always set.
            params.put("code", GSWrapperCode.PAY_FAILED);
        }
    }
}
