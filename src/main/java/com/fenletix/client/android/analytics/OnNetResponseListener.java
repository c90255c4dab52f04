/*
 * Three outcomes of one batch upload: accepted, rejected with an error text, or failed.
 */
package com.fenletix.client.android.analytics;

/**
 * Outcome of one upload batch.
 */
public interface OnNetResponseListener {
    void onPushSuccess();

    void onPushEorr(String errorInfo);

    void onPushFailed();
}
