// Stand-in for the ShanYan one-click login SDK (com.chuanglan.shanyan_sdk), not available here.
// The phone's number is `phone`. init answers 1022, getPhoneInfo 1022 with the masked number, and
// loginAuth 1000 with the token "shanyan-token-<phone>" (which the stand-in backend reads), or
// 1011 "cancelled" when a test set cancelNextLogin. Answers come on the main thread.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

public class OneKeyLoginManager {
    /** The number of the phone's SIM card. */
    public static String phone = "13800138000";
    /** A test sets this to make the next one-click login answer "cancelled". */
    public static volatile boolean cancelNextLogin;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Ignores context and appId and always answers 1022; ShanYan's init reports other codes when
     * it fails.
     */
    public void init(Context context, String appId, final InitListener listener) {
        post(() -> listener.getInitStatus(1022, "{\"innerDesc\":\"init ok\"}"));
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        // Masks the fixed phone field; ShanYan prefetches the number through the carrier network.
        final String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        post(() -> listener.getPhoneInfoStatus(1022, "{\"number\":\"" + masked
                + "\",\"protocolName\":\"中国移动认证服务条款\",\"protocolUrl\":\"about:blank\"}"));
    }

    public void loginAuth(final LoginAuthListener listener) {
        final boolean cancel = cancelNextLogin;
        cancelNextLogin = false;
        post(() -> {
            if (cancel) {
                listener.getLoginTokenStatus(1011, "{\"innerDesc\":\"cancelled\"}");
            } else {
                listener.getLoginTokenStatus(1000, "{\"token\":\"shanyan-token-" + phone + "\"}");
            }
        });
    }
}
