/*
 * Maps the results of the account-info and citation-code calls. This processor is registered under
 * both GET_ACCOUNT_INFO and method_peramble_code. The code, not the registry key, decides which
 * method name is reported.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Platform Account Processor
 *
 */
public class PlatformAccountProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {
        params.put("wrapper", "platform");
        params.put("method", "getAccountInfo");
        // The method starts as getAccountInfo. Code 14 keeps it with success.
        if (code == 14) {
            params.put("code", GSWrapperCode.SUCCESS);
        }else if (code == 41){
            // Codes 41 and 42 replace the method with genCitationCode, giving success and failure.
            params.put("method", "genCitationCode");
            params.put("code", GSWrapperCode.SUCCESS);
        }else if (code == 42){
            params.put("method", "genCitationCode");
            params.put("code", GSWrapperCode.FAILED);
        } else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        } else {
            // Unlisted codes, for example 15, stay under getAccountInfo and are reported as
            // GET_ACCOUNTS_INFO.
            params.put("code", GSWrapperCode.GET_ACCOUNTS_INFO);
        }
    }
}
