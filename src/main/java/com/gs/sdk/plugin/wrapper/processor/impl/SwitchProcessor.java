/*
 * Maps the account-switch result under platform/switchAccount. A successful switch stops
 * anti-addiction tracking before reporting success.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class SwitchProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "switchAccount");
        // Code 6 is the only one that touches GSAntiAddiction, matching what LogoutProcessor does
        // for code 4.
        if(code == 6){
            GSAntiAddiction.getInstance().stopAntiAddiction();
            params.put("code", GSWrapperCode.SUCCESS);
        }else if(code == 711){
            // Cancel the account switch
            params.put("code", GSWrapperCode.SWITCH_CANCEL);
        }else if (code == 9999) {
            // Unsupport.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else{
            // Any code other than 6, 711 or 9999 is reported as a switch failure.
            params.put("code", GSWrapperCode.SWITCH_FAILED);
        }
    }
}
