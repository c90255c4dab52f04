/*
 * Launches a WeChat mini program from a map of string request parameters and reports the outcome
 * through the FENLETIX listener callbacks. Only a miniType equal to "wx" is handled; any other
 * value returns without calling either callback.
 */
package com.fenletix.supreme.utils;

import android.app.Activity;

import com.gs.sdk.FENLETIX;
import com.fenletix.supremesdk.manager.SdkManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 小程序开放能力工具类
 */
public class MiniProgramUtils {

    /**
     * Requires a non-null miniType because equals is called on it; MiniProgramWrapper checks it is
     * non-empty before calling here.
     */
    public static void startMiniProgram(Activity activity, Map<String, String> jsonMap) {
        String miniType = jsonMap.get("miniType");
        if (miniType.equals(Constants.MINI_PROGRAM_TYPE_WX)) {
            // The WeChat API object is created with the appId taken from the same request map.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, jsonMap.get("appId"));
            if (!api.isWXAppInstalled()) {
                SdkManager.getInstance().showToast(activity, "请先安装微信");
                // Code -1000 is the value MiniProgramProcess maps to its open-failure result.
                FENLETIX.getInstance().onFailListenerResult(-1000,
                        "openMiniProgram", "请先安装微信");
                return;
            }
            //拉起小程序
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //小程序原始id 传入的是 就 gh_xxxxxxxxxxx
            req.userName = jsonMap.get("miniProgramId");
            //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.path = jsonMap.get("path");
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            // Success code 1000 is reported as soon as the request has been handed to sendReq.
            FENLETIX.getInstance().onSuccessListenerResult(1000, "openMiniProgram", "打开小程序成功");
        }
    }
}
