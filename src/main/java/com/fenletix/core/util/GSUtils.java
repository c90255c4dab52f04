/*
 * Singleton that keeps the Application and starts device-info collection in two stages.
 * initWithApplication gathers what needs no consent. initWithActivity gathers the rest after
 * consent, off the main thread. setCpsId stores a channel id in PackUtils, and refreshes EnvPool's
 * cpsid entry only once an Application is known.
 */
package com.fenletix.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.pack.PackUtils;

/**
 * Entry of the core: holds the Application and starts the env collection.
 */
public class GSUtils {

    /**
     * volatile so the GSUtils-env thread and setCpsId callers see the value written by
     * initWithApplication.
     */
    private volatile Application application;

    private static class SingletonHolder {
        private static final GSUtils INSTANCE = new GSUtils();
    }

    public static GSUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Stores the app first (the env code reads it), then collects what needs no privacy consent.
     * Both SupremeSdkApplication and FENLETIX call this; the collection runs once.
     */
    public void initWithApplication(Application application) {
        // first is true only while no Application is stored. A later call replaces the stored
        // Application but does not collect again. A first call with null leaves the next call
        // still counted as first.
        boolean first = this.application == null;
        this.application = application;
        if (first && application != null) {
            EnvUtils.getInstance().initEnvByNone(application);
        }
    }

    /**
     * Collects the device info after consent. Runs off the main thread: the GAID lookup and the
     * waits of the collection must not block it.
     */
    public void initWithActivity(final Activity activity, final EnvCallback callback) {
        // On the main thread the work moves to a new thread named GSUtils-env. On any other thread
        // it runs on the caller's thread, which waits for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnvUtils.getInstance().initEnvByPrivate(activity, callback);
                }
            }, "GSUtils-env").start();
        } else {
            EnvUtils.getInstance().initEnvByPrivate(activity, callback);
        }
    }

    /**
     * The channel's CPS id, set after initWithApplication; it also updates the env "cpsid".
     */
    public void setCpsId(String cpsId) {
        PackUtils.getInstance().setCpsId(cpsId);
        // Without an Application only PackUtils receives the id; the env entry stays as it was.
        if (application != null) {
            EnvPool.getInstance().setEnvInfo("cpsid", EnvUtils.getInstance().getCurrentCpsID(application));
        }
    }
}
