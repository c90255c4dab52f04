/*
 * Application subclass that first lets SupremeSdkApplication run each callback and then hands the
 * same event to the FENLETIX singleton. The order matters: the SDK's own setup is done before the
 * plugin hooks see the event.
 */
package com.fenletix.unity;

import android.content.Context;
import android.content.res.Configuration;

import com.fenletix.supremesdk.SupremeSdkApplication;
import com.gs.sdk.FENLETIX;

/**
 * The app's Application: runs the SDK's application hooks (plugin lists, SDK params, application
 * proxies, activity tracking) around SupremeSdkApplication's own setup.
 */
public class GSApplication extends SupremeSdkApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Passes the base context on after the superclass has attached it, so the application
        // already has a working context.
        FENLETIX.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FENLETIX.getInstance().onAppCreate(this);
        // Two separate calls in a fixed order; onAppCreateAll comes after onAppCreate.
        FENLETIX.getInstance().onAppCreateAll(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FENLETIX.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FENLETIX.getInstance().onTerminate();
    }
}
