/*
 * Lazy singleton whose init gets the screenshot plugin from PluginFactory and keeps it in a field;
 * it has no delayed-init step.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;

/**
 * Facade for the screenshot plugin (Constants.CROP_ID). Such a plugin does its work from its
 * constructor; there is no screenshot plugin API to call beyond creating it.
 */
public class GSCrop {
    private static GSCrop instance;
    private Object plugin;

    public static GSCrop getInstance() {
        if (instance == null) {
            instance = new GSCrop();
        }
        return instance;
    }

    /**
     * Calling init again replaces the held object with whatever the factory returns at that point.
     */
    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.CROP_ID);
    }
}
