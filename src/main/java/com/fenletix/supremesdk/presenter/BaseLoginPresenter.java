/*
 * Builds the login options shown to the user, runs QQ and WeChat authorization, and exchanges the
 * resulting credentials with the SDK's own login endpoints. init sets up the QQ client and fills
 * the shared base request map, and refreshLoginThirdModel then builds mThirdModelList, which the
 * view reads through getThirdModelList. A QQ or WeChat login sets the inherited isLogging flag,
 * starts loading, and waits for the third-party callback, which leads into a V2 server request. A
 * successful server reply is parsed, saved locally, and either opens the real-name page or reports
 * success through loginCallBack. The privacy helpers build the clickable agreement text and dialog
 * from the configured privacy map.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.activity.BaseLoginDialogView;
import com.fenletix.supremesdk.view.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over the view type so subclasses can rely on BaseLoginView calls such as startLoading,
 * showRealNamePage and showToast through the inherited mView.
 */
public abstract class BaseLoginPresenter<V extends BaseLoginView> extends BasePresenter<V> {

    /**
     * QQ SDK client, created in init only when a QQ app id is configured, and recreated in qqLogin
     * when null. Each QQ result callback sets it back to null, so onActivityResult forwards QQ
     * results only while a login is pending.
     */
    protected Tencent mTencent;

    /**
     * Listener for the current QQ login, kept so onActivityResult can hand it to
     * Tencent.onActivityResultData; it is replaced on every qqLogin call.
     */
    private IUiListener mQQIUiListener;
    private ThirdModel mCurrentModel;
    /**
     * Entries the login view shows as alternative login buttons, rebuilt from scratch by each
     * refreshLoginThirdModel call and capped at five entries.
     */
    protected List<ThirdModel> mThirdModelList;
    public String mThirdLoginType;

    /**
     * Route used by the older signed request flow through HttpHelper; the V2 route below goes
     * through HttpHelperV2 with a smaller parameter set.
     */
    private static final String THIRD_LOGIN_ROUTE = "/socialite/appAuth";
    private static final String THIRD_LOGIN_ROUTE_V2 = "/authen/v2/appAuth";

    public BaseLoginPresenter(V view) {
        super(view);
    }

