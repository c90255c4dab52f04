/*
 * Maps the screenshot result under tool/screenShots. Code 74 means success and 75 failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class ScreenshotProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "tool");
        params.put("method", "screenShots");

        // Only these two codes set code. Any other value leaves code absent from params.
        if(code == 74){
            // Initiating the Screenshot Successfully
            params.put("code", GSWrapperCode.SUCCESS);
        }else if ( code == 75) {
            // Initiating the Screenshot Failed
            params.put("code", GSWrapperCode.SHOW_SCREENSHOT_FAILED);
        }
    }
}
