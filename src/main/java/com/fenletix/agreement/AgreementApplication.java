/*
 * Connects the agreement module to the host application's start-up. It passes each created and
 * destroyed activity to ActivityManager. It also waits for the SDK's init success, then starts the
 * privacy-agreement check. onProxyCreate registers both listeners, and on that success the SDK
 * listener calls AgreementUtils to check action info and then request the server's latest
 * agreement data, in that order. The other proxy callbacks do nothing.
 */
package com.fenletix.agreement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;
import com.gs.sdk.base.ISDKListener;
import com.fenletix.agreement.utils.AgreementUtils;

public class AgreementApplication implements IApplicationListener {

    @Override
    public void onProxyCreate(Application application) {
        // Only creation and destruction are forwarded to ActivityManager; the other lifecycle
        // events are ignored.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.addActivity(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                ActivityManager.removeActivity(activity);
            }
        });

        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int code, String method, Object result) {

                // Only the init success (code 18 with method_init) starts the check. method is
                // dereferenced only when the code matches, so a null method with another code does
                // no harm.
                if(code == 18 && method.equals("method_init")){
                    AgreementUtils.getInstance().checkActionInfo();
                    AgreementUtils.getInstance().requestService();
                }
            }

            @Override
            public void onFaile(int i, String s, String s1) {
            }
        });

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onProxyAttachBaseContext(Application application, Context context) {

    }

}
