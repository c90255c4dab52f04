/*
 * Push contract: report whether a notification exists and schedule one from a JSON request.
 */
package com.gs.sdk.plugin.api;

/**
 * Push plugin (Constants.PUSH_ID), driven by GSPush.
 */
public interface IPush {

    boolean hasNotification();

    /** {"function": name[, "params": {...}]} from GSWrapperPush. */
    void scheduleNotification(String json);
}
