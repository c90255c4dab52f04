/*
 * Holds one shared WeChat API handle plus a login callback and a pay callback, so the code that
 * starts a WeChat request and the activity that later receives WeChat's answer meet through the
 * same object. Callers fetch it with getInstance, and each field is set and read through its own
 * accessor. setWechatApi has to run before any intent reaches handleWechatApi, or that intent is
 * only logged as an error.
 */
package com.fenletix.supremesdk.third;

import android.content.Intent;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class SdkWechatManager {

    /**
     * The JVM initialises the nested holder class once, on the first call, so every caller gets
     * the same instance without explicit locking.
     */
    public static SdkWechatManager getInstance() {
        return SdkWechatManagerHolder.INSTANCE;

    }

    private static class SdkWechatManagerHolder {
        private final static SdkWechatManager INSTANCE = new SdkWechatManager();
    }

    private SdkWechatManager(){

    }

    private IWXAPI mWechatApi;

    private SupremeCallBack mWechatLoginCallBack;

    private SupremeCallBack mWeChatPayCallBack;

    public int mWeChatCallBackCount = 0;

    public SupremeCallBack getWechatLoginCallBack() {
        return mWechatLoginCallBack;
    }

    public void setWechatLoginCallBack(SupremeCallBack mWechatLoginCallBack) {
        this.mWechatLoginCallBack = mWechatLoginCallBack;
    }

    public SupremeCallBack getWeChatPayCallBack() {
        return mWeChatPayCallBack;
    }

    /**
     * The API parses the intent and calls onReq or onResp on the given handler.
     */
    public void handleWechatApi(Intent intent, IWXAPIEventHandler handler) {
        if(mWechatApi != null) {
            mWechatApi.handleIntent(intent,handler);
        }
        else {
            Logger.showLogE("wechat api get null error");
        }
    }

    public void setWeChatPayCallBack(SupremeCallBack mWeChatPayCallBack) {
        this.mWeChatPayCallBack = mWeChatPayCallBack;
    }

    public IWXAPI getWechatApi() {
        return mWechatApi;
    }

    public void setWechatApi(IWXAPI mWechatApi) {
        this.mWechatApi = mWechatApi;
    }
}
