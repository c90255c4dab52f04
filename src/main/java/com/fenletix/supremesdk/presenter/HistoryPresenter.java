/*
 * Backs the history-account list screen and its login actions. init loads the stored accounts
 * through SdkActionDelegate and adds them to mModelList in reverse order, masking names and
 * shortening passwords on the model objects as it goes. A separate map from login type number to
 * drawable name supplies each row's icon. The view picks an entry into mModel, then autoLogin,
 * autoLoginV2 or accountLogin sends a request; success passes the response data and the entry's
 * type to the base presenter's refresh method, and any failure reaches loginCallBack with code
 * 1001. deleteLocalAccountHistory uses mModelList directly, so init or setModelList must run
 * before it.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.HistoryView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史账号列表
 */

public class HistoryPresenter extends BaseLoginPresenter<HistoryView> {

    /**
     * Entry the user selected. Each of the three login methods reads its session key, credentials
     * or type from here. getModel creates an empty one lazily, but autoLogin and accountLogin read
     * the field directly.
     */
    private HistoryAccountModel mModel;

    /**
     * Rows in the order they are shown: the reverse of the order getNewVersionHistory returns.
     */
    private List<HistoryAccountModel> mModelList;

    /**
     * Maps a login type number to a drawable resource name. Types 1 and 5 share the phone icon.
     */
    private Map<Integer, String> loginTypeAndIcon = new HashMap<>();

    private static final String ACCOUNT_LOGIN_ROUTE = "/authen/staticLogin.json";

    /**
     * Defaults are filled only while the map is empty. setLoginTypeAndIcon also passes through
     * here, so the defaults are always present before a caller's entries are merged over them.
     */
    private Map<Integer, String> initLoginTypeAndIcon() {
        if (loginTypeAndIcon == null) {
            loginTypeAndIcon = new HashMap<>();
        }
        if (loginTypeAndIcon.isEmpty()) {
            // 登录类型对应的图标 1:手机号 2:通行证账号 3:QQ 4:微信 6:taptap
            loginTypeAndIcon.put(1, "supreme_history_phone_icon"); // 手机验证登录（历史账号列表特殊处理）

            loginTypeAndIcon.put(3, "supreme_history_qq_icon"); // qq
            loginTypeAndIcon.put(4, "supreme_history_wechat_icon"); // 微信
            loginTypeAndIcon.put(6, "supreme_history_taptap_icon"); // taptap
            loginTypeAndIcon.put(7, "supreme_history_douyin_icon"); // 抖音

            loginTypeAndIcon.put(5, "supreme_history_phone_icon"); // 闪验一键登录
            loginTypeAndIcon.put(2, "supreme_history_account_icon"); // 通行证账号（历史账号列表特殊处理）

        }
        return loginTypeAndIcon;
    }

    /**
     * 获取登录类型和对应的图标
     */
    public Map<Integer, String> getLoginTypeAndIcon() {
        return initLoginTypeAndIcon();
    }

    /**
     * 设置登录类型和对应的图标
     *
     * @param loginTypeAndIcon loginTypeAndIcon
     */
    public void setLoginTypeAndIcon(Map<Integer, String> loginTypeAndIcon) {
        // A caller entry whose key already exists, for example 6, replaces that icon name. All
        // other defaults stay.
        getLoginTypeAndIcon().putAll(loginTypeAndIcon);
    }

    public HistoryPresenter(HistoryView mView) {
        super(mView);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        initLoginTypeAndIcon();
        mModelList = new ArrayList<>();
        List<HistoryAccountModel> usersHistory = SdkActionDelegate.getNewVersionHistory(activity);
        // Walks indexes from size down to 1 and reads i - 1, so a history of [A, B, C] becomes
        // mModelList [C, B, A]. An empty history leaves the list empty.
        for (int i = usersHistory.size(); i > 0; i--) {
            HistoryAccountModel localAccount = usersHistory.get(i - 1);
            // Masks type 5 names of at least 11 characters in place on the model object. For
            // example, "13800001111" becomes "138****1111".
            if (localAccount.getType() == 5 && localAccount.getAccountName().length() >= 11) {
                String accountName = localAccount.getAccountName();
                localAccount.setAccountName(accountName.substring(0, 3) + "****" + accountName.substring(7, 11));
            }
            // Type 2 keeps only the first 6 characters of the stored password; a shorter one stays
            // as it is.
            if (localAccount.getType() == 2 && localAccount.getPassword().length() >= 6) {
                String password = localAccount.getPassword();
                String newPassword = password.substring(0, 6);
                localAccount.setPassword(newPassword);
            }
            // Every entry is added whatever its type. The edits above change the same objects that
            // the history list holds.
            mModelList.add(localAccount);

        }
    }

