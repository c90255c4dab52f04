/*
 * Declares the four Application lifecycle hooks a proxy receives; creation and attachment also
 * pass the Application, while the others carry only the event's own data.
 */
package com.gs.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * An application proxy named in assets/sdk_application_plugins.xml; FENLETIX passes it the
 * Application's events.
 */
public interface IApplicationListener {

    void onProxyCreate(Application application);

    void onProxyAttachBaseContext(Application application, Context base);

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
