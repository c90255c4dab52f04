/*
 * Reports the result of showing the evaluation prompt under platform/showEvaluate. Code 72 becomes
 * success and 73 becomes failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class EvaluateProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        // Only wrapper is set for every code. With any code other than 72 or 73, method and code
        // stay absent from params.
        params.put("wrapper", "platform");

        if(code == 72){
            // Show evaluate successful.
            params.put("code", GSWrapperCode.SUCCESS);
            params.put("method", "showEvaluate");
        }else if(code == 73){
            // Show evaluate failed.
            params.put("code", GSWrapperCode.SHOW_EVALUATE_FAILED);
            params.put("method", "showEvaluate");
        }

    }
}
