/*
 * Analytics events a plugin records: generic events, login, logout, exit, role creation, level-up
 * and the pay lifecycle. Most come in pairs, and the second form also carries an extra params
 * string.
 */
package com.gs.sdk.plugin.api;

/**
 * Analytics plugin (type 5), driven by GSAnalytics.
 */
public interface IAnalytics {

    void requestEvent();

    void event(String eventId, String eventValue);

    void login();

    void login(String params);

    void logout();

    void logout(String params);

    void exitGame();

    void create();

    void create(String params);

    void levelUp(String level);

    void levelUp(String level, String params);

    /**
     * Start, failure and completion of a payment each take the same four identifying arguments:
     * order id, product id, price and currency code.
     */
    void payStart(String orderId, String productId, String price, String currencyCode);

    void payStart(String orderId, String productId, String price, String currencyCode, String params);

    void payFailed(String orderId, String productId, String price, String currencyCode);

    void payFailed(String orderId, String productId, String price, String currencyCode, String params);

    void payComplete(String orderId, String productId, String price, String currencyCode);

    void payComplete(String orderId, String productId, String price, String currencyCode, String params);

    void delayInitSDK();

    void preEvent(String isActivate);

    boolean isSupportMethod(String method);
}
