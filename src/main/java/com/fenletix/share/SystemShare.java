/*
 * Shares a link or a local image through the Android system chooser and reports share events.
 * share accepts only the "system" share type, marks the call as "api" and hands off to
 * shareSystem. shareSystem stores the params in mShareParams, logs a call event and launches the
 * chooser via SystemShareUtils, preferring a URL over an image. The activity callback registered
 * in the constructor later matches the request code, reports success to FENLETIX with the stored
 * params and logs a result event.
 */
package com.fenletix.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.google.gson.JsonObject;
import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.api.IShare;
import com.gs.sdk.utils.GSActivityUtils;

/**
 * 魔方系统分享二级插件
 */
public class SystemShare implements IShare {

    private static final String TAG = "SystemShare";

    private static final String EVENT_SHARE_RESULT = "event_share_result";//分享结果

    private static final String EVENT_SHARE_API_CALL = "event_share_api_call";//分享调用

    /**
     * Holds the last params passed to shareSystem and is read by the activity-result callback, so
     * a second share before the result returns replaces it.
     */
    private ShareParams mShareParams;

    public SystemShare() {
        init();
        initCallBack();
    }


    private void initCallBack() {
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only returns tagged with SHARE_SYSTEM_REQUEST_CODE are handled; resultCode is
                // not read, so every such return is reported as success.
                if (requestCode == SystemShareUtils.SHARE_SYSTEM_REQUEST_CODE) {

                    JsonObject returnJson = new JsonObject();
                    // With no stored params the success callback still fires, carrying an empty
                    // JSON object, and no result event is sent.
                    if (mShareParams != null) {
                        returnJson.addProperty("extension", TextUtils.isEmpty(mShareParams.getExtension()) ? "" : mShareParams.getExtension());
                        returnJson.addProperty("shareType", TextUtils.isEmpty(mShareParams.getShareType()) ? "" : mShareParams.getShareType());
                    }
                    FENLETIX.getInstance().onSuccessListenerResult(12, "method_share", returnJson.toString());
                    if (mShareParams != null) {
                        SystemShareUtils.sendAction(mShareParams, "0", "系统分享成功", EVENT_SHARE_RESULT);
                    }
                }

            }
        });
    }

    /**
     * Uses whichever activity is on top at call time, not one kept with the params.
     */
    private Activity getActivity() {
        return GSActivityUtils.getTopActivity();
    }

    public void init() {

    }

    @Override
    public String shareName() {
        return "system";
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void share(ShareParams shareParams) {
        String shareType = shareParams.getShareType();
        if ("system".equals(shareType)) {
            // callType must be set before shareSystem runs, because sendAction copies it into the
            // event.
            shareParams.setCallType("api");//设置调用类型
            shareSystem(shareParams);
        }
    }

    public void shareSystem(ShareParams params) {
        mShareParams = params;
        String shareType = params.getShareType();
        String contentUrl = params.getContentUrl();
        String imagePaths = params.getImagePath();

        // The call event is sent even when neither URL nor image path is set and no chooser opens.
        SystemShareUtils.sendAction(params, "0", "", EVENT_SHARE_API_CALL);
        if (shareType.equals("system")) {
            if (!TextUtils.isEmpty(contentUrl)) {
                callSystemShareUrl(params);
            } else if (!TextUtils.isEmpty(imagePaths)) {
                callSystemShareImage(params);
            }
        }

    }

    public void callSystemShareUrl(ShareParams params) {
        String contentUrl = params.getContentUrl();
        if (!TextUtils.isEmpty(contentUrl)) {
            SystemShareUtils.callSystemShareLink(getActivity(), contentUrl);
        } else {
            Log.d(TAG, "未传分享链接");
        }
    }

    public void callSystemShareImage(ShareParams params) {
        String imagePaths = params.getImagePath();
        if (!TextUtils.isEmpty(imagePaths)) {
            SystemShareUtils.shareImages(imagePaths, getActivity());
        } else {
            Log.d(TAG, "未传分享图片本地地址");
        }
    }

    @Override
    public void delayInitSDK() {

    }
}
