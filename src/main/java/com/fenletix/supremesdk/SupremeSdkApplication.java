/*
 * Application base class whose onCreate runs the platform setup first, then GSUtils
 * initialization, then SupremeSdk's application-level initialization.
 */
package com.fenletix.supremesdk;

import android.app.Application;

import com.fenletix.core.util.GSUtils;

/**
 * Name: SupremeSdkApplication
 * 功能描述: Application父类
 */

public class SupremeSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GSUtils.getInstance().initWithApplication(this);
        SupremeSdk.getInstance().initApplication(this);
    }
}
