/*
 * Handles phone-number plus SMS-code login in two parallel generations. The legacy getPhoneCode
 * and codeLogin send the full mBaseMap filled in init and the plain phone number through
 * HttpHelper, then read return_code and return_message. The V2 methods send only the phone number,
 * encrypted with the app key, through HttpHelperV2, then read code and msg. In both, a successful
 * code request stores checkCodeSessionKey in the login cache model, and the matching login reads
 * it back, so a code must be requested before logging in. All four entry points share the
 * inherited isLogging guard.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号逻辑处理类
 */
public class SmsCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    private static final String SMS_CODE_ROUTER = "/authen/sendCode4login.json";
    private static final String PHONE_CODE_ROUTE = "/authen/loginByPhoneCode.json";
    private static final String PHONE_CODE_ROUTE_v2 = "/authen/v2/loginByPhoneCode";
    private static final String SMS_CODE_ROUTER_V2 = "/authen/v2/sendCode4login";
    /**
     * Tells the view whether to run the resend countdown. It starts true. Only the legacy
     * getPhoneCode changes it: true on success, false on any failure. The V2 request starts the
     * view's timer directly instead.
     */
    private boolean isShowTime = true;

    public SmsCodePresenter(PhoneOrCodeView view) {
        super(view);
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Adds the legacy fixed fields after the base init has prepared mBaseMap. The "_"
        // timestamp is taken once here, so every later legacy request from this presenter sends
        // that same value.
        mBaseMap.put("productId", "");
        mBaseMap.put("productVersion", Utils.getVerName(mActivity));
        mBaseMap.put("version", "21");
        mBaseMap.put("locale", "zh_CN");
        mBaseMap.put("tag", "20");
        mBaseMap.put("frameType", "3");
        mBaseMap.put("authenSource", "1");
        mBaseMap.put("_", System.currentTimeMillis() + "");
        mBaseMap.put("Gversion", "23");
    }

    public void codeLogin(String smsCode) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> param = new HashMap<>();
        // mBaseMap goes in first, so the explicit keys below win over any same-named base entries.
        param.putAll(mBaseMap);
        param.put("autoLoginFlag", "1");
        param.put("supremesdk", "1");
        String inputUserId = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        param.put("inputUserId", inputUserId);
        param.put("checkCode", smsCode);
        // Reads the session key stored by a successful getPhoneCode or getPhoneCodeV2. The code is
        // checked against that key.
        param.put("checkCodeSessionKey", SdkManager.getInstance().getLoginCachesModel().getSmsCodeSession());
        mView.startLoadingWitchContent("账号登录中...", 1);
        ActionEventManager.sendAccountEvent("event_login_phone_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postLoginRequest(PHONE_CODE_ROUTE, param, new PackNetCallBack() {
            @Override
            public void success(JSONObject res) throws JSONException {
                // Success needs "return_code" to be present and equal to 0. The data object then
                // goes to the legacy refresh with login type 1, the type used for phone login.
                if (res.has("return_code") && res.getInt("return_code") == 0) {
                    JSONObject jsonObject = res.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonObject, 1);
                    ActionEventManager.sendAccountEvent("event_login_phone_request_end", "0", ActionEventManager.getEventRespData());
                } else {
                    // getString and getInt throw JSONException if the reply lacks these keys.
                    String returnMessage = res.getString("return_message");
                    int returnCode = res.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    public void codeLoginV2(String smsCode) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> param = new HashMap<>();
        // The phone number is trimmed before encryption, so stray spaces never reach the cipher.
        // If the cached number is null, trim() throws NullPointerException.
        String phoneNum = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber().trim();
        String encryptPhone = EncryptUtilsV2.encrypt(phoneNum, PackUtils.getInstance().getAppKey());
        param.put("inputUserId", encryptPhone);
        param.put("checkCode", smsCode);
        param.put("checkCodeSessionKey", SdkManager.getInstance().getLoginCachesModel().getSmsCodeSession());
        mView.startLoadingWitchContent("账号登录中...", 1);
        ActionEventManager.sendAccountEvent("event_login_phone_request_start", "0", ActionEventManager.getEventRespData());
        // Unlike codeLogin, only the encrypted number, the code and the session key are sent; no
        // mBaseMap fields are added.
        HttpHelperV2.getInstance().postLoginRequest(PHONE_CODE_ROUTE_v2, param, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                // getInt throws JSONException if "code" is missing; there is no has() check as in
                // the legacy reply handling.
                int returnCode = response.getInt("code");
                if (returnCode == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    ActionEventManager.sendAccountEvent("event_login_phone_request_end", "0", ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(jsonObject, 1);
                } else {
                    String msg = response.getString("msg");
                    int code = response.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
                    ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(code, msg));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    public void getPhoneCode() {
        if (isLogging) {
            showFastClick();
            return;
        }
        // The guard is raised here too. The success branch below clears it itself so that the
        // following codeLogin call can pass the guard.
        isLogging = true;
        Map<String, String> sendCodeParam = new HashMap<>();
        sendCodeParam.putAll(mBaseMap);
        String inputUserId = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        sendCodeParam.put("inputUserId", inputUserId);
        sendCodeParam.put("type", "2");
        // The "reget" click event is sent as the request starts, before any reply arrives.
        ActionEventManager.sendAccountEvent("event_login_phone_code_reget_click", "0", ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postLoginRequest(SMS_CODE_ROUTER, sendCodeParam, new PackNetCallBack() {
            @Override
            public void success(JSONObject res) throws JSONException {
                if (res.has("return_code") && res.getInt("return_code") == 0) {
                    JSONObject jsonObject = res.getJSONObject("data");
                    isLogging = false;
                    isShowTime = true;
                    // This stored session key is what codeLogin later sends as
                    // checkCodeSessionKey.
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(jsonObject.getString("checkCodeSessionKey"));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "0", ActionEventManager.getEventRespData());
                } else {
                    // Failure clears isShowTime so the view does not start a countdown for a code
                    // that was never sent.
                    isShowTime = false;
                    String returnMessage = res.getString("return_message");
                    int returnCode = res.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "1", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String message) {
                // A transport failure is treated the same as a server error code: no countdown and
                // a 1001 callback.
                isShowTime = false;
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    public void getPhoneCodeV2() {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        // Unlike getPhoneCode, this variant shows its own "sending SMS" loading state. On success
        // it ends that state and starts the view's timer itself.
        mView.startLoadingWitchContent("短信发送中...", 1);
        Map<String, String> sendCodeParam = new HashMap<>();
        String phoneNum = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber().trim();
        String encryptPhone = EncryptUtilsV2.encrypt(phoneNum, PackUtils.getInstance().getAppKey());
        sendCodeParam.put("inputUserId", encryptPhone);
        HttpHelperV2.getInstance().postLoginRequest(SMS_CODE_ROUTER_V2, sendCodeParam, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                int returnCode = response.getInt("code");
                if (returnCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // Clearing the flag on success lets codeLoginV2 pass the guard. Error paths
                    // leave the flag to loginCallBack.
                    isLogging = false;
                    // This stored key is what codeLoginV2 sends alongside the code.
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(data.getString("checkCodeSessionKey"));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "0", ActionEventManager.getEventRespData());
                    mView.endLoading();
                    mView.beginTimer();
                } else {
                    String msg = response.getString("msg");
                    int code = response.getInt("code");
                    // The error text comes from "msg", matching the v2 login reply format.
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "1", ActionEventManager.getEventRespData(code, msg));
                }
            }

            @Override
            public void failed(int code, String message) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                ActionEventManager.sendAccountEvent("event_login_phone_code_request_end_reget", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }
}
