/*
 * Receives each finished request record, called synchronously on the thread that ran the
 * interceptor.
 */
package com.fenletix.core.util.net.interceptor;

public interface ProbeCallback {
    void onDataCollected(NetworkRequestInfo info);
}
