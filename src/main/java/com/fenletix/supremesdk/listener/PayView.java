/*
 * Payment view contract covering success, cancel and failure outcomes, hiding and showing key
 * details during payment, and moving to a QR-code page with a payment map.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

public interface PayView extends BaseView{

    void success();
    void cancel();
    void failed();

    void hideViewForPay();//支付的时候需要隐藏一些关键信息
    void showViewForPay();//支付的时候关键信息显示

    //跳转到二维码页面
    void goToQRCodePage(Map<String,String> payMap);
}
