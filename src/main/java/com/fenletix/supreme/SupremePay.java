/*
 * Pay plugin that hands every payment straight to SupremeSDK and supports only the "pay" method.
 */
package com.fenletix.supreme;

import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.api.IPay;

/**
 * The pay plugin (type 2) for this channel. SupremeSDK is set up by SupremeUser, so nothing is
 * initialised here.
 */
public class SupremePay implements IPay {

    @Override
    public void pay(PayParams params) {
        SupremeSDK.getInstance().pay(params);
    }

    @Override
    public boolean isSupportMethod(String method) {
        // The match is exact and case-sensitive; every other method name is reported as
        // unsupported.
        return "pay".equals(method);
    }

    @Override
    public void delayInitSDK() {
    }
}
