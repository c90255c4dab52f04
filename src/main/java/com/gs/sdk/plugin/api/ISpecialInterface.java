/*
 * Single entry point for channel-specific functions, chosen by name with their arguments in
 * SDKParams.
 */
package com.gs.sdk.plugin.api;

import android.app.Activity;

import com.fenletix.core.util.dev.SDKParams;

/**
 * Channel-specific functions called by name through GSSpecialInterface.
 */
public interface ISpecialInterface {

    void callSpecailFunc(Activity activity, String funcName, SDKParams params);
}
