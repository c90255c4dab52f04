/*
 * Receives the WeChat open SDK's pay response and passes its error code and text to the pay
 * callback held by SdkWechatManager. Both the first start and a re-delivered intent go to
 * handleWechatApi, which calls back onResp on this activity.
 */
package com.ralvotix.qita.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Activity that WeChat starts to deliver an app-pay result. The result (0 paid, -2 cancelled,
 * anything else failed) goes to the pay callback the pay page set, and the activity finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkWechatManager.getInstance().handleWechatApi(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new response and not the one from
        // first start.
        setIntent(intent);
        SdkWechatManager.getInstance().handleWechatApi(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SupremeCallBack callBack = SdkWechatManager.getInstance().getWeChatPayCallBack();
        if (callBack != null) {
            callBack.onResult(resp.errCode, resp.errStr);
        }
        // Finishes even when no callback is set, so the activity never stays open.
        finish();
    }
}
