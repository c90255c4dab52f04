/*
 * Static helpers that drive the SDK's account login flow. They start the one-key phone login SDK
 * and cache the number it returns, and they send silent auto-login requests with a stored session
 * key: version 1 is a GET through HttpHelper and version 2 is a POST through HttpHelperV2. A login
 * result then either opens the login or real-name dialog, or is handed to the game through
 * callBackRunOnUiThread with code 1000. Server payloads are turned into a LoginUserModel held by
 * the SdkManager singleton, then added to a JSON history list in shared preferences under
 * "supreme_login_history", which older stores are migrated into. The parse methods must run before
 * saveLoginDataToLocal, which reads the model they set on SdkManager.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.LoginUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields of its own, so all shared state lives in
 * SdkManager, its view and cache models, and shared preferences.
 */
public class SdkActionDelegate {

    /**
     * The "api_call" event is sent before init starts, and the phone lookup is chained from the
     * init callback. getShanYanPhoneNumber therefore never runs unless init has reported code
     * 1022; any other code is logged and reported as a failed "get_callback" event carrying the
     * code and the result text.
     */
    public static void initShanYan(final Context context, final String appId) {
        ActionEventManager.sendAccountEvent("event_login_oneclick_phone_get_api_call", "0",
                ActionEventManager.getEventRespData());
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (code == 1022) {
                    getShanYanPhoneNumber();
                } else {
                    ActionEventManager.sendAccountEvent("event_login_oneclick_phone_get_callback", "1",
                            ActionEventManager.getEventRespData(code, result));
                    Logger.showLogD("闪验初始化失败,code=" + code + " 错误内容是" + result);
                }
            }
        });
    }

    private static void getShanYanPhoneNumber() {
        // The result is a JSON string; only code 1022 is handled as success here. optString
        // returns an empty string for an absent key, so missing fields are cached as empty rather
        // than throwing, and only text that is not valid JSON reaches the catch branch.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                if (code == 1022) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        SdkManager.getInstance().getLoginCachesModel().setShanYanNumber(jsonObject.optString("number"));
                        SdkManager.getInstance().getLoginCachesModel().setShanYanName(jsonObject.optString("protocolName"));
                        SdkManager.getInstance().getLoginCachesModel().setShanYanUrl(jsonObject.optString("protocolUrl"));
                        // The switch flag is set only after all three values are cached, so once
                        // it is true the number, protocol name and URL are in place.
                        SdkManager.getInstance().getViewManager().getLoginSwitchModel()
                                .setShanYanConfigSuccess(true);
                        Logger.showLogD("闪验初始化成功");
                        ActionEventManager.sendAccountEvent("event_login_oneclick_phone_get_callback", "0",
                                ActionEventManager.getEventRespData());
                    } catch (JSONException e) {
                        Logger.showLogI("shan yan parse json exception");
                        ActionEventManager.sendAccountEvent("event_login_oneclick_phone_get_callback", "1",
                                ActionEventManager.getEventRespData(result));
                    }
                } else {
                    ActionEventManager.sendAccountEvent("event_login_oneclick_phone_get_callback", "1",
                            ActionEventManager.getEventRespData(code, result));
                    Logger.showLogI("shan yan get phone failed" + result);
                }
            }
        });
    }

    /**
     * Version 1 silent auto-login: the model's auto session key is sent together with a fixed set
     * of form values, the device id from EnvPool (empty string when unset), the OS release and the
     * device type. Both callbacks first clear the legacy V1 "auto_login_session_key" preference,
     * so the legacy key is removed whatever the outcome.
     */
    public static void autoLoginWithNoPage(final HistoryAccountModel model, final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkManager.getInstance().getConfig().getAppId());
        params.put("areaId", "");
        params.put("productId", "");
        params.put("productVersion", "");
        params.put("version", "21");
        params.put("autoLoginSessionKey", model.getAutoSessionKey());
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
        params.put("sdkType", "supremesdk");
        params.put("SdkVersion", "2.25.0");
        ActionEventManager.sendAccountEvent("event_login_auto_request_start", "0",
                ActionEventManager.getEventRespData());
        // A business-level error still arrives in success() with a nonzero return_code; only
        // transport-level failures come through failed().
        HttpHelper.getInstance().getLoginRequest("/authen/autoLogin.json", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                SpUtils.clearOldV1SpString(activity, "auto_login_session_key", "");
                parseAutoLoginSuccessResult(model, json, activity);
            }

            @Override
            public void failed(int code, String message) {
                SpUtils.clearOldV1SpString(activity, "auto_login_session_key", "");
                DialogManager.getInstance().dismissSupremeDialog();
                ToastManager.getInstance().showToast(activity, message);
                List<HistoryAccountModel> list = getNewVersionHistory(activity);
                if (!list.isEmpty()) {
                    SdkManager.getInstance().getViewManager().setLogoutCall(true);
                }
                SdkManager.getInstance().login();
                ActionEventManager.sendAccountEvent("event_login_auto_request_end", "1",
                        ActionEventManager.getEventRespData(code, message));
            }
        });
    }

    /**
     * Version 2 silent auto-login sends only the session key, as a POST to the v2 endpoint. Unlike
     * version 1, the failure path reports the end event first and then clears the legacy key and
     * does the UI handling.
     */
    public static void autoLoginV2WithNoPage(final HistoryAccountModel model, final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("autoLoginSessionKey", model.getAutoSessionKey());
        ActionEventManager.sendAccountEvent("event_login_auto_request_start", "0",
                ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest("/authen/v2/autoLogin", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                SpUtils.clearOldV1SpString(activity, "auto_login_session_key", "");
                parseAutoLoginSuccessResultV2(model, json, activity);
            }

            @Override
            public void failed(int code, String message) {
                ActionEventManager.sendAccountEvent("event_login_auto_request_end", "1",
                        ActionEventManager.getEventRespData(code, message));
                SpUtils.clearOldV1SpString(activity, "auto_login_session_key", "");
                DialogManager.getInstance().dismissSupremeDialog();
                ToastManager.getInstance().showToast(activity, message);
                List<HistoryAccountModel> list = getNewVersionHistory(activity);
                if (!list.isEmpty()) {
                    SdkManager.getInstance().getViewManager().setLogoutCall(true);
                }
                SdkManager.getInstance().login();
            }
        });
    }

    /**
     * The error code is appended in parentheses unless the packaged param
     * "gs_supreme_is_show_code" is false; when the param is absent the default is true. Example:
     * message "Login failed" with code 5 becomes "Login failed(5)".
     */
    public static String showCodeOrMessage(String message, int errorCode) {
        SDKParams supremeSDKParams = PackUtils.getInstance().getSDKParams();
        boolean showErrorCode = supremeSDKParams.getBoolean("gs_supreme_is_show_code", true);
        if (showErrorCode) {
            message = message + "(" + errorCode + ")";
        }
        return message;
    }

    /**
     * Reads the V1 envelope with getInt/getString, which throw JSONException when "return_code" or
     * "return_message" is missing; the exception propagates out of success(). A nonzero code
     * reports a failed end event and dismisses the dialog. Code -10515005 toasts the raw message
     * and opens the login dialog with true as its second argument; any other code marks logout
     * when history exists, calls login() and toasts the message with its code.
     */
    private static void parseAutoLoginSuccessResult(final HistoryAccountModel model, JSONObject json,
                                                    final Activity activity) throws JSONException {
        int errorCode = json.getInt("return_code");
        String message = json.getString("return_message");
        if (errorCode != 0) {
            ActionEventManager.sendAccountEvent("event_login_auto_request_end", "1",
                    ActionEventManager.getEventRespData(errorCode, message));
            DialogManager.getInstance().dismissSupremeDialog();
            if (errorCode == -10515005) {
                ToastManager.getInstance().showToast(activity, message);
                SdkManager.getInstance().showLoginDialog("login", true, false);
            } else {
                List<HistoryAccountModel> list = getNewVersionHistory(activity);
                if (!list.isEmpty()) {
                    SdkManager.getInstance().getViewManager().setLogoutCall(true);
                }
                SdkManager.getInstance().login();
                ToastManager.getInstance().showToast(activity, showCodeOrMessage(message, errorCode));
            }
        } else {
            ActionEventManager.sendAccountEvent("event_login_auto_request_end", "0",
                    ActionEventManager.getEventRespData());
            // The V1 "data" object is parsed with the V2 parser, so the account name comes from
            // "account" and the type is mapped from "loginId".
            JSONObject data = json.getJSONObject("data");
            parseLoginDataToUserModelV2(data);
            // saveLoginDataToLocal has to follow the parse step because it reads the
            // LoginUserModel just set on SdkManager.
            saveLoginDataToLocal();
            // Status 0 routes to the real-name dialog instead of finishing the login. Any other
            // status delivers the whole data object as a JSON string through callBackRunOnUiThread
            // with code 1000.
            int status = data.getInt("status");
            if (status == 0) {
                DialogManager.getInstance().dismissSupremeDialog();
                SdkManager.getInstance().showLoginDialog("real_name", false, false);
            } else {
                String info = data.toString();
                SdkManager.getInstance().callBackRunOnUiThread(1000, info);
            }
        }
    }

    /**
     * The V2 envelope uses "code" and "msg". For -10515005 the login dialog's second argument is
     * true only when the history list is non-empty, and the toast includes the code. Other nonzero
     * codes mark logout when history exists and open the login dialog directly (version 1 calls
     * login() instead), then report the failed end event.
     */
    private static void parseAutoLoginSuccessResultV2(final HistoryAccountModel model, JSONObject json,
                                                      final Activity activity) throws JSONException {
        int code = json.getInt("code");
        String msg = json.getString("msg");
        if (code != 0) {
            DialogManager.getInstance().dismissSupremeDialog();
            if (code == -10515005) {
                List<HistoryAccountModel> list = getNewVersionHistory(activity);
                if (!list.isEmpty()) {
                    SdkManager.getInstance().showLoginDialog("login", true, false);
                } else {
                    SdkManager.getInstance().showLoginDialog("login", false, false);
                }
                ToastManager.getInstance().showToast(activity, showCodeOrMessage(msg, code));
            } else {
                List<HistoryAccountModel> list = getNewVersionHistory(activity);
                if (!list.isEmpty()) {
                    SdkManager.getInstance().getViewManager().setLogoutCall(true);
                }
                SdkManager.getInstance().showLoginDialog("login", false, false);
                ToastManager.getInstance().showToast(activity, showCodeOrMessage(msg, code));
                ActionEventManager.sendAccountEvent("event_login_auto_request_end", "1",
                        ActionEventManager.getEventRespData(code, msg));
            }
        } else {
            ActionEventManager.sendAccountEvent("event_login_auto_request_end", "0",
                    ActionEventManager.getEventRespData());
            JSONObject data = json.getJSONObject("data");
            parseLoginDataToUserModelV2(data);
            saveLoginDataToLocal();
            int status = data.getInt("status");
            if (status == 0) {
                DialogManager.getInstance().dismissSupremeDialog();
                SdkManager.getInstance().showLoginDialog("real_name", false, false);
            } else {
                // This second save finds, by sndaId, the entry written moments earlier and
                // replaces it at the end of the list, so no duplicate entry is created.
                saveLoginDataToLocal();
                SdkManager.getInstance().callBackRunOnUiThread(1000, data.toString());
            }
        }
    }

    /**
     * Builds a fresh model that replaces whatever SdkManager held, using the caller's
     * loginWayType. Type 0 means the type is deduced from the payload by refreshLoginUserModel.
     * Types 1 and 2 take "displayName", 3 and 4 take "nickname", 6 and above take "nickname", and
     * negative types get no account name.
     */
    public static void parseLoginDataToUserModel(JSONObject result, int loginWayType) {
        LoginUserModel loginModel = new LoginUserModel();
        // optInt and optString default to 0 and "" for absent keys, so a sparse payload yields
        // zeros and empty strings instead of exceptions.
        loginModel.setIsAdult(result.optInt("isAdult"));
        loginModel.setUserAge(result.optInt("userAge"));
        loginModel.setTgt(result.optString("tgt"));
        loginModel.setSndaId(result.optString("sndaId"));
        loginModel.setAutoLoginSessionKey(result.optString("autoLoginSessionKey"));
        loginModel.setTicket(result.optString("ticket"));
        loginModel.setToken(result.optString("token"));
        loginModel.setType(loginWayType);
        if (loginWayType == 0) {
            refreshLoginUserModel(loginModel, result);
            // displayName is only a fallback here: it is used when refreshLoginUserModel left the
            // account name empty, for instance a 312/313 user whose nickname is "".
            if (TextUtils.isEmpty(loginModel.getAccountName())) {
                loginModel.setAccountName(result.optString("displayName"));
            }
        } else {
            if (loginWayType == 2 || loginWayType == 1) {
                loginModel.setAccountName(result.optString("displayName"));
            }
            if (loginWayType == 3 || loginWayType == 4) {
                loginModel.setAccountName(result.optString("nickname"));
            }
            // Type 5 tries the fields in order mobile, then displayName, then inputUserId.
            // Example: mobile "" and displayName "abc" give account name "abc", and inputUserId is
            // never read.
            if (loginWayType == 5) {
                String mobile = result.optString("mobile");
                if (TextUtils.isEmpty(mobile)) {
                    mobile = result.optString("displayName");
                }
                if (TextUtils.isEmpty(mobile)) {
                    mobile = result.optString("inputUserId");
                }
                loginModel.setAccountName(mobile);
            }
            if (loginWayType >= 6) {
                loginModel.setAccountName(result.optString("nickname"));
            }
        }
        SdkManager.getInstance().setLoginModel(loginModel);
    }

    /**
     * Maps the server's loginId to the local type: 101 or 102 give 1, 103 gives 2, 312 gives 3,
     * 313 gives 4, 50018 gives 7 and 33333 gives 6. Any other value, including a missing one
     * (optInt returns 0), falls back to 2. Only sndaId, the session key, the ticket, the type and
     * the "account" name are filled in; tgt, token and the age fields keep LoginUserModel's
     * defaults.
     */
    public static void parseLoginDataToUserModelV2(JSONObject result) {
        LoginUserModel loginModel = new LoginUserModel();
        loginModel.setSndaId(result.optString("sndaId"));
        loginModel.setAutoLoginSessionKey(result.optString("autoLoginSessionKey"));
        loginModel.setTicket(result.optString("ticket"));
        int loginWay = result.optInt("loginId");
        if (loginWay == 101 || loginWay == 102) {
            loginModel.setType(1);
        } else if (loginWay == 103) {
            loginModel.setType(2);
        } else if (loginWay == 312) {
            loginModel.setType(3);
        } else if (loginWay == 313) {
            loginModel.setType(4);
        } else if (loginWay == 50018) {
            loginModel.setType(7);
        } else if (loginWay == 33333) {
            loginModel.setType(6);
        } else {
            loginModel.setType(2);
        }
        loginModel.setAccountName(result.optString("account"));
        SdkManager.getInstance().setLoginModel(loginModel);
    }

    /**
     * The checks run in order and later ones override earlier ones. A thirdPartyId of 312 or 313
     * sets type 3 or 4 with the nickname; an inputUserId starting with "1" then forces type 1 with
     * displayName; if the type is still 0, it becomes 2 with displayName. Example: thirdPartyId
     * 312 and inputUserId "1380" end as type 1. A missing thirdPartyId becomes "0" and matches
     * neither branch.
     */
    private static void refreshLoginUserModel(LoginUserModel loginModel, JSONObject result) {
        String thirdPartyId = String.valueOf(result.optInt("thirdPartyId"));
        if (thirdPartyId.equals("312")) {
            loginModel.setType(3);
            loginModel.setAccountName(result.optString("nickname"));
        } else if (thirdPartyId.equals("313")) {
            loginModel.setType(4);
            loginModel.setAccountName(result.optString("nickname"));
        }
        String inputUserId = result.optString("inputUserId");
        // The isEmpty check must come first, because substring(0, 1) on an empty string throws
        // StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(inputUserId) && inputUserId.substring(0, 1).equals("1")) {
            loginModel.setType(1);
            loginModel.setAccountName(result.optString("displayName"));
        }
        // This catch-all works only because the caller passes a model whose type was set to 0
        // before this method ran.
        if (loginModel.getType() == 0) {
            loginModel.setType(2);
            loginModel.setAccountName(result.optString("displayName"));
        }
    }

    /**
     * Nothing is written when the current login model has no auto-login session key, so every
     * stored history entry carries a key that getAutoHistoryModel can later hand to auto-login.
     */
    public static void saveLoginDataToLocal() {
        Context context = SdkManager.getInstance().getApplication();
        String data = SpUtils.getSpString(context, "supreme_login_history", "");
        LoginUserModel loginModel = SdkManager.getInstance().getLoginModel();
        if (TextUtils.isEmpty(loginModel.getAutoLoginSessionKey())) {
            return;
        }
        HistoryAccountModel model = new HistoryAccountModel();
        model.setAccountName(loginModel.getAccountName());
        model.setType(loginModel.getType());
        model.setSndaId(loginModel.getSndaId());
        model.setAutoSessionKey(loginModel.getAutoLoginSessionKey());
        model.setPassword("79ed79");
        String json;
        // With no stored history, a one-element array is written directly; otherwise the entry is
        // merged into the existing list.
        if (TextUtils.isEmpty(data)) {
            JSONArray array = new JSONArray();
            array.add(model);
            json = JSON.toJSONString(array);
            Logger.showLogI("sp json saved");
            SpUtils.setSpString(context.getApplicationContext(), "supreme_login_history", json);
        } else {
            refreshHistoryModel(data, loginModel, model);
        }
    }

    /**
     * De-duplicates by sndaId: the first matching entry is removed and the new model is appended,
     * so the newest login is always last, which getAutoHistoryModel relies on. Example: 10 entries
     * and an unseen sndaId give 11, and index 0 is dropped to return to 10. If the sndaId matches
     * entry 3, that entry moves to the end and the count stays 10.
     */
    private static void refreshHistoryModel(String oldJson, LoginUserModel loginModel, HistoryAccountModel model) {
        String json;
        JSONArray array = JSON.parseArray(oldJson);
        int find = -1;
        for (int i = 0; i < array.size(); i++) {
            HistoryAccountModel historyModel = JSON.parseObject(array.getString(i), HistoryAccountModel.class);
            // A payload without "sndaId" yields "", which matches only stored entries whose sndaId
            // is also ""; a null stored sndaId never matches.
            if (loginModel.getSndaId().equals(historyModel.getSndaId())) {
                find = i;
                break;
            }
        }
        if (find != -1) {
            array.remove(find);
        }
        array.add(model);
        // keep at most 10 accounts, dropping the oldest
        if (array.size() > 10) {
            array.remove(0);
        }
        json = JSON.toJSONString(array);
        Logger.showLogI("sp json saved");
        SpUtils.setSpString(SdkManager.getInstance().getApplication(), "supreme_login_history", json);
    }

    /**
     * Returns a model holding only the legacy V1 session key, with no name, type or sndaId. An
     * empty key and the literal value "supreme_sdk_2.0" both count as absent and return null.
     */
    public static HistoryAccountModel getOldVersionHistory(Context context) {
        String oldSessionKey = SpUtils.getOldV1SpString(context, "auto_login_session_key", "");
        if (!TextUtils.isEmpty(oldSessionKey) && !oldSessionKey.equals("supreme_sdk_2.0")) {
            HistoryAccountModel historyModel = new HistoryAccountModel();
            historyModel.mAutoSessionKey = oldSessionKey;
            return historyModel;
        }
        return null;
    }

    /**
     * Unwraps the "models" array from the older store and overwrites "supreme_login_history"
     * without checking what is already there. The source key is then cleared, so later calls
     * return at the isEmpty check.
     */
    public static void checkTuTangHistoryAndSave() {
        Context context = SdkManager.getInstance().getApplication();
        String tutangSp = SpUtils.getTutangSpString(context, "tutang_login_history", "");
        if (TextUtils.isEmpty(tutangSp)) {
            return;
        }
        com.alibaba.fastjson.JSONObject tutangSpJson = JSON.parseObject(tutangSp);
        JSONArray list = tutangSpJson.getJSONArray("models");
        String json = JSON.toJSONString(list);
        SpUtils.setSpString(context, "supreme_login_history", json);
        SpUtils.clearTuTangSpString(context, "tutang_login_history", "");
    }

    /**
     * Migrates only while the new store is empty. If new history already exists, the old V2 store
     * is left as it is and ignored; the old key name is built from Utils.getCompanyName() plus
     * "_login_history".
     */
    public static void checkSdkOldV2VersionHistoryAndSave() {
        Context context = SdkManager.getInstance().getApplication();
        String oldV2Sp = SpUtils.getOldV2SpString(context, Utils.getCompanyName() + "_login_history", "");
        String newSp = SpUtils.getSpString(context, "supreme_login_history", "");
        if (!TextUtils.isEmpty(newSp)) {
            return;
        }
        if (!TextUtils.isEmpty(oldV2Sp)) {
            SpUtils.setSpString(context, "supreme_login_history", oldV2Sp);
            SpUtils.clearOldV2SpString(context, Utils.getCompanyName() + "_login_history", "");
        }
    }

    /**
     * Never returns null: with nothing stored it returns an empty list. Entries keep their stored
     * order, oldest first and newest last, and each is re-serialized and parsed into a
     * HistoryAccountModel so every element comes back with the same type.
     */
    public static List<HistoryAccountModel> getNewVersionHistory(Context context) {
        String newSp = SpUtils.getSpString(context, "supreme_login_history", "");
        List<HistoryAccountModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(newSp)) {
            JSONArray array;
            try {
                // A plain JSON array is expected. If parsing fails, the wrapped form is read
                // instead and written back as a plain array, so later reads parse directly.
                array = JSON.parseArray(newSp);
            } catch (Exception e) {
                // older format wraps the list in a "models" object; migrate it to a plain array
                array = JSON.parseObject(newSp).getJSONArray("models");
                String json = JSON.toJSONString(array);
                SpUtils.setSpString(context, "supreme_login_history", json);
            }
            for (int i = 0; i < array.size(); i++) {
                HistoryAccountModel historyModel = JSON.parseObject(JSON.toJSONString(array.get(i)),
                        HistoryAccountModel.class);
                list.add(historyModel);
            }
        }
        return list;
    }

    /**
     * Reads sdk/initServer.json on a one-off single-thread executor and passes it to the same
     * config parser that initV2Config uses for the server response. The finally block shuts the
     * executor down after its single task even if reading throws. An empty file is skipped, and
     * malformed JSON is only logged.
     */
    public static void getAssetsConfig(final Context context) {
        final ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.showLogD("获取assets  initServer.json配置");
                    String data = Utils.readAssetFile(context, "sdk/initServer.json");
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            SdkManager.getInstance().getViewManager().parseLoginAndRegisterV2Config(jsonObject);
                        } catch (JSONException e) {
                            Logger.showLogD("获取assets  initServer.json配置解析错误");
                        }
                    }
                } finally {
                    executors.shutdown();
                }
            }
        });
    }

    /**
     * The legacy V1 session key takes precedence; otherwise the last, most recently saved, history
     * entry is used. Returns null when neither exists.
     */
    public static HistoryAccountModel getAutoHistoryModel(Context context) {
        HistoryAccountModel result = SdkActionDelegate.getOldVersionHistory(context);
        if (result != null) {
            return result;
        }
        List<HistoryAccountModel> list = SdkActionDelegate.getNewVersionHistory(context);
        if (!list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Assembles the SDK config from packaged params. The LinkedHashMap keeps the privacy links in
     * insertion order, keyed by their display titles. The first two links are always added, even
     * with an empty URL; the optional two are added only when the URL is non-empty and not the
     * literal text "null". The QQ, WeChat and one-key app ids are set only when non-empty, so
     * empty values leave the builder's defaults untouched.
     */
    public static SupremeSdkConfig getSupremeSdkConfig() {
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        String qqAppId = sdkParams.getString("gs_supreme_qq_appid", "");
        String wechatAppId = sdkParams.getString("gs_supreme_wechat_appid", "");
        String shanyanId = sdkParams.getString("gs_supreme_shanyan_app_id", "");
        String userUrl = sdkParams.getString("gs_supreme_user_url", "");
        String privacyUrl = sdkParams.getString("gs_supreme_privacy_url", "");
        String childProtectUrl = sdkParams.getString("gs_supreme_child_protect_url", "");
        String thirdSdkPrivacyUrl = sdkParams.getString("gs_supreme_third_sdk_privacy_url", "");
        Map<String, String> privacyMap = new LinkedHashMap<>();
        privacyMap.put("《用户协议》", userUrl);
        privacyMap.put("《隐私政策》", privacyUrl);
        if (!TextUtils.isEmpty(childProtectUrl) && !"null".equals(childProtectUrl)) {
            privacyMap.put("《儿童个人信息保护政策》", childProtectUrl);
        }
        if (!TextUtils.isEmpty(thirdSdkPrivacyUrl) && !"null".equals(thirdSdkPrivacyUrl)) {
            privacyMap.put("《第三方服务清单》", thirdSdkPrivacyUrl);
        }
        SupremeSdkConfig.Builder builder = new SupremeSdkConfig.Builder();
        if (!TextUtils.isEmpty(shanyanId)) {
            builder.setShanYanAppId(shanyanId);
        }
        if (!TextUtils.isEmpty(qqAppId)) {
            builder.setQQAppId(qqAppId);
        }
        if (!TextUtils.isEmpty(wechatAppId)) {
            builder.setWechatAppId(wechatAppId);
        }
        return builder.setAppId(FENLETIX.getInstance().getCommonAppId())
                .setChannelId(FENLETIX.getInstance().getChannelStoreId())
                .setPrivacyMap(privacyMap).build();
    }

    /**
     * Reads appId and channelId from SdkManager's current config, so that config must be set
     * before this runs. A response code of 0 passes "data" to the view manager's config parser;
     * any other code is logged and reported with its code and msg. Transport failures are reported
     * through the same failed callback event.
     */
    public static void initV2Config() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkManager.getInstance().getConfig().getAppId());
        params.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        ActionEventManager.sendBaseEvent("event_init_supremesdk_configure_api_call", "0",
                ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest("/authen/v2/initialization",
                params, new PackNetCallBack() {
                    @Override
                    public void success(JSONObject json) throws JSONException {
                        int code = json.getInt("code");
                        String msg = "";
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            SdkManager.getInstance().getViewManager().parseLoginAndRegisterV2Config(data);
                            Logger.showLogI("sdk login init success");
                            ActionEventManager.sendAccountEvent("event_init_supremesdk_configure_callback", "0",
                                    ActionEventManager.getEventRespData());
                        } else {
                            code = json.getInt("code");
                            msg = json.getString("msg");
                            Logger.showLogI("init failed,parse json error");
                            ActionEventManager.sendAccountEvent("event_init_supremesdk_configure_callback", "1",
                                    ActionEventManager.getEventRespData(code, msg));
                        }
                    }

                    @Override
                    public void failed(int code, String msg) {
                        Logger.showLogI("init failed," + msg);
                        ActionEventManager.sendAccountEvent("event_init_supremesdk_configure_callback", "1",
                                ActionEventManager.getEventRespData(code, msg));
                    }
                });
    }
}
