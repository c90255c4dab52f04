package com.fenletix.core.oaid.common;

import android.content.Context;
import android.os.Build;

import com.fenletix.core.oaid.aidl.ZTEImpl;

/**
 * The OAID the ROM itself serves (ZTE / nubia through ZTEImpl). ZTEImpl blocks until the MSA
 * service connects, and that connection is delivered on the main thread, so it runs on its own
 * thread here.
 */
public class OaidImpl implements OaidApi {

    private IOaidObserver observer;

    @Override
    public boolean support(Context context) {
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        return (maker.contains("zte") || maker.contains("nubia")) && ZTEImpl.getInstance().isSupport(context);
    }

    @Override
    public void getOaid(final Context context, IOaidObserver observer) {
        this.observer = observer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZTEImpl.getInstance().getRomOAID(context, OaidImpl.this);
            }
        }, "oaid-rom").start();
    }

    public void onCompleted(String oaid) {
        if (observer != null) {
            observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
        }
    }
}
