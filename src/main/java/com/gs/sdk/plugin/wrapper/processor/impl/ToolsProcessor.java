package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class ToolsProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        params.put("wrapper", "tool");

        // Two operations share this processor: 76/77 for the IP location and 78/79 for saving to
        // the album. Any other code sets neither method nor code.
        if(code == 76){
            // Obtaining the Location of the User's IP Address Successfully.
            params.put("code", GSWrapperCode.SUCCESS);
            params.put("method", "getClientIPInfo");

        }else if ( code == 77) {
            // Obtaining the Location of the User's IP Address Failed
            params.put("code", GSWrapperCode.TOOL_GET_CLIENT_IP_FAILED);
            params.put("method", "getClientIPInfo");

        }else if ( code == 78) {
            // Saving the Image to the Phone Album Successfully
            params.put("code", GSWrapperCode.SUCCESS);
            params.put("method", "savePicToAlbum");

        }else if ( code == 79) {
            // Saving the Image to the Phone Album Failed
            params.put("code", GSWrapperCode.SAVE_PIC_FAILED);
            params.put("method", "savePicToAlbum");

        }

    }
}
