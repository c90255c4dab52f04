/*
 * Drives the phone-number login step: it fills the shared base parameters at init, sends a request
 * for an SMS login code and, when it succeeds, stores the session key and shown number in the
 * SDK's login cache and moves the view to the code page. The two request methods share the
 * isLogging guard, so a second tap while a request is pending only shows a fast-click notice. They
 * differ in route, in payload and in the response fields they read. The presenter also supplies
 * the privacy-dialog texts and checks the phone number format.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Intent;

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
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    /**
     * The V2 route goes through HttpHelperV2 with an encrypted number; the older JSON route goes
     * through HttpHelper with the full base map.
     */
    private static final String SMS_CODE_ROUTER_V2 = "/authen/v2/sendCode4login";
    private static final String SMS_CODE_ROUTER = "/authen/sendCode4login.json";

    public PhoneCodePresenter(PhoneOrCodeView PhoneCodeView) {
        super(PhoneCodeView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Fixed client fields sent with every request from getPhoneCode; "_" is the time taken
        // once at init, so later requests reuse that same value.
        mBaseMap.put("productId", "");
        mBaseMap.put("productVersion", Utils.getVerName(mActivity));
        mBaseMap.put("version", "21");
        mBaseMap.put("locale", "zh_CN");
        mBaseMap.put("tag", "20");
        mBaseMap.put("frameType", "3");
        mBaseMap.put("authenSource", "1");
        mBaseMap.put("_", System.currentTimeMillis() + "");
        mBaseMap.put("Gversion", "23");
        refreshLoginThirdModel(1);
    }

    public void getPhoneCode(final String number) {
        // The number is cached before the busy check, so even an ignored tap updates it.
        SdkManager.getInstance().getLoginCachesModel().setPhoneNumber(number);
        if (isLogging) {
            showFastClick();
            return;
        }
        // Set before the request so that taps during it are blocked; only the success path below
        // sets it back to false.
        isLogging = true;
        mView.startLoadingWitchContent("短信发送中...", 1);

        Map<String, String> tmp = new HashMap<>();
        // Copied into a fresh map so that inputUserId and type never enter the shared base map.
        tmp.putAll(mBaseMap);
        tmp.put("inputUserId", number);
        tmp.put("type", "2");       //短信验证登录;
        ActionEventManager.sendAccountEvent("event_login_phone_code_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postLoginRequest(SMS_CODE_ROUTER, tmp, new PackNetCallBack() {
            @Override
            public void success(JSONObject backInfo) throws JSONException {
                // A response without return_code, or with any nonzero value, takes the error
                // branch, which then reads return_message.
                if (backInfo.has("return_code") && backInfo.getInt("return_code") == 0) {
                    JSONObject param = backInfo.getJSONObject("data");
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(param.getString("checkCodeSessionKey"));
                    // The number to show is optional; without "mobile" the earlier cached value is
                    // left as it is.
                    if (param.has("mobile")) {
                        String accountShow = param.optString("mobile");
                        SdkManager.getInstance().getLoginCachesModel().setChangeNumber(accountShow);
                    }
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "0", ActionEventManager.getEventRespData());
                    mView.endLoading();
                    isLogging = false;
                    mView.goToSmsCodePage();
                } else {
                    String message = backInfo.getString("return_message");
                    int errCode = backInfo.getInt("return_code");
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(errCode, message));
                    // Both error paths report code 1001 with a text built from the server message
                    // and code.
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, errCode));
                }
            }

            @Override
            public void failed(int code, String msg) {
                ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(code, msg));
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
            }
        });
    }

    public void getPhoneCodeV2(final String number) {
        SdkManager.getInstance().getLoginCachesModel().setPhoneNumber(number);
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("短信发送中...", 1);

        Map<String, String> tmp = new HashMap<>();
        // Only the trimmed number, encrypted with the app key, is sent; none of the base map
        // fields go on this route.
        tmp.put("inputUserId", EncryptUtilsV2.encrypt(number.trim(), PackUtils.getInstance().getAppKey()));
        ActionEventManager.sendAccountEvent("event_login_phone_code_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(SMS_CODE_ROUTER_V2, tmp, new PackNetCallBack() {
            @Override
            public void success(JSONObject backInfo) throws JSONException {
                // V2 responses use "code", "msg" and "account" in place of "return_code",
                // "return_message" and "mobile"; a missing "code" throws JSONException.
                int code = backInfo.getInt("code");
                if (code == 0) {
                    JSONObject param = backInfo.getJSONObject("data");
                    SdkManager.getInstance().getLoginCachesModel().setSmsCodeSession(param.getString("checkCodeSessionKey"));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "0", ActionEventManager.getEventRespData());
                    //获取手机号
                    if (param.has("account")) {
                        // Stored as the number to show on the code page when the server returns
                        // it.
                        String accountShow = param.optString("account");
                        SdkManager.getInstance().getLoginCachesModel().setChangeNumber(accountShow);
                    }
                    mView.endLoading();
                    isLogging = false;
                    mView.goToSmsCodePage();
                } else {
                    String message = backInfo.getString("msg");
                    int erronCode = backInfo.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, erronCode));
                    ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(erronCode, message));
                }
            }

            @Override
            public void failed(int code, String msg) {
                // Transport failures report 1001 just as server errors do, then log the end event.
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
                ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(code, msg));
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        PrivacyContentModel contentModel = new PrivacyContentModel();
        contentModel.setFromPage("");
        contentModel.setPreContent("请您阅读并同意");
        contentModel.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return contentModel;
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        // Account-login wording has only the leading text and no trailing note.
        PrivacyContentModel contentModel = new PrivacyContentModel();
        contentModel.setFromPage("");
        contentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return contentModel;
    }

    public boolean checkPhoneNumberIsRight(String phone) {
        // Accepts exactly eleven digits starting with 1, e.g. "12345678901" passes while a
        // ten-digit string, spaces or a leading "+" fail; the input is not trimmed.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher m = pattern.matcher(phone);
        return m.matches();
    }
}
