/*
 * Maps the share result under share/share. Code 12 means success, 1312 the share view was closed,
 * and 1313 the target app is not installed.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 *Share processor
 */
public class ShareProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "share");
        params.put("method", "share");

        // Every other code, 9999 included, is reported as a share failure, so code is always set.
        if(code == 12){
            // Share successful.
            params.put("code", GSWrapperCode.SUCCESS);

        }else  if(code == 1312){
            // Close the share view.
            params.put("code", GSWrapperCode.SHARE_VIEW_CLOSE);

        }else if (code == 1313) {
            // appication is not installed
            params.put("code", GSWrapperCode.SHARE_PLATFORM_APP_UNINSTALL);

        }else {
            // Share failed.
            params.put("code", GSWrapperCode.SHARE_FAILED);
        }

    }
}
