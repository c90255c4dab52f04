/*
 * Maps push-related results under the push wrapper. The code picks both the method and the
 * outcome.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class PushProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "push");
        // Code 70 gives registerApns success and 71 gives registerApns token failure. Codes 66, 68
        // and 80 each report success for their own method.
        if(code == 70){
            params.put("method", "registerApns");
            params.put("code", GSWrapperCode.SUCCESS);
        }else if(code == 71){
            params.put("method", "registerApns");
            params.put("code", GSWrapperCode.PUSH_TOKEN_FAILED);
        }
        // These are separate ifs, not else-ifs, but the values are distinct, so at most one branch
        // runs. Any other code leaves method and code absent.
        if(code == 66){
            params.put("method", "notificationResult");
            params.put("code", GSWrapperCode.SUCCESS);
        }
        if(code == 68){
            params.put("method", "notificationClickResult");
            params.put("code", GSWrapperCode.SUCCESS);
        }
        if(code == 80){
            params.put("method", "isNotificationEnabled");
            params.put("code", GSWrapperCode.SUCCESS);
        }
    }
}
