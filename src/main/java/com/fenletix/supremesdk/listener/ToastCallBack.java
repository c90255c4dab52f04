/*
 * Callback pair notified when a toast is shown and when it is dismissed.
 */
package com.fenletix.supremesdk.listener;

public interface ToastCallBack {
    void show();
    void disMiss();
}
