/*
 * Share contract: a display name, a support check by method name, the share itself and deferred
 * start-up.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.params.ShareParams;

/**
 * Share plugin (Constants.SHARE_ID), driven by GSShare.
 */
public interface IShare {

    String shareName();

    boolean isSupportMethod(String method);

    void share(ShareParams params);

    void delayInitSDK();
}
