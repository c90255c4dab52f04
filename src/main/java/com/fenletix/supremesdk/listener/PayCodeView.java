/*
 * Payment view that also shows a QR code drawable, a repeat-pay state and changing time text.
 */
package com.fenletix.supremesdk.listener;

import android.graphics.drawable.Drawable;

public interface PayCodeView extends PayView {
    void showQrcode(Drawable qrcode);
    void showRepeatPay();
    void changeShowTime(String text);
}
