package com.fenletix.core.oaid;

/**
 * Receives the three device ids from an OAID lookup, or a failure that carries no detail.
 */
public interface OaidCallback {
    void onSuccess(String oaid, String ddid, String gdid);

    void onFailed();
}
