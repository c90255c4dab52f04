/*
 * Builds and opens the web account center and registers the bridge handlers that the page calls
 * back into. showAccountCenter reads the host from the "ykSdk" host params and appends query
 * parameters: safe-area insets in density-independent units, app and channel ids, language, the
 * enabled third-party media and the stored access token. It opens the page only when a token is
 * set. setCallNative runs on every open and adds a registrar to GSWebModule that gives each
 * BridgeWebView a "logoutAccount" handler and a "set3rdMedia" handler, which forwards bind and
 * unbind requests to AccountAuthSDK.
 */
package com.fenletix.supreme.account;

import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.SafeInsetsUtil;
import com.fenletix.core.util.env.utils.BaseDeviceUtils;
import com.fenletix.core.util.env.utils.SysDeviceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.LoginUserModel;
import com.fenletix.web.GSWebModule;
import com.fenletix.web.bridge.BridgeHandler;
import com.fenletix.web.bridge.BridgeWebView;
import com.fenletix.web.bridge.CallBackFunction;
import com.fenletix.web.common.BridgeWebViewRegisterHandler;

import java.util.Map;

public class AccountCenterSDK {
    /**
     * Rebuilt from the host params on each showAccountCenter call and given a trailing slash.
     */
    private String accountCenterUrl;
    /**
     * Set from outside through setAccountToken; while it is null or empty, the account center is
     * not opened.
     */
    private String accountToken;

    private static final class MInstanceHolder {
        static final AccountCenterSDK mInstance = new AccountCenterSDK();
    }