    /**
     * init must run before the login methods, because it sets mActivity through super.init,
     * creates mTencent, and fills mBaseMap with the device fields that are shared by requests.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        // An empty QQ app id leaves mTencent null here, so qqLogin will later try to create it on
        // demand.
        if (!SdkManager.getInstance().getConfig().getQqAppId().isEmpty()) {
            mTencent = Tencent.createInstance(SdkManager.getInstance().getConfig().getQqAppId(), activity);
        } else {
            Logger.showLogI("check supreme qq login no appid");
        }
        mThirdLoginType = "300";
        // Falls back to an empty string when the environment pool has no device_id, so the
        // deviceID entry is always present in the map.
        String deviceId = EnvPool.getInstance().getStringEnv("device_id", "");
        mBaseMap.put("deviceID", deviceId);
        mBaseMap.put("areaId", "");
        mBaseMap.put("OSType", "android");
        mBaseMap.put("OSVersion", Build.VERSION.RELEASE);
        mBaseMap.put("MobileType", Utils.getDeviceType());
        mBaseMap.put("sdkType", "supremesdk");
        mBaseMap.put("SdkVersion", "2.25.0");
    }

    /**
     * Builds the button list for one view type: type 2 adds a single phone-style entry, type 1
     * adds an account entry, and any other value adds none of its own. Either way the
     * server-sorted models are appended afterwards, and the list is then trimmed.
     */
    public void refreshLoginThirdModel(int thirdLoginViewType) {

        mThirdModelList = new ArrayList<>();
        if (thirdLoginViewType == 2) {
            // When shanyan is open it replaces the SMS phone entry, so type 2 never yields both
            // entries; the SMS entry appears only when shanyan is off and SMS login is switched
            // on.
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                ThirdModel shanYanModel = new ThirdModel();
                shanYanModel.setLoginTypeInt(5);
                shanYanModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_phone_img"));
                shanYanModel.setThirdViewName("shanyan");
                shanYanModel.setLoginType("shanyan");
                mThirdModelList.add(shanYanModel);
            } else {
                if (hasSmsLogin()) {
                    ThirdModel thirdModel = new ThirdModel();
                    thirdModel.setLoginTypeInt(1);
                    thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_phone_img"));
                    thirdModel.setThirdViewName("phone");
                    thirdModel.setLoginType("phone");
                    mThirdModelList.add(thirdModel);
                }
            }
        } else if (thirdLoginViewType == 1) {
            if (hasAccountLogin()) {
                ThirdModel thirdModel = new ThirdModel();
                thirdModel.setLoginTypeInt(2);
                thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_account_img"));
                thirdModel.setThirdViewName("account");
                thirdModel.setLoginType("account");
                mThirdModelList.add(thirdModel);
            }
        }
        // Sorted models are appended after the locally created entry, so the local phone or
        // account button always comes first.
        sortThirdLoginModel(mThirdModelList);
        // Example: one local entry plus five sorted models gives six items, so the first four are
        // kept and a "more" entry (type 1000) is added, for five buttons in total. Exactly four
        // items pass through unchanged.
        if (mThirdModelList.size() > 4) {
            // Copies the sublist into a new ArrayList so the result does not stay a view onto the
            // list that is being replaced.
            List<ThirdModel> tempList = new ArrayList<>(mThirdModelList.subList(0, 4));
            ThirdModel thirdModel = new ThirdModel();
            thirdModel.setLoginTypeInt(1000);
            thirdModel.setThirdViewResId(ResourceUtils.getResourceID(mActivity, "R.drawable.supreme_btn_more_type_img"));
            thirdModel.setThirdViewName("more");
            thirdModel.setLoginType("more");
            tempList.add(thirdModel);
            mThirdModelList = tempList;
        }
    }

    /**
     * Appends every model from the view manager's sort list to the given list in the order
     * supplied; an empty sort list adds nothing.
     */
    private void sortThirdLoginModel(List<ThirdModel> thirdModelList) {
        List<ThirdModel> sortThirdModelList = SdkManager.getInstance().getViewManager().getThirdSortModel();
        if (!sortThirdModelList.isEmpty()) {
            for (ThirdModel thirdModel : sortThirdModelList) {
                // Types 3 and 4 are the ones getLoginName calls QQ and WeChat, and they go through
                // qqLogin and wechatLogin instead. Each other type gets a callback that sends its
                // auth data straight to thirdToSupremeV2, and that callback replaces any callback
                // already set on the same model object.
                if (thirdModel.getLoginTypeInt() != 3 && thirdModel.getLoginTypeInt() != 4) {
                    thirdModel.setThirdAuthCallback(new ThirdAuthCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> loginData) { //直接去登录
                            thirdToSupremeV2(loginData, thirdModel);
                        }
                    });
                }
                // The model objects themselves are added to the list and not copies, so the
                // callbacks set above stay on the view manager's models too.
                thirdModelList.add(thirdModel);
            }
        }
    }

    /**
     * Uses Context.getDrawable on API 21 and later, and falls back to the deprecated
     * Resources.getDrawable on older devices.
     */
    public Drawable getDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    public List<ThirdModel> getThirdModelList() {
        return mThirdModelList;
    }

    public ThirdModel getCurrentModel() {
        return mCurrentModel;
    }

    public void setCurrentModel(ThirdModel currentModel) {
        mCurrentModel = currentModel;
    }

    /**
     * QQ login counts as available only when an app id is configured and the server switch is on;
     * either one missing hides it.
     */
    protected boolean hasQQLogin() {
        boolean hasQQAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean isOpen = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();
        return hasQQAppId && isOpen;
    }

    protected boolean hasWechatLogin() {
        boolean hasWechatAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean isOpen = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();
        return hasWechatAppId && isOpen;
    }

    protected boolean hasSmsLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isSmsLoginOpen();
    }

    protected boolean hasAccountLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen();
    }


    /**
     * QQ登录
     */

    public void qqLogin() {
        // Recreates the client after an earlier callback set it to null. This runs before the
        // isLogging check, so even a rejected fast click can create a new instance.
        if (mTencent == null) {
            Logger.showLogI("check supreme qq login no init");
            mTencent = Tencent.createInstance(SdkManager.getInstance().getConfig().getQqAppId(), mActivity);
        }
        // Guards against a second tap while a login is running: the flag is set here and checked
        // by both qqLogin and wechatLogin, so only one third-party login proceeds at a time.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoading();
        // Each outcome ends with mTencent set to null, which stops onActivityResult from
        // forwarding later results to this listener.
        mQQIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Logger.showLogI("qq login onComplete");
                // The cast assumes the QQ SDK delivers a JSONObject on completion; any field
                // errors after that are handled in parseQQLogin.
                JSONObject response = (JSONObject) o;
                parseQQLogin(response);
                // Cleared only after parseQQLogin returns, because parseQQLogin writes the openid
                // and token into mTencent; clearing it first would throw a NullPointerException
                // there.
                mTencent = null;//置空后只允许调用 createInstance 初始化SDK
            }

            @Override
            public void onError(UiError uiError) {
                Logger.showLogI("check supreme qq login on error");
                loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_failed"));
                mTencent = null;//置空后只允许调用 createInstance 初始化SDK
                // The reported event includes the error message only when one is present;
                // otherwise it carries just the error code.
                String errorMessage = uiError.errorMessage;
                if (TextUtils.isEmpty(errorMessage)) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "1",
                            ActionEventManager.getEventRespData(uiError.errorCode));
                } else {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "1",
                            ActionEventManager.getEventRespData(uiError.errorCode, errorMessage));
                }
            }

            @Override
            public void onCancel() {
                loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_cancel"));
                Logger.showLogI("check supreme qq login on cancel");
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "2",
                        ActionEventManager.getEventRespData());
                mTencent = null;//置空后只允许调用 createInstance 初始化SDK
            }

            @Override
            public void onWarning(int i) {
                Logger.showLogI("check supreme qq login on waring");
            }
        };
        // Scope "all" asks for every permission the QQ SDK offers. The "call third" event is sent
        // after login is started, so it records the attempt whether or not the user completes it.
        mTencent.login(mActivity, "all", mQQIUiListener);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction("QQ"), "0",
                ActionEventManager.getEventRespData());
    }

    /**
     * Expects "ret" of 0 for success. Any other value, or a missing ret, openid, access_token or
     * expires_in field, ends in the third-party failure callback and a failure event.
     */
    private void parseQQLogin(JSONObject respJson) {
        try {
            int code = respJson.getInt("ret");
            if (code == 0) {
                String openId = respJson.getString("openid");
                String accessToken = respJson.getString("access_token");
                String expireIn = respJson.getString("expires_in");
                // Stores the credentials on the client before the server exchange, so the QQ SDK
                // session matches the token that is sent to the server.
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expireIn);
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "0",
                        ActionEventManager.getEventRespData());
                // Only the V2 endpoint is used from here, with login type 3 later passed to the
                // user-model refresh.
                qqLoginToSupremeV2(openId, accessToken);
            } else {
                loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_failed"));
                Logger.showLogI("QQ response code is " + code);
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "1",
                        ActionEventManager.getEventRespData(code));
            }
        } catch (JSONException e) {
            loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_failed"));
            e.printStackTrace();
            Logger.showLogI("QQ response json parse error");
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("QQ"), "1",
                    ActionEventManager.getEventRespData("QQ response json parse error"));
        }
    }


    /**
     * Returns silently when no WeChat app id is configured, but shows a toast when the WeChat app
     * is missing. Both checks come before isLogging is set, so neither one blocks a later attempt.
     */
    public void wechatLogin() {
        if (TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId())) {
            return;
        }
        if (!mWechatApi.isWXAppInstalled()) {
            mView.showToast(ResUtils.getString(mActivity, "pay_wechat_uninstall_state_login"));
            return;
        }
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoading();
        // The callback is stored on the WeChat manager singleton, and every new wechatLogin call
        // overwrites it.
        SdkWechatManager.getInstance().setWechatLoginCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                Logger.showLogI("wechat callback------" + SdkWechatManager.getInstance().mWeChatCallBackCount);
                // The counter lives on the WeChat manager and is only ever increased here. Only
                // the callback that raises it to exactly 1 is handled, so repeat deliveries that
                // push it past 1 are ignored.
                SdkWechatManager.getInstance().mWeChatCallBackCount++;
                if (SdkWechatManager.getInstance().mWeChatCallBackCount == 1) {
                    // 1000 carries the WeChat auth code in resultMsg and goes on to the server
                    // exchange. 1002 is reported as a cancel, and any other code is reported as a
                    // failure.
                    if (resultCode == 1000) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("weixin"), "0",
                                ActionEventManager.getEventRespData());
                        wechatLoginToSupremeV2(resultMsg);
                    } else if (resultCode == 1002) {
                        loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_cancel"));
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("weixin"), "2",
                                ActionEventManager.getEventRespData());
                    } else {
                        loginCallBack(1001, ResUtils.getString(mActivity, "supreme_login_third_failed"));
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction("weixin"), "1",
                                ActionEventManager.getEventRespData());
                    }
                }
            }
        });
        // 调用微信登录接口登录
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the user-info scope from WeChat. The state value comes back
        // with the response, so the result can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "supreme_sdk_wechat_login";
        mWechatApi.sendReq(req);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction("weixin"), "0",
                ActionEventManager.getEventRespData());
    }

    /**
     * QQ登录的回调在这里处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base presenter still gets every result; QQ forwarding
        // is added on top of it.
        super.onActivityResult(requestCode, resultCode, data);
        // A null client means no QQ login is pending, either because init skipped it or because a
        // callback already finished, so the result is not forwarded.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
        }
    }


    private void isLoadingDismissWhenLoginMiddleState() {
        LoadingDialog dialog = DialogManager.getInstance().getLoadingDialog();
        if (null == dialog) {
            dialog = new LoadingDialog(mActivity);
            DialogManager.getInstance().setLoadingDialog(dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 三方登录旧接口
     */
    public void thirdToSupreme(Map<String, String> loginData, com.fenletix.supremesdk.model.ThirdModel model) {

        // A null map fails right away with a user-facing error message and sends no request.
        if (null == loginData) {
            loginCallBack(1001, "登录失败。");
            return;
        }

        mView.startLoadingWitchContent("账号登录中...", 1);

        // Key order matters here. loginData is merged after companyid, app_id and channelId, so it
        // can override them, but the fixed fields put after it override any entries loginData has
        // with the same keys.
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyid", model.getCompanyId());
        loginMap.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        loginMap.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        loginMap.putAll(loginData);
        loginMap.put("client_ip", Utils.getIpAddress());
        loginMap.put("supremesdk", "1");
        loginMap.put("sdkType", "supremesdk");
        loginMap.put("type", "0");
        // The hash is computed last, over the sorted map holding every field above, so any field
        // added after this line would not be covered by it.
        loginMap.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(loginMap), "YOUR_SIGN_KEY")));
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(model.getThirdViewName()), "0",
                ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                Logger.showLogD("登录成功：" + result.toString());
                // A reply without "code" takes the failure path, which then calls
                // getString("message") and can throw a JSONException out of success.
                if (result.has("code") && result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(data, model.getLoginTypeInt());
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "0",
                            ActionEventManager.getEventRespData());
                } else {
                    String message = result.getString("message");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                Logger.showLogD("登录失败：" + error);
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }

    /**
     * 三方登录新接口
     */
    public void thirdToSupremeV2(Map<String, String> loginData, ThirdModel thirdModel) {
        // Unlike the older flow, a null map is also reported as a failed third-party callback
        // event before the error callback runs.
        if (null == loginData) {
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(thirdModel.getThirdViewName()), "1",
                    ActionEventManager.getEventRespData());
            loginCallBack(1001, "登录失败。");
            return;
        }
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(thirdModel.getThirdViewName()), "0",
                ActionEventManager.getEventRespData());
        mView.startLoadingWitchContent("账号登录中...", 1);
        // Only companyId plus the auth data are sent; the V2 helper gets no app id, channel or
        // hash from this method.
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyId", thirdModel.getCompanyId());
        // Entries in loginData with the key companyId replace the model's company id.
        loginMap.putAll(loginData);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(thirdModel.getThirdViewName()), "0",
                ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                // No has("code") check here, so a reply without a code makes getInt throw a
                // JSONException out of success rather than take the error branch.
                if (result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(thirdModel.getThirdViewName()), "0",
                            ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(data, thirdModel.getLoginTypeInt());
                } else {
                    String message = result.getString("msg");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(thirdModel.getThirdViewName()), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                Logger.showLogD("登录失败：" + error);
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(thirdModel.getThirdViewName()), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }


    private void qqLoginToSupreme(String openid, String accessToken) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyid", "312");
        loginMap.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        loginMap.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        loginMap.put("openid", openid);
        loginMap.put("access_token", accessToken);
        loginMap.put("client_ip", Utils.getIpAddress());
        loginMap.put("supremesdk", "1");
        loginMap.put("sdkType", "supremesdk");
        loginMap.put("type", "0");
        loginMap.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(loginMap), "YOUR_SIGN_KEY")));
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                if (result.has("code") && result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction("QQ"), "0",
                            ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePage(data, 3);
                } else {
                    String message = result.getString("message");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("QQ"), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("QQ"), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }

    /**
     * Sends the QQ openid as uid and the access token as token with a fixed companyId, and on
     * success refreshes the user model with login type 3.
     */
    private void qqLoginToSupremeV2(String openid, String accessToken) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyId", "312");
        loginMap.put("uid", openid);
        loginMap.put("token", accessToken);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction("QQ"), "0",
                ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                // Checks that code exists before reading it, so a reply without a code ends in the
                // error branch, where reading "msg" can still throw.
                if (result.has("code") && result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("QQ"), "0",
                            ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(data, 3);
                } else {
                    String message = result.getString("msg");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("QQ"), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("QQ"), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }


    private void wechatLoginToSupreme(String code) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyid", "313");
        loginMap.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        loginMap.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        loginMap.put("code", code);
        loginMap.put("client_ip", Utils.getIpAddress());
        loginMap.put("supremesdk", "1");
        loginMap.put("sdkType", "supremesdk");
        loginMap.put("type", "0");
        loginMap.put("hash", EncryptUtils.MD5(Utils.getSign(Utils.sortMap(loginMap), "YOUR_SIGN_KEY")));
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction("weixin"), "0",
                ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                if (result.has("code") && result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(data, 4);
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "0",
                            ActionEventManager.getEventRespData());
                } else {
                    String message = result.getString("message");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }

    /**
     * Exchanges the WeChat auth code through the V2 endpoint with a fixed companyId, and on
     * success refreshes the user model with login type 4.
     */
    private void wechatLoginToSupremeV2(String code) {
        mView.startLoadingWitchContent("账号登录中...", 1);
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("companyId", "313");
        loginMap.put("code", code);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction("weixin"), "0",
                ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, loginMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject result) throws JSONException {
                // As in thirdToSupremeV2, a missing code field throws instead of going to the
                // error branch.
                if (result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "0",
                            ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(data, 4);
                } else {
                    String message = result.getString("msg");
                    int code = result.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(message, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "1",
                            ActionEventManager.getEventRespData(code, message));
                }
            }

            @Override
            public void failed(int code, String error) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(error, code));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction("weixin"), "1",
                        ActionEventManager.getEventRespData(code, error));
            }
        });
    }


    /**
     * Parses and saves the login data before choosing a route, so the user is cached even when the
     * real-name page comes next.
     */
    protected void refreshCacheUserModelAndIsGoToRealNamePage(JSONObject data, int loginTypeInt) {
        //解析并存储用户登陆信息
        SdkActionDelegate.parseLoginDataToUserModel(data, loginTypeInt);
        SdkActionDelegate.saveLoginDataToLocal();
        // A missing RealNameStatus key counts as success. On that path, and for any non-zero
        // status, the full data JSON is passed to loginCallBack with 1000.
        if (data.has("RealNameStatus")) {
            // optInt returns 0 for a value it cannot read as a number, so such a value also leads
            // to the real-name page.
            int realNameStatus = data.optInt("RealNameStatus");
            if (realNameStatus == 0) { //实名认证状态 0：未认证
                mView.endLoading();
                mView.showRealNamePage();
            } else {
                loginCallBack(1000, data.toString());
            }
        } else {
            loginCallBack(1000, data.toString());
        }
    }

    /**
     * The V2 parser gets only the data object, and the real-name flag is read from "status" rather
     * than "RealNameStatus".
     */
    protected void refreshCacheUserModelAndIsGoToRealNamePageV2(JSONObject data, int loginTypeInt) {
        //解析并存储用户登陆信息
        SdkActionDelegate.parseLoginDataToUserModelV2(data);
        SdkActionDelegate.saveLoginDataToLocal();
        // Status 0 stops loading and shows the real-name page without calling loginCallBack, so
        // the login result is reported only after that page finishes.
        if (data.has("status")) {
            int realNameStatus = data.optInt("status");
            if (realNameStatus == 0) { //实名认证状态 0：未认证
                mView.endLoading();
                mView.showRealNamePage();
            } else {
                loginCallBack(1000, data.toString());
            }
        } else {
            loginCallBack(1000, data.toString());
        }
    }


    /**
     * Builds the agreement text in this order: the pre-content, then one link per entry in the
     * configured privacy map, then the optional append link, then the behind content. The links
     * are joined with separators that depend on how many there are.
     */
    public SpannableStringBuilder createPrivacySpannableStringBuilder(PrivacyContentModel contentModel, ClickableSpan clickableSpan) {
        SpannableStringBuilder spanString1 = new SpannableStringBuilder();
        spanString1.append(contentModel.getPreContent());

        // A LinkedHashMap keeps the entries in the order they are copied in, so the links appear
        // in that order; the map is copied so that adding the append entry does not change the
        // configuration.
        Map<String, String> contentMap = new LinkedHashMap<>();
        contentMap.putAll(SdkManager.getInstance().getConfig().getPravicyMap());
        // The clickable pre-content span covers the whole pre-content string, calls clickableSpan
        // only when one is given, and clears focus and background so the tap leaves no highlight.
        if (contentModel.isPreContentClickable()) {
            spanString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.clearFocus();
                    widget.setBackgroundColor(Color.TRANSPARENT);
                    if (null != clickableSpan) {
                        clickableSpan.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // A fully transparent background, with no underline and the agreement text
                    // color, makes the pre-content look like plain colored text rather than a
                    // link.
                    ds.bgColor = Color.parseColor("#00FFFFFF");
                    ds.setUnderlineText(false);
                    ds.setColor(ResUtils.getColorValue(mActivity, "supreme_user_agree_text_color"));
                }
            }, 0, contentModel.getPreContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When the privacy map is empty, the append link is skipped too and only the pre- and
        // behind content are shown.
        List<String> keys = new ArrayList<>();
        if (!contentMap.isEmpty()) {

            for (String key : contentMap.keySet()) {
                keys.add(key);
            }

            // The append link is added only when its text is non-empty, and it always comes last.
            if (!TextUtils.isEmpty(contentModel.getAppendContent())) {
                contentMap.put(contentModel.getAppendContent(), contentModel.getAppendUrl());
                keys.add(contentModel.getAppendContent());
            }

            // Example with links A, B and C: A is followed by a tab, B by the joining word, and C
            // by nothing, which gives "A\tB和C". With two links the result is "A和B", and a single
            // link gets no separator.
            for (int i = 0; i < keys.size(); i++) {
                spanString1.append(keys.get(i), new BaseLoginDialogView.MyUrlSpan(contentMap.get(keys.get(i)), contentModel.getFromPage(), mActivity), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (keys.size() == 1) {
                    spanString1.append("");
                } else if (keys.size() == 2) {
                    if (i == 0) {
                        spanString1.append("和");
                    } else {
                        spanString1.append("");
                    }
                } else {

                    // 最后一个和倒数第二个放在一起
                    if (i == keys.size() - 2) {
                        spanString1.append("和");
                    } else if (i == keys.size() - 1) {
                        spanString1.append("");
                    } else {
                        spanString1.append("\t");
                    }
                }

            }
        }

        // Behind content is added only when non-empty, so a null or empty value adds nothing.
        if (!TextUtils.isEmpty(contentModel.getBehindContent())) {
            spanString1.append(contentModel.getBehindContent());
        }

        return spanString1;
    }

    /**
     * Builds the agreement text with no extra click handler, so tapping the pre-content only
     * clears the highlight, and passes the text to DialogManager.
     */
    public void createPrivacyNewDialog(PrivacyContentModel contentModel, View.OnClickListener closeListener, View.OnClickListener sureListener, DialogInterface.OnDismissListener onDismissListener) {
        SpannableStringBuilder spannableStringBuilder = createPrivacySpannableStringBuilder(contentModel, null);
        // The wrappers call the given listeners when the dialog is clicked, so a null
        // closeListener or sureListener fails only at the moment of that click.
        DialogManager.getInstance().createPrivacyNewDialog(mActivity, spannableStringBuilder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureListener.onClick(v);
            }
        }, onDismissListener);
    }

    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        return null;
    }

    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        return null;
    }


    /**
     * Maps login type codes 1 to 7 to display names, where 3 and 4 are the QQ and WeChat types
     * used above; any other code, including the 1000 "more" entry, gives an empty string.
     */
    public String getLoginName(int loginType) {
        String loginName;
        switch (loginType) {
            case 1:
                loginName = "验证码登录";
                break;
            case 2:
                loginName = "密码登录";
                break;
            case 3:
                loginName = "QQ登录";
                break;
            case 4:
                loginName = "微信登录";
                break;
            case 5:
                loginName = "手机号登录";
                break;
            case 6:
                loginName = "tap登录";
                break;
            case 7:
                loginName = "抖音登录";
                break;
            default:
                loginName = "";
                break;
        }
        return loginName;
    }

}
