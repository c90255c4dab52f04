/*
 * Static factories, one per OAID source. The two MSA factories always return a source that
 * declines support, and createImpl returns the ROM source.
 */
package com.fenletix.core.oaid.common;

import android.content.Context;

/**
 * The OAID sources OaidHelper tries in turn: MSA SDK 2.5.1, the ROM, MSA SDK 1.0.25.
 */
public class OaidFactory {

    public static OaidApi createMdidSdk_2_5_1Impl() {
        return new MsaUnavailable();
    }

    /**
     * The context is not used; OaidImpl.support makes the device check itself.
     */
    public static OaidApi createImpl(Context context) {
        return new OaidImpl();
    }

    public static OaidApi createMdidSdk_1_0_25Impl() {
        return new MsaUnavailable();
    }

    /**
     * The MSA OAID SDK (com.bun.miitmdid) is not part of this build, so its sources never apply.
     */
    private static class MsaUnavailable implements OaidApi {
        @Override
        public boolean support(Context context) {
            return false;
        }

        @Override
        public void getOaid(Context context, IOaidObserver observer) {
            // Answers at once on the caller's thread, so a caller that ignores support still gets
            // exactly one answer.
            observer.onOaidLoaded(new IOaidObserver.Oaid(""));
        }
    }
}