    public static AccountCenterSDK getInstance() {
        return MInstanceHolder.mInstance;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    /**
     * Each call adds another registrar to GSWebModule, and showAccountCenter calls this on every
     * open.
     */
    public void setCallNative() {
        GSWebModule.getInstance().addHandler(new BridgeWebViewRegisterHandler() {
            @Override
            public void registerHandler(final BridgeWebView mBridgeWebView) {
                mBridgeWebView.registerHandler("logoutAccount", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        // Closes the page first, then clears the login model and login flag and
                        // reports success code 4 with "method_logout".
                        mBridgeWebView.callNative("close", "", null);
                        //退出账号
                        SdkManager.getInstance().setLoginModel((LoginUserModel) null);
                        SdkManager.getInstance().getViewManager().setLogoutCall(true);
                        SdkManager.getInstance().setLogin(false);
                        FENLETIX.getInstance().onSuccessListenerResult(4, "method_logout", "登出账号成功");
                    }
                });

                // Expects JSON such as {"action":"bind","media":"qq"}. Only "bind" and "unbind"
                // are forwarded. Any exception, such as bad JSON or a missing action, is
                // swallowed, and function is never called, so the page gets no direct reply here.
                mBridgeWebView.registerHandler("set3rdMedia", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        LogUtils.d("set3rdMedia:::" + data);
                        try {

                            JSONObject jsonObject = JSON.parseObject(data);
                            String action = jsonObject.getString("action");
                            String media = jsonObject.getString("media");

                            if (action.equals("bind")) {
                                LogUtils.d("开始进行绑定操作:::" + data);
                                AccountAuthSDK.getInstance().authAccount("bind", media, mBridgeWebView);
                            } else if (action.equals("unbind")) {
                                LogUtils.d("开始进行解绑操作:::" + data);
                                AccountAuthSDK.getInstance().authAccount("unbind", media, mBridgeWebView);
                            }
                        } catch (Throwable throwable) {

                        }
                    }
                });
            }
        });

    }

    /**
     * Both the QQ app id and the server login switch must be present for QQ to be offered.
     */
    protected boolean hasQQLogin() {
        boolean qqIdCheck = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean qqSwitchCheck = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();
        return qqIdCheck && qqSwitchCheck;
    }

    protected boolean hasWechatLogin() {
        boolean wxIdCheck = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean wxSwitchCheck = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();
        return wxIdCheck && wxSwitchCheck;
    }

    /**
     * Joins the enabled media with commas and drops the trailing comma: both enabled gives
     * "qq,wx", only WeChat gives "wx", and none gives "".
     */
    private String getPlatformMedia() {
        StringBuilder builder = new StringBuilder();
        if (hasQQLogin()) {
            builder.append("qq").append(",");
        }

        if (hasWechatLogin()) {
            builder.append("wx").append(",");
        }

        if (TextUtils.isEmpty(builder.toString())) {
            return "";
        }

        return builder.toString().substring(0, builder.length() - 1);
    }

    public void showAccountCenter(String screenOrientation) {
        // Any value containing "landscape" selects landscape, and everything else selects
        // portrait; a null value throws.
        boolean isPortrait = !screenOrientation.contains("landscape");
        GSWebModule.getInstance().setPortrait(isPortrait);
        showAccountCenter();
    }

    public void showAccountCenter() {
        accountCenterUrl = getAccountCenterHost();
        if (TextUtils.isEmpty(accountCenterUrl)) {
            Toast.makeText(FENLETIX.getInstance().getContext(), "当前还不支持用户中心，请检测主体配置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!accountCenterUrl.endsWith("/")) {
            accountCenterUrl = accountCenterUrl + "/";
        }
        String gameName = SysDeviceUtils.getAppName(FENLETIX.getInstance().getContext());
        float density = FENLETIX.getInstance().getContext().getResources().getDisplayMetrics().density;//获得手机的像素比例
        Rect rect = SafeInsetsUtil.getSafeInsets(FENLETIX.getInstance().getContext());
        // Pixel insets are divided by density, in the order top,left,bottom,right. For example, a
        // top inset of 96 px at density 3.0 gives "32.0".
        String safeAreaInsets = rect.top / density + "," + rect.left / density + "," + rect.bottom / density + "," + rect.right / density;

        String gameId = FENLETIX.getInstance().getCommonAppId();
        String lang = BaseDeviceUtils.getLanguage();
        String channelId = FENLETIX.getInstance().getChannelStoreId();
        String media = getPlatformMedia();
        // appId and gameId come from the same getCommonAppId call, so the URL carries the same
        // value twice.
        String appId = FENLETIX.getInstance().getCommonAppId();
        String accessToken = getAccountToken();

        String statusBarHeight = String.valueOf(rect.top / density);
        // Handlers are registered before the token check, so they are added even when the page is
        // then not opened.
        setCallNative();

        LogUtils.d("AccountAuthSDK.accountCenterUrl:::" + statusBarHeight + ",safeAreaInsets: " + safeAreaInsets);
        String url = accountCenterUrl
                + "?gameName=" + gameName
                + "&safeAreaInsets=" + safeAreaInsets
                + "&gameId=" + gameId
                + "&lang=" + lang
                + "&device=android"
                + "&channelId=" + channelId
                + "&media=" + media
                + "&appId=" + appId
                + "&accessToken=" + accessToken
                + "&statusBarHeight" + "=" + statusBarHeight
        ;

        // The URL is built first, but it opens only with a non-empty token; otherwise the user is
        // asked to log in first.
        if (!TextUtils.isEmpty(accessToken)) {
            GSWebModule.getInstance().startWebWithTitle(FENLETIX.getInstance().getContext(), url, 4);
        } else {
            Toast.makeText(FENLETIX.getInstance().getContext(), "请先登录", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A missing "userCenterDomain" entry gives "", which makes showAccountCenter show its
     * configuration toast and stop.
     */
    private String getAccountCenterHost() {
        String url;
        Map<String, Object> hostMap = HostUtils.getInstance().getHostParams("ykSdk");
        if (hostMap.get("userCenterDomain") == null) {
            url = "";
        } else {
            url = String.valueOf(hostMap.get("userCenterDomain"));
        }
        return url;
    }

}
