/*
 * Maps the permission-request result under permission/request. Denial is the only failure this
 * processor reports.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class PermissionProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "permission");
        params.put("method", "request");
        // Checks both arguments, so a denial shows up whichever one carries 32. Since this test
        // comes first, requestCode 32 with code 9999 is reported as denied, not unsupported.
        if(code == 32 || requestCode == 32){
            // Permission request denied.
            params.put("code", GSWrapperCode.PERMISSION_REQUEST_DENIED);
        }else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else{
            // Every code other than 32 or 9999 counts as success, provided requestCode is not 32.
            params.put("code", GSWrapperCode.SUCCESS);
        }
    }
}
