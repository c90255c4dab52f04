/*
 * Maps the logout result under platform/logout. On success it first stops anti-addiction tracking
 * through the GSAntiAddiction singleton.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Logout processor.
 *
 */
public class LogoutProcessor implements WrapperMethodProcessor {

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "logout");
        // Tracking is stopped only for code 4, before the success code is written. Cancel (511),
        // unsupported (9999) and failure leave tracking as it was.
        if(code == 4){
            GSAntiAddiction.getInstance().stopAntiAddiction();
            params.put("code", GSWrapperCode.SUCCESS);
        }else if(code == 511){
            // Cancel the logout
            params.put("code", GSWrapperCode.LOGOUT_CANCEL);
        }else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else {
            // Any code other than 4, 511 or 9999 is reported as a logout failure.
            params.put("code", GSWrapperCode.LOGOUT_FAILED);
        }
    }
}