    public List<HistoryAccountModel> getModelList() {
        if (mModelList == null) {
            mModelList = new ArrayList<>();
        }
        return mModelList;
    }

    public void setModelList(List<HistoryAccountModel> modelList) {
        this.mModelList = modelList;
    }

    public HistoryAccountModel getModel() {
        if (mModel == null) {
            mModel = new HistoryAccountModel();
        }
        return mModel;
    }

    public void setModel(HistoryAccountModel model) {
        this.mModel = model;
    }


    /**
     * 删除本地的账号记录
     *
     * @param deleAccount 要删除账号
     */
    public void deleteLocalAccountHistory(HistoryAccountModel deleAccount) {
        // The entry is dropped from the shown list first. The persisted JSON array under
        // "supreme_login_history" is then searched separately, by sndaId.
        mModelList.remove(deleAccount);
        String mSpString = SpUtils.getSpString(mActivity.getApplicationContext(), "supreme_login_history", "");
        JSONArray array = JSON.parseArray(mSpString);
        int index = -1;
        // The scan stops at the first stored element with the same sndaId, so only that one
        // element is removed. If nothing matches, the array is written back unchanged.
        for (int i = 0; i < array.size(); i++) {
            HistoryAccountModel model = JSON.parseObject(array.getString(i), HistoryAccountModel.class);
            if (deleAccount.getSndaId().equals(model.getSndaId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            array.remove(index);
        }
        String str = JSON.toJSONString(array);
        // 记录中含密码和会话信息，只记录条数
        Logger.showLogI("sp json size=" + array.size());
        SpUtils.setSpString(mActivity, "supreme_login_history", str);
    }

    /**
     * 自动登录v1
     */
    public void autoLogin(Activity activity) {
        // V1 auto login sends the selected entry's autoLoginSessionKey through HttpHelper's GET
        // request, together with fixed client fields and device details. It reports a start event,
        // then an end event with status "0" on success or "1" on any failure.
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkManager.getInstance().getConfig().getAppId());
        params.put("areaId", "");
        params.put("productId", "");
        params.put("productVersion", "");
        params.put("version", "21");
        params.put("autoLoginSessionKey", mModel.mAutoSessionKey);
        params.put("locale", "zh_CN");
        params.put("tag", "20");
        params.put("frameType", "3");
        params.put("notgt", "1");
        params.put("authenSource", "1");
        params.put("supremesdk", "1");
        params.put("Gversion", "23");
        params.put("deviceID", EnvPool.getInstance().getStringEnv("device_id", ""));
        params.put("OSType", "android");
        params.put("OSVersion", Build.VERSION.RELEASE);
        params.put("MobileType", Utils.getDeviceType());
        // 登录上报
        params.put("sdkType", "supremesdk");
        params.put("SdkVersion", "2.25.0");
        ActionEventManager.sendAccountEvent(
                "event_login_history_request_start",
                "0",
                ActionEventManager.getEventRespData());
        HttpHelper.getInstance().getLoginRequest("/authen/autoLogin.json", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                // Success requires return_code to be present and equal to 0. Any other body counts
                // as failure; its return_message and return_code are then read with the org.json
                // getters, which throw JSONException if they are missing.
                if (json.has("return_code") && json.getInt("return_code") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(data, mModel.getType());
                    ActionEventManager.sendAccountEvent(
                            "event_login_history_request_end",
                            "0",
                            ActionEventManager.getEventRespData());
                } else {
                    String returnMessage = json.getString("return_message");
                    int code = json.getInt("return_code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, code));
                    // For -10515005, loginCallBack has already reported the failure; the user
                    // additionally sees the message and is sent back to the login page.
                    if (json.getInt("return_code") == -10515005) {
                        mView.showToast(returnMessage);
                        mView.showLoginPage();
                    }
                    ActionEventManager.sendAccountEvent(
                            "event_login_history_request_end",
                            "1",
                            ActionEventManager.getEventRespData(code, returnMessage));
                }

            }

            @Override
            public void failed(int errorCode, String o) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(o, errorCode));
                ActionEventManager.sendAccountEvent(
                        "event_login_history_request_end",
                        "1",
                        ActionEventManager.getEventRespData(errorCode, o));
            }
        });
    }

    /**
     * V2 sends only the session key, to the v2 endpoint, and reads code and msg in place of
     * return_code and return_message. getModel guarantees mModel is non-null before the callback
     * reads mModel.getType(). Here the success event is sent before the refresh, the reverse of
     * v1's order.
     */
    public void autoLoginV2(Activity activity) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> params = new HashMap<>();
        params.put("autoLoginSessionKey", getModel().getAutoSessionKey());
        ActionEventManager.sendAccountEvent(
                "event_login_history_request_start",
                "0",
                ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().getLoginRequest("/authen/v2/autoLogin", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                // No presence check is made on code, so a body without it throws JSONException
                // from getInt.
                if (json.getInt("code") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(
                            "event_login_history_request_end",
                            "0",
                            ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(data, mModel.getType());
                } else {
                    String returnMessage = json.getString("msg");
                    int code = json.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, code));
                    if (json.getInt("code") == -10515005) {
                        mView.showToast(returnMessage);
                        mView.showLoginPage();
                    }
                    ActionEventManager.sendAccountEvent(
                            "event_login_history_request_end",
                            "1",
                            ActionEventManager.getEventRespData(code, returnMessage));
                }
            }

            @Override
            public void failed(int errorCode, String o) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(o, errorCode));
                ActionEventManager.sendAccountEvent(
                        "event_login_history_request_end",
                        "1",
                        ActionEventManager.getEventRespData(errorCode, o));
            }
        });
    }

    /**
     * Posts the selected entry's name and password to ACCOUNT_LOGIN_ROUTE. The name and password
     * are trimmed. While isLogging is true, a repeat call only shows the fast-click notice.
     */
    public void accountLogin() {
        if (isLogging) {
            showFastClick();
            return;
        }
        // A request is sent, and the flag set, only when both the account name and the password
        // are non-empty.
        if (!TextUtils.isEmpty(mModel.getAccountName())
                && !TextUtils.isEmpty(mModel.getPassword())) {
            isLogging = true;

            // 账号密码尝试登录历史
            mView.startLoadingWitchContent("账号登录中...", 1);
            Map<String, String> params = new HashMap<>();
            // mBaseMap goes in first, so the puts that follow override any keys it shares with
            // them.
            params.putAll(mBaseMap);
            params.put("productId", "");
            params.put("productVersion", Utils.getVerName(mActivity));
            params.put("inputUserId", mModel.getAccountName().trim());
            params.put("password", mModel.getPassword().trim());
            params.put("version", "21");
            params.put("locale", "zh_CN");
            params.put("tag", "20");
            params.put("frameType", "3");
            params.put("autoLoginFlag", "1");
            params.put("authenSource", "1");
            params.put("supremesdk", "1");
            params.put("Gversion", "23");
            HttpHelper.getInstance().postLoginRequest(ACCOUNT_LOGIN_ROUTE, params, new PackNetCallBack() {
                @Override
                public void success(JSONObject json) throws JSONException {
                    if (json.has("return_code") && json.getInt("return_code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // Unlike the auto-login methods, this path sends no account events and has
                        // no special case for -10515005.
                        refreshCacheUserModelAndIsGoToRealNamePage(data, mModel.getType());
                    } else {
                        String returnMessage = json.getString("return_message");
                        int code = json.getInt("return_code");
                        loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(returnMessage, code));
                    }
                }

                @Override
                public void failed(int errorCode, String o) {
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(o, errorCode));
                }
            });
        }
    }
}
