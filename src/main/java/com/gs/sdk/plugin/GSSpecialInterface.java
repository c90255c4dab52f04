/*
 * Keeps one ISpecialInterface and forwards named calls to it. Until setSpecialInterface supplies
 * one, calls are only logged and dropped.
 */
package com.gs.sdk.plugin;

import android.app.Activity;

import com.fenletix.core.util.dev.SDKParams;
import com.gs.sdk.plugin.api.ISpecialInterface;
import com.gs.sdk.utils.LogUtils;

/**
 * Holds the channel's ISpecialInterface (set by the wrapper that loads it) and calls it by name.
 */
public class GSSpecialInterface {
    private static GSSpecialInterface instance;
    private ISpecialInterface specialInterface;

    public static GSSpecialInterface getInstance() {
        if (instance == null) {
            instance = new GSSpecialInterface();
        }
        return instance;
    }

    public void setSpecialInterface(ISpecialInterface specialInterface) {
        // A later call replaces the earlier implementation, and passing null turns calls back into
        // logged no-ops.
        this.specialInterface = specialInterface;
    }

    public void callSpecailFunc(Activity activity, String funcName, SDKParams params) {
        if (specialInterface == null) {
            LogUtils.d("没有特殊接口实现，忽略：" + funcName);
            return;
        }
        // The name and params pass through unchanged; how each name is handled is left to the
        // implementation.
        specialInterface.callSpecailFunc(activity, funcName, params);
    }
}
