/*
 * Download outcome callback: raw bytes on success, no details on failure.
 */
package com.fenletix.supremesdk.listener;

public interface DownloadCallBack {
    void onSuccess(byte[] result);

    void onFailed();
}
