/*
 * Receives the answers WeChat sends back to the app and turns them into SDK results. onCreate and
 * onNewIntent both pass the current intent through the shared manager's API, which calls back
 * onResp. onResp sends mini-program launch results to SdkManager with codes 6000 or 6001. Share
 * and login answers go to the stored login callback. Every branch finishes the activity, and apart
 * from mini-program results an answer is only delivered while a login callback is set.
 */
package com.fenletix.supremesdk.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // API level 26 gets an opaque light theme and every other level a translucent one. The
        // theme is set before super.onCreate so it applies to the window.
        if( Build.VERSION.SDK_INT == 26){
            setTheme(android.R.style.Theme_Light);
        } else {
            setTheme(android.R.style.Theme_Translucent);
        }

        super.onCreate(savedInstanceState);
        if( Build.VERSION.SDK_INT == 26){
            // Alpha 0x80 is 128 of 255, so the window background is white at about half opacity.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0x80,0xff,0xff,0xff)));
        }
        SdkWechatManager.getInstance().handleWechatApi(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first started the
        // activity, and the new answer would be lost.
        setIntent(intent);
        SdkWechatManager.getInstance().handleWechatApi(getIntent(), this);
    }


    /**
     * Requests started from WeChat are ignored, and the activity is not finished here.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity", "resp = " + resp.toString());
        // A late answer after the login callback was cleared (AccountAuthSDK sets it to null) is
        // dropped.
        if (resp.getType() != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM
                && SdkWechatManager.getInstance().getWechatLoginCallBack() == null) {
            this.finish();
            return;
        }
        // Mini-program results use SdkManager rather than the login callback, which is why they
        // pass the null-callback check above.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SdkManager.getInstance().callBackRunOnUiThread(6000, ResUtils.getString(this,"supreme_login_mini_program_success"));
            } else {
                SdkManager.getInstance().callBackRunOnUiThread(6001, ResUtils.getString(this,"supreme_login_mini_program_failed"));
            }
            this.finish();
        } else if (resp instanceof SendMessageToWX.Resp) {
            // A share answer is reported as 1000 with its transaction id, whatever its errCode.
            SdkWechatManager.getInstance().getWechatLoginCallBack().onResult(1000, resp.transaction);
            this.finish();
        } else {
            // 1000 = success, 1001 = failure, 1002 = cancelled by user
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Any other answer that reaches ERR_OK is treated as a login answer, and its
                    // one-time auth code is passed on with 1000.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    if (sendResp != null) {
                        SdkWechatManager.getInstance().getWechatLoginCallBack().onResult(1000, sendResp.code);
                    } else {
                        SdkWechatManager.getInstance().getWechatLoginCallBack().onResult(1001, "wechat login response is null");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    SdkWechatManager.getInstance().getWechatLoginCallBack().onResult(1002, resp.errStr);
                    break;
                // Other error codes, such as ERR_AUTH_DENIED, are reported as 1001 with WeChat's
                // error string.
                default:
                    SdkWechatManager.getInstance().getWechatLoginCallBack().onResult(1001, resp.errStr);
                    break;
            }
            // The activity closes after each login outcome, so one answer leads to exactly one
            // callback.
            this.finish();
        }
    }
}
