/*
 * Maps the login result under platform/login, after logging the incoming params as JSON. Known
 * codes map to shared constants. Any other code is passed through inside a new GSWrapperCode.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Login processor
 */
public class LoginProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        // Logs at error level on every call, successes included. It runs before the keys below are
        // added, so the JSON shows params as the core SDK sent them.
        LogUtils.e("LoginProcessor", "code: "+requestCode+" , successCode:"+code+",Login failed：" +JSON.toJSONString(params));
        params.put("wrapper", "platform");
        params.put("method", "login");
        // Code 0 is success, 111 cancel and 9999 unsupported. Code 1 gets the shared LOGIN_FAILED
        // constant.
        if (code == 0) {
                params.put("code", GSWrapperCode.SUCCESS);
        } else if (code == 111) {
                params.put("code", GSWrapperCode.LOGIN_CANCEL);
        } else if ( code == 9999) {
                params.put("code", GSWrapperCode.UN_SUPPORT);
        }else if(1 == code){
            params.put("code", GSWrapperCode.LOGIN_FAILED);
        } else {
            // Keeps the raw value for unlisted codes. For example, code 5 becomes GSWrapperCode(5,
            // ...) with the fixed failure text, so the caller still sees 5.
            params.put("code", new GSWrapperCode(code, "登录失败"));

        }
    }
}
