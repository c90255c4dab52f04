/*
 * Anti-addiction hooks: start the service, update it with login data, stop it for a user id, and
 * check a payment.
 */
package com.gs.sdk.plugin.api;

/**
 * Anti-addiction plugin (type 18), driven by GSAntiAddiction.
 */
public interface IAntiAddiction {

    void initAntiAddiction();

    void updateAntiAddiction(String params);

    void stopAntiAddiction(String userId);

    void payAntiAddiction(String params);
}
