/*
 * Callback type the bridge invokes with the other side's reply passed as one string.
 */
package com.fenletix.web.bridge;

/** Receives the reply of the other side of the bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
