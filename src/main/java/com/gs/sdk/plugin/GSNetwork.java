/*
 * Lazy singleton that holds the active IHostNetWork. init picks the plugin or the default and
 * registers it with HttpServiceUtils, and getNetWork runs init on first use.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.Constants;
import com.gs.sdk.net.GSDefaultNetWork;
import com.gs.sdk.net.HttpServiceUtils;
import com.gs.sdk.plugin.api.IHostNetWork;
import com.gs.sdk.utils.LogUtils;

/**
 * The HTTP transport of the SDK: a network plugin if one is configured, else GSDefaultNetWork.
 * init() also installs it as the core's HTTP service.
 */
public class GSNetwork {
    private static GSNetwork instance;
    private IHostNetWork netWork;

    public static GSNetwork getInstance() {
        if (instance == null) {
            instance = new GSNetwork();
        }
        return instance;
    }

    public void init() {
        netWork = (IHostNetWork) PluginFactory.getInstance().initPlugin(Constants.NETWORK_ID);
        // A null from the factory selects the default transport, so a project without a network
        // plugin still gets one.
        if (netWork == null) {
            LogUtils.d("使用默认网络组件");
            netWork = GSDefaultNetWork.getInstance();
        }
        HttpServiceUtils.getInstance().init(netWork);
    }

    public IHostNetWork getNetWork() {
        // A request made before any explicit init still gets a transport here, and that transport
        // is registered with HttpServiceUtils as well.
        if (netWork == null) {
            init();
        }
        return netWork;
    }
}
