/*
 * Login result processor whose processCode leaves the result map untouched.
 */
package com.fenletix.supreme.wrapper;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;

import java.util.Map;

public class LoginProcess implements WrapperMethodProcessor {

    @Override
    public void processCode(int requestCode, int code, Map<String, Object> result) {
    }

}
