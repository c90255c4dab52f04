/*
 * Runs one-tap phone login: shanYanLogin asks the OneKeyLoginManager for a carrier token, then
 * shanYanLoginToSupreme posts it to the v2 password-free route through HttpHelperV2. The inherited
 * isLogging flag blocks repeat taps. Every failure along the way ends in loginCallBack(1001,
 * message), and analytics events mark each stage's start and end. An older two-step path is also
 * kept. tokenCallSupreMeSession posts the token to validateThenLogin, and if the reply holds a
 * sessionID, sessionCallSupremeTicket makes a second request to regThenLogin. Separately, the
 * class builds the privacy-dialog text models from the cached agreement name and URL.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪验逻辑处理类
 */
public class ShanYanPresenter extends BaseLoginPresenter<ShanYanView> {

    /**
     * Relative routes handed to the HTTP helpers. The first two go through HttpHelper with the
     * legacy parameter set; the V2 route goes through HttpHelperV2 with the token alone.
     */
    private static final String SHANYAN_TOKEN_ROUTER = "/pwdFreeLogin/validateThenLogin";
    private static final String SHANYAN_SESSION_ROUTER = "/pwdFreeLogin/regThenLogin";
    private static final String SHANYAN_TOKEN_ROUTER_V2 = "/authen/v2/pwdFreeLogin";

    public ShanYanPresenter(ShanYanView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        refreshLoginThirdModel(1);
    }

    public void shanYanLogin() {
        // Double-tap guard. The flag is set before the asynchronous SDK call, so taps that arrive
        // while the SDK is still working only get the fast-click notice.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号登录中...", 1);
        ActionEventManager.sendAccountEvent("event_login_oneclick_auth_api_call", "0", ActionEventManager.getEventRespData());
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                // 1000 is the SDK's success code, and result is then a JSON string carrying
                // "token". Any other code logs the raw result and reports a localized failure
                // string.
                if (code == 1000) {
                    //获取到token
                    try {
                        // A missing "token" key also throws JSONException, so it takes the same
                        // parse-error branch as malformed JSON.
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.getString("token");
                        ActionEventManager.sendAccountEvent("event_login_oneclick_auth_api_callback", "0", ActionEventManager.getEventRespData());
                        shanYanLoginToSupreme(token);
                    } catch (JSONException e) {
                        ActionEventManager.sendAccountEvent("event_login_oneclick_auth_api_callback", "1", ActionEventManager.getEventRespData("parse json error"));
                        loginCallBack(1001, "parse json error");
                    }
                } else {
                    ActionEventManager.sendAccountEvent("event_login_oneclick_auth_api_callback", "1", ActionEventManager.getEventRespData(code, result));
                    Logger.showLogI("shan yan get token error" + result);
                    loginCallBack(1001, ResUtils.getString(mActivity, "supreme_shan_yan_login_failed_error"));
                }
            }
        });
    }

    /**
     * 不存在与游戏的手机号与手机验证码时需要先注册在登录，先拿到session
     */
    private void tokenCallSupreMeSession(String token) {
        // An empty or null token returns quietly here, with no loginCallBack and no analytics
        // event.
        if (TextUtils.isEmpty(token)) {
            Logger.showLogI("shan yan token is null");
            return;
        }
        // Client IP, app id, token and type "4" go in first. mBaseMap is added last, so any key it
        // shares with these entries overwrites them.
        Map<String, String> param = new HashMap<>();
        param.put("client_ip", Utils.getIpAddress());
        param.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        param.put("token", token);
        param.put("type", "4");
        param.putAll(mBaseMap);
        ActionEventManager.sendAccountEvent("event_login_oneclick_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER, param, new PackNetCallBack() {
            @Override
            public void success(JSONObject res) throws JSONException {
                // Success needs "code" to be present and equal to 0. If data carries a sessionID,
                // the account still has to be registered, so a second request follows. Otherwise
                // data is already the login result and is handed on with login type 5.
                if (res.has("code") && res.getInt("code") == 0) {
                    JSONObject jsonObject = res.getJSONObject("data");
                    if (jsonObject.has("sessionID")) {
                        String sessionID = jsonObject.getString("sessionID");
                        sessionCallSupremeTicket(sessionID);
                    } else {
                        ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, 5);
                    }
                } else {
                    // This route's error text is read from "message", while the session and v2
                    // routes below read "msg". A reply without the expected key throws
                    // JSONException out of success().
                    String returnContent = res.getString("message");
                    int returnCode = res.getInt("code");
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(returnCode, returnContent));
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnContent, returnCode));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    /**
     * Same empty-token guard as the legacy path: it returns without a callback.
     */
    private void shanYanLoginToSupreme(String token) {
        if (TextUtils.isEmpty(token)) {
            Logger.showLogI("shan yan token is null");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        ActionEventManager.sendAccountEvent("event_login_oneclick_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER_V2, param, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                // getInt throws JSONException if "code" is absent. Unlike the legacy routes, there
                // is no has() check first.
                int returnCode = response.getInt("code");
                if (returnCode == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // The v2 refresh variant gets the data object with login type 5, the same type
                    // the legacy path uses for one-tap login.
                    refreshCacheUserModelAndIsGoToRealNamePageV2(jsonObject, 5);
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "0", ActionEventManager.getEventRespData());
                } else {
                    String msg = response.getString("msg");
                    int code = response.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(code, msg));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    /**
     * sessionID comes from the validateThenLogin reply. "pwd" is the current time in milliseconds
     * turned into a decimal string. mBaseMap is merged last, as in the token request.
     */
    private void sessionCallSupremeTicket(String sessionID) {
        Map<String, String> param = new HashMap<>();
        param.put("client_ip", Utils.getIpAddress());
        param.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        param.put("sessionId", sessionID);
        param.put("pwd", System.currentTimeMillis() + "");
        param.putAll(mBaseMap);
        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_SESSION_ROUTER, param, new PackNetCallBack() {
            @Override
            public void success(JSONObject res) throws JSONException {
                // Success is checked the same way as in the token request, and its data goes to
                // the same legacy refresh with login type 5.
                if (res.has("code") && res.getInt("code") == 0) {
                    JSONObject jsonObject = res.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, 5);
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData());
                } else {
                    String returnContent = res.getString("msg");
                    int returnCode = res.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnContent, returnCode));
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(returnCode, returnContent));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    /**
     * 初始化隐私协议dialog 手机号登录类
     */
    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        // The dialog text is assembled in three parts: the pre-content, the cached agreement name
        // wrapped in 《》 and linked to the cached URL, then the trailing sentence. With a name "N",
        // the result reads "请您阅读并同意《N》，若输入手机号未注册，将为您直接创建账号。".
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setFromPage("");
        privacyContentModel.setPreContent("请您阅读并同意");
        String shanYanName = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String shanyanUrl = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        privacyContentModel.setAppendContent("《" + shanYanName + "》");
        privacyContentModel.setAppendUrl(shanyanUrl);
        privacyContentModel.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return privacyContentModel;
    }

    /**
     * 初始化隐私协议dialog 账号登录类
     */
    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        // Only the pre-content is set here; no agreement link or trailing text is added.
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setFromPage("");
        privacyContentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return privacyContentModel;
    }
}
