/*
 * Drives username-and-password login for an AccountView in two request forms. accountLogin builds
 * a form from the shared base map plus fixed protocol fields, posts it through HttpHelper and
 * reads return_code/return_message. accountLoginV2 posts only the trimmed user id and the password
 * encrypted with the pack app key through HttpHelperV2, and reads code/msg. Both guard on the
 * inherited isLogging flag, show a loading state and emit start and end account events. On success
 * they hand the data object to the base login presenter's caching step; any failure goes to
 * loginCallBack with 1001.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.model.PrivacyContentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通账号登录 presenter
 */
public class AccountPresenter extends BaseLoginPresenter<AccountView> {

    // 路由
    private final static String ACCOUNT_LOGIN_ROUTE = "/authen/staticLogin.json";
    private final static String ACCOUNT_LOGIN_ROUTE_V2 = "/authen/v2/staticLogin";

    /**
     * @param view 具体的View
     */
    public AccountPresenter(AccountView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Calls the base init first so that mActivity and mBaseMap exist before the third-party
        // login model is refreshed; 2 is the same argument the success paths pass to the caching
        // step.
        refreshLoginThirdModel(2);
    }

    public void accountLogin(String inputUserId, String password) {
        // A second tap while a request is in flight only shows the fast-click toast; loginCallBack
        // clears the flag again when a result arrives.
        if (isLogging) {
            showFastClick();
            return;
        }

        // Empty input returns before isLogging is set, so the guard is not left on and the next
        // tap is accepted.
        if (inputUserId.isEmpty() || password.isEmpty()) {
            return;
        }

        isLogging = true;

        //UI界面展示
        mView.startLoadingWitchContent("账号登录中...", 1);

        Map<String, String> postMap = new HashMap<>();
        // A fresh map per call takes appId and channelId from mBaseMap, so the per-request fields
        // below never end up in the shared map; if init has not run, mBaseMap is still null here.
        postMap.putAll(mBaseMap);
        postMap.put("productId", "");
        postMap.put("productVersion", Utils.getVerName(mActivity));
        postMap.put("inputUserId", inputUserId.trim());
        postMap.put("password", password.trim());
        postMap.put("version", "21");
        postMap.put("locale", "zh_CN");
        postMap.put("tag", "20");
        postMap.put("frameType", "3");
        postMap.put("autoLoginFlag", "1");
        postMap.put("authenSource", "1");
        postMap.put("supremesdk", "1");
        postMap.put("Gversion", "23");

        ActionEventManager.sendAccountEvent("event_login_pass_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().postLoginRequest(ACCOUNT_LOGIN_ROUTE, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                // Success needs return_code to be present and equal to 0. Anything else takes the
                // failure branch, where getString and getInt throw JSONException if return_message
                // or return_code is missing.
                if (responseObj.has("return_code") && responseObj.getInt("return_code") == 0) {
                    // 成功
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(dataObj, 2);
                    ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData());
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("return_message");
                    int returnCode = responseObj.getInt("return_code");
                    // Code 1001 makes loginCallBack end the loading state, toast the text from
                    // showCodeOrMessage and clear isLogging, without invoking the SDK global
                    // callback or dismissing the dialog.
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                // Transport-level failures take the same 1001 path as server-side errors, so the
                // user sees one kind of toast either way.
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }

    /**
     * 新登录
     *
     * @param inputUserId
     * @param password
     */
    public void accountLoginV2(String inputUserId, String password) {
        if (isLogging) {
            showFastClick();
            return;
        }

        if (inputUserId.isEmpty() || password.isEmpty()) {
            return;
        }

        isLogging = true;

        //UI界面展示
        mView.startLoadingWitchContent("账号登录中...", 1);

        Map<String, String> postMap = new HashMap<>();
        postMap.put("inputUserId", inputUserId.trim());
        // Only the password is encrypted, with the pack app key; unlike V1, no base map or
        // protocol fields are sent, because the V2 helper receives just these two entries.
        postMap.put("password", EncryptUtilsV2.encrypt(password.trim(), PackUtils.getInstance().getAppKey()));

        ActionEventManager.sendAccountEvent("event_login_pass_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postLoginRequest(ACCOUNT_LOGIN_ROUTE_V2, postMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject responseObj) throws JSONException {
                // There is no has() check here, so a response without code makes getInt throw
                // JSONException out of success.
                if (responseObj.getInt("code") == 0) {
                    // 成功
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData());
                    // In V2 the end event is sent before the caching step, while V1 sends it
                    // after.
                    refreshCacheUserModelAndIsGoToRealNamePageV2(dataObj, 2);
                } else {
                    // 失败或错误
                    String returnMessage = responseObj.getString("msg");
                    int returnCode = responseObj.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, returnCode));
                    ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData(returnCode, returnMessage));
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorMsg, code));
                ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData(code, errorMsg));
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel contentModel = new PrivacyContentModel();
        // Tags the privacy dialog with the password-login event name as its source page, alongside
        // the lead-in text shown before the policy links.
        contentModel.setFromPage("event_login_pass_privacy_click");
        contentModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return contentModel;
    }
}
