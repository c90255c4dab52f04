/*
 * Sends SMS verification codes and binds a phone number to the logged-in account. Each step has a
 * V1 form (HttpHelper, return_code/return_message) and a V2 form (HttpHelperV2, code/msg,
 * encrypted user id). A code request must succeed before binding: its response's
 * checkCodeSessionKey is stored in mSmcCodeSession and sent with the bind request, and V1 and V2
 * share that field. All four calls use the inherited isLogging guard. Failures and a successful
 * bind clear it through loginCallBack with 3001 or 3000; a successful code request clears it
 * directly.
 */
package com.fenletix.supremesdk.presenter;

import android.os.Build;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BindPhoneView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号 presenter
 */
public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    // 路由
    private final static String SMS_CODE_ROUTER = "/authen/sendCode4login.json";
    /**
     * V2 code route; it is posted through HttpHelperV2 with an encrypted user id instead of the
     * base map.
     */
    private final static String SMS_CODE_ROUTER_V2 = "/authen/v2/sendCode";

    private final static String BIND_PHONE_ROUTER = "/authen/bindPhoneValidCode.json";
    /**
     * V2 bind route; it sends the auto-login session key in place of tgt and sndaId.
     */
    private final static String BIND_PHONE_ROUTER_V2 = "/authen/v2/bindPhoneValidCode";

    /**
     * Starts empty and is overwritten by each successful code request, whichever version made it.
     * A bind sent before any code request has succeeded carries the initial value.
     */
    private String mSmcCodeSession = "";

    /**
     * @param view 具体的View
     */
    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    public void getPhoneCode(String inputUserId) {
        if (isLogging) {
            showFastClick();
            return;
        }

        // Set without checking the input for emptiness. The success branch clears it directly, and
        // both failure paths clear it through loginCallBack.
        isLogging = true;

        mView.startLoadingWitchContent("短信发送中...", 1);

        Map<String, String> postMap = new HashMap<>();
        // Copies appId and channelId from mBaseMap, so init must have run before a code is
        // requested.
        postMap.putAll(mBaseMap);
        // The V1 code request sends the phone number as given, untrimmed and unencrypted.
        postMap.put("inputUserId", inputUserId);
        postMap.put("type", "2");

        ActionEventManager.sendAccountEvent("event_bind_phone_code_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().postLoginRequest(SMS_CODE_ROUTER, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                // Success is handled here instead of through loginCallBack, so only the loading
                // state ends: no toast, no SDK callback and no dialog change.
                if (responseObj.has("return_code") && responseObj.getInt("return_code") == 0) {
                    // 成功
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    isLogging = false;
                    // Stored for the later bind call; getString throws JSONException if the key is
                    // missing, after isLogging has already been cleared.
                    mSmcCodeSession = dataObj.getString("checkCodeSessionKey");
                    ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData());
                    mView.endLoading();
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("return_message");
                    int returnCode = responseObj.getInt("return_code");
                    // 3001 makes loginCallBack end loading, toast the message and clear isLogging,
                    // while the bind page stays open for another attempt.
                    loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }

    /**
     * 新登录
     *
     * @param inputUserId
     */
    public void getPhoneCodeV2(String inputUserId) {
        if (isLogging) {
            showFastClick();
            return;
        }

        isLogging = true;

        mView.startLoadingWitchContent("短信发送中...", 1);

        Map<String, String> postMap = new HashMap<>();
        // The phone number is trimmed and then encrypted with the pack app key, the same
        // encryption the V2 password login uses.
        postMap.put("inputUserId", EncryptUtilsV2.encrypt(inputUserId.trim(), PackUtils.getInstance().getAppKey()));
        // The session key is read from the current login model, so this request applies to the
        // account that is already logged in.
        postMap.put("autoLoginSessionKey", SdkManager.getInstance().getLoginModel().getAutoLoginSessionKey());

        ActionEventManager.sendAccountEvent("event_bind_phone_code_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postLoginRequest(SMS_CODE_ROUTER_V2, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                // Unlike the V2 bind call, this branch checks has("code") first, so a response
                // without code is treated as a failure; reading code again there then throws
                // JSONException.
                if (responseObj.has("code") && responseObj.getInt("code") == 0) {
                    // 成功
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    isLogging = false;
                    mSmcCodeSession = dataObj.getString("checkCodeSessionKey");
                    ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData());
                    mView.endLoading();
                    // Only V2 starts the view's resend countdown, and only after the code has
                    // actually been sent.
                    mView.beginTimer();
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("msg");
                    int returnCode = responseObj.getInt("code");
                    loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_bind_phone_code_request_end", "0", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }

    public void bindPhone(String inputUserId, String checkCode) {
        if (isLogging) {
            showFastClick();
            return;
        }

        isLogging = true;

        //UI界面展示
        mView.startLoadingWitchContent("绑定账号中...", 1);

        Map<String, String> postMap = new HashMap<>();
        postMap.putAll(mBaseMap);
        postMap.put("mobile", inputUserId);
        // The device model from Build.MODEL goes with the bind request under MobileType.
        postMap.put("MobileType", Build.MODEL);
        // tgt and sndaId come from the current login model, so a login must have completed before
        // binding.
        postMap.put("tgt", SdkManager.getInstance().getLoginModel().getTgt());
        postMap.put("sndaId", SdkManager.getInstance().getLoginModel().getSndaId());
        postMap.put("checkCode", checkCode);
        // Session key from the last successful code request; if none has succeeded, the initial
        // value goes out.
        postMap.put("checkCodeSessionKey", mSmcCodeSession);

        ActionEventManager.sendAccountEvent("event_bind_phone_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().postLoginRequest(BIND_PHONE_ROUTER, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                if (responseObj.has("return_code") && responseObj.getInt("return_code") == 0) {
                    // 成功
                    loginCallBack(3000, ResUtils.getString(mActivity, "bind_phone_success"));
                    ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "0", ActionEventManager.getEventRespData());
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("return_message");
                    int returnCode = responseObj.getInt("return_code");
                    loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    // Bind end events pass "1" as the second argument on failure, while success
                    // and the code request events pass "0".
                    ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "1", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "1", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }

    /**
     * 新登录
     *
     * @param inputUserId
     * @param checkCode
     */
    public void bindPhoneV2(String inputUserId, String checkCode) {
        if (isLogging) {
            showFastClick();
            return;
        }

        isLogging = true;

        //UI界面展示
        mView.startLoadingWitchContent("绑定账号中...", 1);

        Map<String, String> postMap = new HashMap<>();

        // The V2 bind sends the encrypted, trimmed number and identifies the account by
        // autoLoginSessionKey rather than by tgt and sndaId.
        postMap.put("inputUserId", EncryptUtilsV2.encrypt(inputUserId.trim(), PackUtils.getInstance().getAppKey()));
        postMap.put("autoLoginSessionKey", SdkManager.getInstance().getLoginModel().getAutoLoginSessionKey());
        postMap.put("checkCode", checkCode);
        // Pairs the code the user typed with the session key saved from getPhoneCode or
        // getPhoneCodeV2.
        postMap.put("checkCodeSessionKey", mSmcCodeSession);

        ActionEventManager.sendAccountEvent("event_bind_phone_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postLoginRequest(BIND_PHONE_ROUTER_V2, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                // There is no has() guard here, so a response without code makes getInt throw
                // JSONException out of success.
                if (responseObj.getInt("code") == 0) {
                    // 成功
                    loginCallBack(3000, ResUtils.getString(mActivity, "bind_phone_success"));
                    ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "0", ActionEventManager.getEventRespData());
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("msg");
                    int returnCode = responseObj.getInt("code");
                    loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "1", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                // Transport failures take the same 3001 path as server errors, so the bind page
                // stays open and shows the message.
                loginCallBack(3001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_bind_phone_request_end", "1", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }
}
