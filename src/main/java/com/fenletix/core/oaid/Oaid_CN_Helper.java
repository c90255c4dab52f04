/*
 * Singleton that forwards a mainland OAID request to OaidHelper, which reports through the given
 * callback.
 */
package com.fenletix.core.oaid;

import android.content.Context;

import com.fenletix.core.util.env.oaid.OaidHelper;

/**
 * Mainland OAID without the MSA 2.5.1 helper: the ROM / MSA chain of OaidHelper.
 */
public class Oaid_CN_Helper {

    private static class SingletonHolder {
        private static final Oaid_CN_Helper INSTANCE = new Oaid_CN_Helper();
    }

    public static Oaid_CN_Helper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getDeviceIds(Context context, OaidCallback callback) {
        // OaidHelper decides the thread on which callback is invoked.
        OaidHelper.getInstance().loadOaid(context, callback);
    }
}
