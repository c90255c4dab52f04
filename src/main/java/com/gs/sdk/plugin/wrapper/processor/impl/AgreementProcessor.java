/*
 * Reports the outcome of the agreement step. The global GSAgreement privacy flag decides which
 * wrapper and method names are written. Code 29 is reported as success; any other code is reported
 * as acceptance denied.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.GSAgreement;
import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class AgreementProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        // The flag is read at callback time, so it reflects the privacy state at that moment.
        if (GSAgreement.getInstance().getPrivacy()){
            params.put("wrapper", "privacy");
            params.put("method", "checkOpenAgreement");
        }else{
            params.put("wrapper", "agreement");
            params.put("method", "openAgreement");
        }


        // Code 9999 has no unsupported branch here, so it is reported as denied.
        if (code == 29){
            params.put("code", GSWrapperCode.SUCCESS);
        }else {
            params.put("code", GSWrapperCode.AGREEMENT_ACCEPT_DENIED);
        }
    }
}
