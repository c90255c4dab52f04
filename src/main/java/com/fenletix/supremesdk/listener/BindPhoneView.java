/*
 * Phone-binding view that adds a timer start to the base view.
 */
package com.fenletix.supremesdk.listener;

public interface BindPhoneView extends BaseView {
    void beginTimer();
}
