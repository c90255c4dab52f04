/*
 * Plugin listener that registers, when the host application is created, a wrapper under the key
 * "tool" and one processor object for each of two async method names. The other three application
 * hooks are deliberately empty.
 */
package com.fenletix.tool;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;

/**
 * Registers the "tool" wrapper SupremeAnalyticsToolsWrapper and the processors of
 * getDeviceInfoAsync (tool) and getTrackingInfoAsync (analytics). Listed in
 * sdk_application_plugins.xml.
 */
public class SupremeAnalyticsToolsApplication implements IApplicationListener {
    @Override
    public void onProxyCreate(Application app) {
        // Registered by class name string, not as an instance.
        FENLETIX.getInstance().addWrapper("tool", SupremeAnalyticsToolsWrapper.class.getName());
        FENLETIX.getInstance().addProcessorForMethod("getDeviceInfoAsync", new SupremeAnalyticsToolsProcess());
        // Each method name gets its own fresh processor instance.
        FENLETIX.getInstance().addProcessorForMethod("getTrackingInfoAsync", new SupremeAnalyticsAnalyticsProcess());
    }

    /**
     * Empty: this plugin needs nothing before onCreate, on terminate or on configuration changes.
     */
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
