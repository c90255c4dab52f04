/*
 * Maps the result of starting screenshot registration under tool/registerScreenShot. Code 74 means
 * success and 75 failure. Other codes leave code unset.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class ResScreenshotScreenshotProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        params.put("wrapper", "tool");
        params.put("method", "registerScreenShot");

        // ScreenshotProcessor uses the same 74/75 values, so the method name written here depends
        // on which key chose this processor.
        if(code == 74){
           // Initiating the Registration Screenshot Successfully
            params.put("code", GSWrapperCode.SUCCESS);

        }else if ( code == 75) {
           // Initiating the Registration Screenshot Failed
            params.put("code", GSWrapperCode.SHOW_SCREENSHOT_FAILED);

        }

    }
}
