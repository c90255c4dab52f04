/*
 * Lazy singleton whose init gets the customer-service plugin from PluginFactory and keeps it;
 * delayInitSDK does nothing.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;

/**
 * Facade for the customer-service plugin (Constants.CUSTOMER_ID). Such a plugin does its work from its
 * constructor; there is no customer-service plugin API to call beyond creating it.
 */
public class GSCustomer {
    private static GSCustomer instance;
    private Object plugin;

    public static GSCustomer getInstance() {
        if (instance == null) {
            instance = new GSCustomer();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.CUSTOMER_ID);
    }

    /**
     * An empty hook: the plugin receives no delayed-init call through this facade.
     */
    public void delayInitSDK() {
    }
}
