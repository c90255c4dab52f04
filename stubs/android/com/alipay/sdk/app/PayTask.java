// Stand-in for the Alipay app-pay SDK (com.alipay.sdk.app), not available here. pay answers
// "cancelled" (6001) unless a test sets paid, then "paid" (9000), or failed, then "failed" (4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** A test sets this to make pay answer "paid". */
    public static volatile boolean paid;
    /** A test sets this to make pay answer "failed". */
    public static volatile boolean failed;

    public PayTask(Activity activity) {
    }

    /** Called off the main thread, like the real one, which blocks while Alipay is shown. */
    public String pay(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading; Alipay pays the order that orderInfo describes.
        return paid ? "resultStatus={9000};memo={};result={paid}"
                : failed ? "resultStatus={4000};memo={订单支付失败};result={}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
