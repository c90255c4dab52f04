/*
 * Loads the msaoaidsec native library on each call. If loading fails, it logs a debug line and
 * carries on; the Application argument is not used.
 */
package com.fenletix.core.oaid;

import android.app.Application;

import com.fenletix.core.util.log.GSLogger;

/**
 * Loads the native part of the MSA OAID SDK when the app ships it; without it nothing happens.
 */
public class OaidLoader {

    private static final String MSA_LIBRARY = "msaoaidsec";

    private static class SingletonHolder {
        private static final OaidLoader INSTANCE = new OaidLoader();
    }

    public static OaidLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void loadApplication(Application application) {
        try {
            // Throwable is caught because a missing library raises UnsatisfiedLinkError, which is
            // an Error rather than an Exception.
            System.loadLibrary(MSA_LIBRARY);
        } catch (Throwable e) {
            GSLogger.d("OaidLoader", "MSA OAID library not in this app: " + e.getMessage());
        }
    }
}
