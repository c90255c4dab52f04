/*
 * Maps the product-details query result under platform/queryProductDetails. Code 2048 means
 * success and 9999 unsupported. Every other code is a query failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class PayQueryProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        params.put("wrapper", "platform");
        params.put("method", "queryProductDetails");

        // Success is one exact value. A code near it, such as 2049, still falls to the failure
        // branch.
        if(code == 2048){
            // Query products successful.
            params.put("code", GSWrapperCode.SUCCESS);

        }else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }else {
            // Query products failed.
            params.put("code", GSWrapperCode.PAY_QUERY_PRODUCT_FAILED);
        }

    }
}
