/*
 * Phone login view that can move to the SMS-code page and start a timer.
 */
package com.fenletix.supremesdk.listener;

public interface PhoneOrCodeView extends BaseLoginView {
    void goToSmsCodePage();
    void beginTimer();
}
