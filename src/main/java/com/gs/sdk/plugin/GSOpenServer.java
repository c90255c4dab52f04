/*
 * Lazy singleton whose init gets the server-list plugin from PluginFactory and keeps the returned
 * object.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;

/**
 * Facade for the server-list plugin (Constants.OPEN_SERVER_ID). Such a plugin does its work from its
 * constructor; there is no server-list plugin API to call beyond creating it.
 */
public class GSOpenServer {
    private static GSOpenServer instance;
    private Object plugin;

    public static GSOpenServer getInstance() {
        if (instance == null) {
            instance = new GSOpenServer();
        }
        return instance;
    }

    /**
     * Each call asks the factory again and replaces the object held from any earlier call.
     */
    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.OPEN_SERVER_ID);
    }
}
