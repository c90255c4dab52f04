/*
 * Holds the push plugin that init creates and forwards calls to it. Before init, or when no plugin
 * is configured, hasNotification answers false and scheduleNotification only logs.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;
import com.gs.sdk.plugin.api.IPush;
import com.gs.sdk.utils.LogUtils;

/**
 * Facade for the push plugin (Constants.PUSH_ID).
 */
public class GSPush {
    private static GSPush instance;
    /**
     * Null until init, and it stays null when the factory finds no push plugin.
     */
    private IPush pushPlugin;

    public static GSPush getInstance() {
        if (instance == null) {
            instance = new GSPush();
        }
        return instance;
    }

    public void init() {
        pushPlugin = (IPush) PluginFactory.getInstance().initPlugin(Constants.PUSH_ID);
    }

    public boolean hasNotification() {
        return pushPlugin != null && pushPlugin.hasNotification();
    }

    public void scheduleNotification(String json) {
        if (pushPlugin == null) {
            LogUtils.d("推送功能没有实现，请检查【SDK平台】配置");
            return;
        }
        pushPlugin.scheduleNotification(json);
    }
}
