/*
 * Wraps one optional anti-addiction plugin that init loads as type 18. Each call is forwarded to
 * that plugin when it is present and skipped otherwise. The one exception is updateAntiAddiction,
 * which instead reports the login result straight to FENLETIX when the plugin is absent.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IAntiAddiction;
import com.gs.sdk.utils.LogUtils;

/**
 * 防沉迷组件
 */
public class GSAntiAddiction {

    /**
     * Paired with getInstance locking the class on every call, so racing threads still get the
     * same single instance.
     */
    private static volatile GSAntiAddiction instance;
    private IAntiAddiction antiAddiction;

    public static GSAntiAddiction getInstance() {
        synchronized (GSAntiAddiction.class) {
            if (instance == null) {
                instance = new GSAntiAddiction();
            }
        }
        return instance;
    }

    public void init() {
        // Loads and initialises in one step; a second init reloads the plugin and runs
        // initAntiAddiction again.
        this.antiAddiction = (IAntiAddiction) PluginFactory.getInstance().initPlugin(18);
        initAntiAddiction();
    }

    /**
     * 初始化防沉迷
     */
    public void initAntiAddiction() {
        if (isPluginInitialized()) {
            antiAddiction.initAntiAddiction();
        }
    }

    /**
     * 更新防沉迷
     */
    public void updateAntiAddiction(String params) {
        if (isPluginInitialized()) {
            antiAddiction.updateAntiAddiction(params);
        } else {
            // 防沉迷组件未加载时，直接回调登录成功结果
            FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", params);
        }
    }

    /**
     * 停止防沉迷
     */
    public void stopAntiAddiction() {
        if (isPluginInitialized()) {
            // The user ID is read from FENLETIX's current result at the moment stop is called.
            antiAddiction.stopAntiAddiction(FENLETIX.getInstance().getUtResult().getUserId());
        }
    }

    /**
     * 防沉迷插件是否已加载
     */
    public boolean isPluginInitialized() {
        // Logs a hint on every call while the plugin is missing, so each skipped call adds one log
        // line.
        if (this.antiAddiction == null) {
            LogUtils.d("防沉迷功能没有实现，请检查【SDK平台】配置");
            return false;
        }
        return true;
    }

    /**
     * 支付防沉迷
     */
    public void callPayAddiction(String params) {
        if (this.isPluginInitialized()) {
            this.antiAddiction.payAntiAddiction(params);
        }

    }


}
