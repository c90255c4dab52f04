/*
 * A do-nothing IAnalytics: every event method returns without effect and isSupportMethod denies
 * every method, so an analytics plugin can extend it and override only the events its channel
 * reports.
 */
package com.gs.sdk;

import com.gs.sdk.plugin.api.IAnalytics;

/**
 * IAnalytics with every event ignored. toString is left as Object's: GSAnalytics matches plugins
 * by their class name in it.
 */
public class GSAnalyticsAdapter implements IAnalytics {

    @Override
    public void requestEvent() {
    }

    @Override
    public void event(String eventId, String eventValue) {
    }

    @Override
    public void login() {
    }

    @Override
    public void login(String params) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void logout(String params) {
    }

    @Override
    public void exitGame() {
    }

    @Override
    public void create() {
    }

    @Override
    public void create(String params) {
    }

    @Override
    public void levelUp(String level) {
    }

    @Override
    public void levelUp(String level, String params) {
    }

    /**
     * The two payStart overloads are independent no-ops, and the shorter one does not forward to
     * the longer. A subclass that overrides only the form with params still sees nothing from
     * four-argument calls, and the same holds for every overload pair here.
     */
    @Override
    public void payStart(String orderId, String productId, String price, String currencyCode) {
    }

    @Override
    public void payStart(String orderId, String productId, String price, String currencyCode, String params) {
    }

    @Override
    public void payFailed(String orderId, String productId, String price, String currencyCode) {
    }

    @Override
    public void payFailed(String orderId, String productId, String price, String currencyCode, String params) {
    }

    @Override
    public void payComplete(String orderId, String productId, String price, String currencyCode) {
    }

    @Override
    public void payComplete(String orderId, String productId, String price, String currencyCode, String params) {
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public void preEvent(String isActivate) {
    }

    /**
     * Answers false for any name, including null, so a caller that checks support first skips
     * calls this class would drop anyway; a subclass that handles a method must override this as
     * well.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }
}
