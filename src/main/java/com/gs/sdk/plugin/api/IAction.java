/*
 * Callbacks a behaviour-tracking plugin receives. Each game event carries a success flag plus the
 * user, role, product, purchase or task data it concerns. Separate hooks cover crashes, channel
 * events and deferred start-up.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.params.ActionParams;

import java.util.Map;

/**
 * User-behaviour plugin (type 11), driven by GSAction.
 */
public interface IAction {

    void register(boolean result, ActionParams.User user);

    void login(boolean result, ActionParams.User user);

    void createRole(boolean result, ActionParams.Role role);

    void enterGame(boolean result, ActionParams.Role role);

    void levelUp(boolean result, ActionParams.Role role);

    void purchase(boolean result, ActionParams.Role role, ActionParams.Product product);

    void buy(boolean result, ActionParams.Role role, ActionParams.Buy buy);

    void task(boolean result, ActionParams.Role role, ActionParams.Task task);

    void eventCustomer(boolean result, ActionParams baseParams);

    /**
     * Unlike the other events, a crash takes a code and message with the scene name and id instead
     * of a result flag.
     */
    void eventCrash(int code, String msg, String sceneName, String sceneId);

    void channelEvent(String channelName, String channelEventTag, Map<String, Object> other);

    void delayInitSDK();
}
