/*
 * Creates the translation plugin through the factory in init and keeps the reference. delayInitSDK
 * has nothing to forward.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;

/**
 * Facade for the translation plugin (Constants.TRANSLATE_ID). Such a plugin does its work from its
 * constructor; there is no translation plugin API to call beyond creating it.
 */
public class GSTranslate {
    private static GSTranslate instance;
    /**
     * Kept only so the created instance stays referenced; nothing calls into it.
     */
    private Object plugin;

    public static GSTranslate getInstance() {
        if (instance == null) {
            instance = new GSTranslate();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.TRANSLATE_ID);
    }

    public void delayInitSDK() {
    }
}
