/*
 * Store-product contract: query details for a list of SKU ids, answered through a listener report,
 * and defer start-up.
 */
package com.gs.sdk.plugin.api;

import java.util.List;

/**
 * Store-product plugin (Constants.SPECIAL_PAY_ID), driven by GSSpecialPay.
 */
public interface ISpecialPay {

    /** Reports (2048, "method_query_product_details") with the product details. */
    void querySkuDetails(List<String> skuList);

    void delayInitSDK();
}
