/*
 * General result callback carrying an integer code and a message string.
 */
package com.fenletix.supremesdk.listener;

public interface SupremeCallBack {
    void onResult(int code, String message);
}
