/*
 * Lazy singleton that asks PluginFactory for the crash plugin in init and keeps the returned
 * object; delayInitSDK does nothing.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;

/**
 * Facade for the crash-report plugin (Constants.CRASH_ID). Such a plugin does its work from its
 * constructor; there is no crash-report plugin API to call beyond creating it.
 */
public class GSCrash {
    private static GSCrash instance;
    private Object plugin;

    public static GSCrash getInstance() {
        if (instance == null) {
            instance = new GSCrash();
        }
        return instance;
    }

    /**
     * Each call asks the factory again and replaces the object held from any earlier call.
     */
    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.CRASH_ID);
    }

    public void delayInitSDK() {
    }
}
