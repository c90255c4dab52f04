/*
 * Sends every share to all configured share plugins. init replaces the map with whatever the
 * factory returns for the share id. share first calls the activation helper, then hands the same
 * params to every non-null plugin, and reports failure 13 only when none received it.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.api.IShare;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade for the share plugins (Constants.SHARE_ID): every one gets each share and acts on the
 * share types it knows.
 */
public class GSShare {
    private static GSShare instance;
    /**
     * Empty until init, so share called before init finds no plugins and reports failure.
     */
    private Map<String, Object> sharePlugins = new HashMap<>(1);

    public static GSShare getInstance() {
        if (instance == null) {
            instance = new GSShare();
        }
        return instance;
    }

    public void init() {
        sharePlugins = PluginFactory.getInstance().initPlugins(Constants.SHARE_ID);
    }

    public void delayInitSDK() {
        for (Object plugin : sharePlugins.values()) {
            if (plugin != null) {
                ((IShare) plugin).delayInitSDK();
            }
        }
    }

    public void share(ShareParams params) {
        GSPluginActivateUtils.getInstance().activate(Constants.SHARE_ID, "分享组件");
        boolean shared = false;
        for (Object plugin : sharePlugins.values()) {
            if (plugin != null) {
                ((IShare) plugin).share(params);
                shared = true;
            }
        }
        if (!shared) {
            FENLETIX.getInstance().onFailListenerResult(13, "method_share", "分享功能没有实现");
        }
    }
}
