/*
 * A lazily created singleton that fetches OAID values and hands them to an OaidCallback. loadOaid
 * tries three OaidApi implementations from OaidFactory in a fixed order and uses the first that
 * reports support. Outside the mainland, when no implementation supports the device, or on any
 * Throwable, the callback still gets onSuccess with three empty strings rather than an error.
 * Oaid251 resolves a helper class by name at runtime and falls back to Oaid_CN_Helper.
 */
package com.fenletix.core.util.env.oaid;

import android.app.Application;
import android.content.Context;

import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.oaid.OaidLoader;
import com.fenletix.core.oaid.Oaid_CN_Helper;
import com.fenletix.core.oaid.common.IOaidObserver;
import com.fenletix.core.oaid.common.OaidApi;
import com.fenletix.core.oaid.common.OaidFactory;
import com.fenletix.core.util.pack.PackUtils;

import java.lang.reflect.Method;

public class OaidHelper {

    private OaidHelper() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches SingletonHolder, and the
     * JVM's class initialization makes that thread-safe.
     */
    public static OaidHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static final OaidHelper INSTANCE = new OaidHelper();
    }

    public void loadSo(Application application) {
        OaidLoader.getInstance().loadApplication(application);
    }

    /**
     * Support is checked in the order 2.5.1, then the context-based implementation, then 1.0.25.
     * Only the first supporting one is asked for the id.
     */
    public void loadOaid(Context context, OaidCallback callback) {

        try {
            if (!PackUtils.getInstance().isMainland()) {
                callback.onSuccess("", "", "");
                return;
            }

            OaidApi mdidSdkImpl251 = OaidFactory.createMdidSdk_2_5_1Impl();
            OaidApi mIdSdkImpl = OaidFactory.createImpl(context);
            OaidApi mdidSdkImpl = OaidFactory.createMdidSdk_1_0_25Impl();
            IOaidObserver observer = new IOaidObserver() {
                @Override
                public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                    // The same id fills all three callback arguments.
                    callback.onSuccess(oaid.id, oaid.id, oaid.id);
                }
            };
            if (mdidSdkImpl251.support(context)) {
                mdidSdkImpl251.getOaid(context, observer);
            } else if (mIdSdkImpl.support(context)) {
                mIdSdkImpl.getOaid(context, observer);
            } else if (mdidSdkImpl.support(context)) {
                mdidSdkImpl.getOaid(context, observer);
            } else {
                callback.onSuccess("", "", "");
            }
        } catch (Throwable e) {
            callback.onSuccess("", "", "");
        }
    }


    /**
     * Uses reflection to call the static getInstance on Oaid_251_Helper, then
     * getDeviceIds(Context, OaidCallback) on that instance. If the class or either method is
     * missing, or the call throws, the same request goes to Oaid_CN_Helper.
     */
    public void Oaid251(Context context, OaidCallback callback) {
        try {
            String className = "com.fenletix.core.oaid.Oaid_251_Helper";
            Class<?> cls = Class.forName(className);

            Method getInstanceMethod = cls.getMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);

            Method getDeviceIdsMethod = cls.getMethod("getDeviceIds", Context.class, OaidCallback.class);
            getDeviceIdsMethod.invoke(instance, context, callback);
        } catch (Throwable e) {
            Oaid_CN_Helper.getInstance().getDeviceIds(context, callback);
        }
    }
    /**
     * Appends ".cert.pem" to the package name, so "com.example.app" becomes
     * "com.example.app.cert.pem".
     */
    private static String getCertName(Context context) {
        return context.getPackageName() + ".cert.pem";
    }
}
