/*
 * Payment plugin contract: start a payment from PayParams, check support by method name, and defer
 * start-up.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.params.PayParams;

/**
 * Pay plugin (type 2), driven by GSPay.
 */
public interface IPay {

    void pay(PayParams params);

    boolean isSupportMethod(String method);

    void delayInitSDK();
}
