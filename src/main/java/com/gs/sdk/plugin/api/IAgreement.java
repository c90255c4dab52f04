/*
 * Privacy-agreement operations: load, open, show, reset to default and read whether it was
 * accepted, plus a per-method support check.
 */
package com.gs.sdk.plugin.api;

/**
 * Privacy-agreement plugin (type 13), driven by GSAgreement.
 */
public interface IAgreement {

    boolean isSupportMethod(String methodName);

    void delayInitSDK();

    void loadAgreement();

    /** Reports (29, "method_agreement") once the user has agreed. */
    void openAgreement();

    void showAgreement();

    void setAgreementToDefault();

    boolean getAgreementState();
}
