/*
 * Application hook that, on proxy creation, registers the "tool" wrapper under ToolsWrapper's
 * class name. It attaches one ToolsDeviceInfoProcess instance to both the hardware and software
 * device-info methods, so both use its result-code mapping. The attach, terminate and
 * configuration hooks do nothing.
 */
package com.fenletix.tools;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;

public class ToolsApplication implements IApplicationListener {
    @Override
    public void onProxyCreate(Application app) {
        FENLETIX.getInstance().addWrapper("tool",ToolsWrapper.class.getName());
        ToolsDeviceInfoProcess process = new ToolsDeviceInfoProcess();
        FENLETIX.getInstance().addProcessorForMethod("getHardwareDeviceInfoAsync", process);
        FENLETIX.getInstance().addProcessorForMethod("getSoftwareDeviceInfoAsync", process);
    }

    @Override
    public void onProxyAttachBaseContext(Application app, Context context) {

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
