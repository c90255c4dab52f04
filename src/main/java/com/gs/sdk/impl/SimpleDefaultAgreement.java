/*
 * Fallback IAgreement whose only active method, openAgreement, reports success code 29 for
 * method_agreement. The other methods are no-ops, and the agreement state always reads as
 * accepted.
 */
package com.gs.sdk.impl;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IAgreement;

/**
 * Used when no agreement plugin (type 13) is configured: there is nothing to agree to, so opening
 * the agreement reports it accepted at once.
 */
public class SimpleDefaultAgreement implements IAgreement {

    @Override
    public boolean isSupportMethod(String methodName) {
        // Denies every method, so callers that check support never route optional agreement calls
        // here.
        return false;
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public void loadAgreement() {
    }

    @Override
    public void openAgreement() {
        FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "没有隐私协议组件");
    }

    @Override
    public void showAgreement() {
    }

    @Override
    public void setAgreementToDefault() {
    }

    @Override
    public boolean getAgreementState() {
        // Always true, so a caller reading the state sees consent as already given without any
        // dialog shown.
        return true;
    }
}
