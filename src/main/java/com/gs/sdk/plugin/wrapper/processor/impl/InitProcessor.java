/*
 * Maps the init result under platform/init. It then calls a success or failure hook with a fixed
 * message. The hook call always comes after the code is written into params.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Init processor
 *
 */
public class InitProcessor implements WrapperMethodProcessor {
    private Map<String, String> eventValue = new HashMap<>();

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "init");
        // Checks run in order: 18 is success, 1911 cancel and 9999 unsupported. Any other value is
        // an init failure.
        if (code == 18) {
            params.put("code", GSWrapperCode.SUCCESS);
            // The hooks are public and empty, so a subclass can override them to react after
            // params is filled.
            eventInitSuccess();
        } else if (code == 1911) {
            params.put("code", GSWrapperCode.INIT_CANCEL);
            eventInitFailure("初始化取消");
        } else if (code == 9999) {
            params.put("code", GSWrapperCode.UN_SUPPORT);
            eventInitFailure("初始化不支持");
        } else {
            params.put("code", GSWrapperCode.INIT_FAILED);
            eventInitFailure("初始化失败");

        }
    }

    public void eventInitSuccess() {
    }

    /**
     * Receives one of three fixed messages: one for cancel, one for unsupported, one for the
     * general failure.
     */
    public void eventInitFailure(String message) {
    }
}
