/*
 * Maps bind and unbind results to wrapper codes under the platform/bindAccount method. This one
 * processor serves both the method_bind and method_unbind keys.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class BindProcessor implements WrapperMethodProcessor {

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "bindAccount");
        // Success codes are 25 for bind and 27 for unbind. Their cancel codes are 2611 and 2811.
        // Their failure codes are 26 and 28.
        if(code == 25 || code == 27){
            // Bind and unbind successful.
            params.put("code", GSWrapperCode.SUCCESS);

        }else if(code == 2611){
            // Cancel the binding.
            params.put("code", GSWrapperCode.BIND_CANCEL);
        }else if(code == 2811){
            // Cancel the unbinding.
            params.put("code", GSWrapperCode.UNBIND_CANCEL);
        }else if(code == 26){
            // Bind failed.
            params.put("code", GSWrapperCode.BIND_FAILED);
        }else if(code == 28){
            // Unbind failed.
            params.put("code", GSWrapperCode.UNBIND_FAILED);
        }else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else{
            // Any unlisted code, for example 30, is reported as a bind failure, even when the
            // operation was an unbind.
            params.put("code", GSWrapperCode.BIND_FAILED);
        }
    }
}
