/*
 * Serves as the single process-wide hub of the SDK. It holds the application, current activity,
 * config, login and pay state, and sends host calls (init, login, pay, account switch, phone and
 * third-party binding) on to the dialog, view, pay and event managers. The expected order is
 * initApplication, which loads a cached or bundled login config, then init with an activity, which
 * marks the SDK initialized and reports code 800; until then login and pay return early. Results
 * reach the host through callBackRunOnUiThread, which updates login and logout flags before
 * posting the code to the registered SupremeCallBack on the UI thread.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.LoginUserModel;
import com.fenletix.supremesdk.model.SdkPayConfigModel;
import com.fenletix.supremesdk.model.SupremeLoginCachesModel;
import com.fenletix.supremesdk.model.SupremePayCachesModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.widget.LoginSuccessView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Set only through setApplication; while it is null, getApplication falls back to the current
     * activity, so preference reads before initApplication use the activity's context.
     */
    public Application mApplication;
    public Activity mActivity;
    private SupremeCallBack mGlobalCallBack;
    private SdkManager() {
    }

    /**
     * The class loader builds INSTANCE once, the first time getInstance touches this holder, so
     * every caller shares one manager and its state.
     */
    private static class SdkManagerHolder {
        private static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return SdkManagerHolder.INSTANCE;
    }

    private SupremeSdkConfig mConfig;
    //用于展示登录成功弹窗
    private LoginSuccessView loginSuccessView;

    //延迟初始化
    private FenleTixLifeCircleManager mFenleTixLifeCircleManager;
    /**
     * Created on first use and reused afterwards, so init and any later caller share one lifecycle
     * manager.
     */
    public FenleTixLifeCircleManager getFenleTixLifeCircleManager(){
        if(mFenleTixLifeCircleManager == null){
            mFenleTixLifeCircleManager = new FenleTixLifeCircleManager();
        }
        return mFenleTixLifeCircleManager;
    }

    //登录后到展示登录成功弹窗期间的各方面数据汇总
    private LoginUserModel mLoginModel;

    private SupremeLoginCachesModel mLoginCachesModel;

    private SupremePayCachesModel mPayCachesModel;

    private boolean isLogin = false;
    private boolean isInited = false;

    /**
     * Holds the V1 config string only after setCacheLoginConfig; on the V2 path of initApplication
     * it stays null.
     */
    private String mCacheLoginConfig;

    //    是否显示浮窗功能里面的切换账号按钮
    private boolean isShowFloatWindowSwitchBt = false;

    private boolean isShanYanPrivacyCheck = false;
    private boolean isLoginOtherPrivacyCheck = false;

    //拉起任意页面，都会验证协议
    private boolean isOpenPageCheckPrivacy = true;

    @Deprecated
    private boolean isOnlyAssetsConfig = false;

    private ViewManager mViewManager;

    /**
     * Kept with at most one entry per view resource id by addThirdLoginView.
     */
    private List<ThirdModel> mLoginThirdModels = new ArrayList<>();

    /**
     * Returns a fresh empty model when none is set, without storing it, so callers can chain
     * getters with no null check. Changes made to that temporary object are lost until
     * setLoginModel is called.
     */
    public LoginUserModel getLoginModel() {
        return mLoginModel == null ? new LoginUserModel() : mLoginModel;
    }

    public void setLoginModel(LoginUserModel loginModel) {
        this.mLoginModel = loginModel;
    }

    /**
     * Unlike getLoginModel, the created cache is stored, so changes made through the returned
     * object persist.
     */
    public SupremeLoginCachesModel getLoginCachesModel() {
        if (mLoginCachesModel == null) {
            mLoginCachesModel = new SupremeLoginCachesModel();
        }
        return mLoginCachesModel;
    }

    public void setLoginCachesModel(SupremeLoginCachesModel loginCachesModel) {
        this.mLoginCachesModel = loginCachesModel;
    }

    public boolean isOpenPageCheckPrivacy() {
        return isOpenPageCheckPrivacy;
    }

    public void setOpenPageCheckPrivacy(boolean openPageCheckPrivacy) {
        this.isOpenPageCheckPrivacy = openPageCheckPrivacy;
    }

    public SupremePayCachesModel getPayCachesModel() {
        if (mPayCachesModel == null) {
            mPayCachesModel = new SupremePayCachesModel();
        }
        return mPayCachesModel;
    }

    public void setPayCachesModel(SupremePayCachesModel supremePayCachesModel) {
        this.mPayCachesModel = supremePayCachesModel;
    }

    /**
     * Falls back to the top activity and caches it; the result can still be null when no activity
     * is available, which several callers check.
     */
    public Activity getActivity() {
        if (mActivity == null) {
            mActivity = GSActivityUtils.getTopActivity();
        }
        return mActivity;
    }

    public LoginSuccessView getLoginSuccessView() {
        return loginSuccessView;
    }

    public void setLoginSuccessView(LoginSuccessView loginSuccessView) {
        this.loginSuccessView = loginSuccessView;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * The flag is cleared whenever the current login model has an empty sndaId, so setLogin(true)
     * alone never makes this return true. For example, with no model set, getLoginModel returns an
     * empty model and this returns false.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(getLoginModel().getSndaId())) {
            isLogin = false;
        }
        return isLogin;
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }

    @Deprecated
    public void setOnlyUseAssetsConfig(boolean isOnlyAssetsConfig) {
        this.isOnlyAssetsConfig = isOnlyAssetsConfig;
    }

    /**
     * Persists under the V1 key "login_config" before parsing, so the next initApplication finds
     * it when no V2 config is stored.
     */
    public void setCacheLoginConfig(String configData) {
        SpUtils.setSpString(getApplication(), "login_config", configData);
        this.mCacheLoginConfig = configData;
        getViewManager().parseLoginConfig(configData);
    }

    public String getCacheLoginConfig() {
        return mCacheLoginConfig;
    }

    /**
     * 读取本地缓存的登录配置
     *
     * @param application
     */
    public void initApplication(Application application) {
        setApplication(application);
        String v2ConfigString = SpUtils.getSpString(application, "login_config_V2", "");
        if (TextUtils.isEmpty(v2ConfigString)) {
            //1.读取sp中的登录协议数据
            String v1ConfigString = SpUtils.getSpString(application, "login_config", "");
            if (!TextUtils.isEmpty(v1ConfigString)) {
                SdkManager.getInstance().setCacheLoginConfig(v1ConfigString);
                Logger.showLogI("本地缓存数据V1是:" + v1ConfigString);
            } else {
                //默认读取assets文件的V1配置
                SdkActionDelegate.getAssetsConfig(application);
            }
        } else {
            //读取v2
            SdkManager.getInstance().getViewManager().setV2LoginConfig(v2ConfigString);
        }
    }

    /**
     * A null activity returns before any event is sent, while a repeated call is still reported as
     * an API call before the early return. The activity and config are set before initData because
     * initData reads both through getActivity and getConfig.
     */
    public void init(final Activity activity, SupremeSdkConfig config) {
        if (activity == null) {
            return;
        }
        ActionEventManager.sendBaseEvent(
                "event_init_supremesdk_api_call",
                "",
                ActionEventManager.getEventRespData()
        );
        //防止多次执行初始化方法
        if (isInited()) {
            Logger.showLogI("sdk init repeat");
            return;
        }
        setActivity(activity);
        setConfig(config);
        // Marks the SDK initialized and reports code 800, so cached config parsing, V2 setup,
        // ShanYan setup and lifecycle listening all run after the host already received the init
        // callback.
        initData();
        //解析缓存的登录配置
        parseLoginConfigFromCache();
        //处理二次登录相关的配置
        SdkActionDelegate.initV2Config();
        //加载闪验的初始化
        initShanYanConfig();
        //初始化游戏的生命周期
        getFenleTixLifeCircleManager().initLifeCircleListener();
    }

    private void initData() {
        //检查老涂汤的历史记录是否已经存在到登录框界面
        SdkActionDelegate.checkTuTangHistoryAndSave();
        // Existing account history is imported before the privacy flags and pay manager are set
        // up, so the first login() can already find it.
        SdkActionDelegate.checkSdkOldV2VersionHistoryAndSave();

        setShanYanPrivacyCheck(SpUtils.getSpBoolean(getApplication(), "shanyan_privacy", false));
        setLoginOtherPrivacyCheck(SpUtils.getSpBoolean(getApplication(), "login_other_privacy", false));
        PaySingleManager.getInstance().init(getConfig());

        // Set before the 800 callback so a host that calls login or pay from inside that callback
        // passes the isInited check.
        setInited(true);
        // Seeds the lifecycle manager with the screen size in dp and the orientation at init time.
        Configuration configuration = getActivity().getResources().getConfiguration();
        //游戏生命周期角度监听
        getFenleTixLifeCircleManager().setCurrentWidthDp(configuration.screenWidthDp);
        getFenleTixLifeCircleManager().setCurrentHeightDp(configuration.screenHeightDp);
        getFenleTixLifeCircleManager().setCurrentOrientation(configuration.orientation);

        // Restores the logout flag that callBackRunOnUiThread persists (true after code 1003,
        // false after 1000); it decides whether login() may auto-login from history.
        boolean flag = SpUtils.getSpBoolean(getApplication(), "logout_flag", false);
        getViewManager().setLogoutCall(flag);

        // Code 800 reaches the host only if setGlobalCallBack was called before init; otherwise it
        // is logged and dropped.
        callBackRunOnUiThread(800, "init success");
        ActionEventManager.sendBaseEvent(
                "event_init_supremesdk_callback",
                "0",
                ActionEventManager.getEventRespData()
        );
    }



    /**
     * 从缓存中解析登录协议
     */
    public void parseLoginConfigFromCache() {
        try {
            getViewManager().parseLoginConfig(getCacheLoginConfig());
            JSONObject jsonObject = new JSONObject(getViewManager().getV2LoginConfig());
            getInstance().getViewManager().parseLoginAndRegisterV2Config(jsonObject);
        } catch (Exception e) {
            Logger.showLogI("parse login config error");
        }
    }

    /**
     * 处理登录协议的配置
     */
    private void initLoginConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", getConfig().getAppId());
        params.put("channelId", getConfig().getChannelId());
        ActionEventManager.sendBaseEvent(
                "event_init_supremesdk_configure_api_call",
                "0",
                ActionEventManager.getEventRespData()
        );
        HttpHelper.getInstance().postLoginRequest("/authen/initialization.json", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.has("return_code") && jsonObject.getInt("return_code") == 0) {
                    setCacheLoginConfig(jsonObject.toString());
                    parseLoginConfigFromCache();

                    Logger.showLogI("sdk login init success");
                    ActionEventManager.sendBaseEvent(
                            "event_init_supremesdk_configure_callback",
                            "0",
                            ActionEventManager.getEventRespData()
                    );
                } else {
                    Logger.showLogI("init failed,parse json error");
                    ActionEventManager.sendBaseEvent(
                            "event_init_supremesdk_configure_callback",
                            "1",
                            ActionEventManager.getEventRespData("parse json error")
                    );
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                Logger.showLogI("init failed," + msg);
                ActionEventManager.sendBaseEvent(
                        "event_init_supremesdk_configure_callback",
                        "1",
                        ActionEventManager.getEventRespData(errCode, msg)
                );
            }
        });
    }

    /**
     * 初始化闪验预取号相关动作
     */
    private void initShanYanConfig() {
        // ShanYan setup happens only when the config carries a ShanYan app id; an empty id skips
        // it.
        if (!TextUtils.isEmpty(getConfig().getShanYanAppId())) {
            SdkActionDelegate.initShanYan(getApplication(), getConfig().getShanYanAppId());
        }

    }

    /**
     * 全局的activity生命周期监听
     */
    private void initFENLETIXListener() {
        FENLETIX.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onResume() {
            }

            @Override
            public void onDestroy() {
                if (DialogManager.getInstance().getSupremePayDialog() != null) {
                    DialogManager.getInstance().getSupremePayDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoadingDialog() != null) {
                    DialogManager.getInstance().getSupremeLoadingDialog().dismiss();
                }
                if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
                    DialogManager.getInstance().getSupremeLoginDialog().dismiss();
                }
            }
        });
    }

    /**
     * 登录流程
     */
    public void login() {
        if (!isInited()) {
            Logger.showLogD("sdk has not init");
            return;
        }
        ActionEventManager.sendAccountEvent("event_login_supremeapi_call",
                "0",
                ActionEventManager.getEventRespData());
        //防止多次调用，重复创建
        if (DialogManager.getInstance().getSupremeLoginDialog() != null) {
            return;
        }
        HistoryAccountModel historyModel = SdkActionDelegate.getAutoHistoryModel(getApplication());

        if (getViewManager().isLogoutCall()) {
            if (historyModel == null) {
                //注销，没有历史记录，只显示快速登录
                showLoginDialog("login", Boolean.FALSE, Boolean.FALSE);
            } else {
                //注销后，有历史记录，显示历史账号
                showLoginDialog("login", Boolean.FALSE, Boolean.TRUE);
            }

        } else {
            if (historyModel != null) {
                //走默认登录
                autoLogin(historyModel, getActivity());
            } else {
                showLoginDialog("login", Boolean.FALSE, Boolean.FALSE);
            }
        }
    }

    /**
     * The loading text falls back from account name to sndaId to auto session key, taking the
     * first non-empty one. For example, an empty name with sndaId "123" shows "123". Dialog type 2
     * stays up while autoLoginV2WithNoPage works without opening the login page.
     */
    public void autoLogin(HistoryAccountModel historyAccountModel, Activity activity) {
        String message = historyAccountModel.getAccountName();
        if (TextUtils.isEmpty(message)) {
            message = historyAccountModel.getSndaId();
        }
        if (TextUtils.isEmpty(message)) {
            message = historyAccountModel.getAutoSessionKey();
        }
        DialogManager.getInstance().showSupremeDialog(activity, message, 2);

        SdkActionDelegate.autoLoginV2WithNoPage(historyAccountModel, activity);
    }

    /**
     * Loading and login dialogs are dismissed before any check, so they close even when no banner
     * follows. A banner status of 2 or an empty account name suppresses the banner; a missing
     * param reads as -1 and the banner is shown.
     */
    public void showLoginResult() {
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
        final int type = getLoginModel().getType();
        final String name = getLoginModel().getAccountName();
        final int welcomeBannerStatus = PackUtils.getInstance()
                .getSDKParams()
                .getInt("gs_supreme_welcome_banner_status", -1);
        if (welcomeBannerStatus == 2) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The view is built on the UI thread and stored in loginSuccessView so that
        // closeLoginSuccessView can close it later.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginSuccessView = new LoginSuccessView(type, name, welcomeBannerStatus);
                loginSuccessView.initView(getActivity());
            }
        });

    }

    /**
     * Every failure sets the logout flag in memory only, so the next login() shows the dialog
     * instead of retrying auto-login. Only code 100001 shows a toast.
     */
    public void showLoginFailed(int code, String msg) {
        //自动登录验证失败，还未初始化验证的Activity会重制且dismiss
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
        if (code == 100001) {
            showToast(getActivity(), "登录失败。");
        }
        getViewManager().setLogoutCall(true);
    }

    public void closeAllPageForAnti() {
        DialogManager.getInstance().dismissSupremeDialogWithCloseLoginDialog();
    }

    /**
     * 支付流程
     *
     * @param supremeSdkPayParams 支付订单信息
     */
    public void pay(SupremeSdkPayParams supremeSdkPayParams) {
        if (!isInited()) {
            Logger.showLogD("sdk has not init");
            return;
        }
        if (!isLogin()) {
            // The "正在进入收银台..." loading dialog would hide the toast and stay.
            DialogManager.getInstance().dismissSupremeDialog();
            showToast(getActivity(), "支付状态异常，请重新登录。");
            return;
        }
        if (!TextUtils.isEmpty(supremeSdkPayParams.getPayType())) {
            PaySingleManager.getInstance().pay(supremeSdkPayParams);
        } else {
            DialogManager.getInstance().showSupremeDialog(getActivity(), "正在进入收银台...", 1);
            // A new cache object replaces the old one, so fields of a previous order (including
            // its config model) do not carry over.
            SupremePayCachesModel supremePayCachesModel = new SupremePayCachesModel();
            supremePayCachesModel.setOrderId(supremeSdkPayParams.getOrderId());
            supremePayCachesModel.setPrice(supremeSdkPayParams.getPrice());
            supremePayCachesModel.setProductName(supremeSdkPayParams.getProductName());
            supremePayCachesModel.setExtension(supremeSdkPayParams.getExtension());
            supremePayCachesModel.setNotifyUrl(supremeSdkPayParams.getNotifyUrl());
            supremePayCachesModel.setRoleName(supremeSdkPayParams.getRoleName());
            setPayCachesModel(supremePayCachesModel);
            getViewManager().setViewType("pay");

            callPayWithConfig(supremeSdkPayParams.getPrice());
        }


    }


    /**
     * 封装参数请求支付配置
     *
     * @param price
     */
    private void callPayWithConfig(String price) {

        Map<String, String> pms = new HashMap<>();
        pms.put("appId", getConfig().getAppId());
        pms.put("channelId", getConfig().getChannelId());
        pms.put("timestamp", String.valueOf(System.currentTimeMillis()));
        pms.put("totalAmount", price);
        String deviceId = EnvPool.getInstance().getStringEnv("device_id", "");
        String oaid = EnvPool.getInstance().getStringEnv("oaid", "");
        pms.put("deviceId", TextUtils.isEmpty(oaid) ? deviceId : oaid);
        pms.put("uid", "");
        SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
        pms.put("package_type", sdkParams.getString("gs_supreme_package_type", ""));
        pms.put("channel_package", sdkParams.getString("GS_Channel_Pack_ID", ""));

        String signStr = "";
        try {
            // The signature covers every other field because it is added to the map only after
            // signing. If SHA-512 is unavailable, the signature stays an empty string and the
            // request is still sent.
            signStr = EncryptUtils.encryptSHA512(pms, "YOUR_PAY_SIGN_KEY");
        } catch (NoSuchAlgorithmException e) {
            //ignore
        }
        pms.put("signature", signStr);


        requestPayConfigAndOpenPayPage(pms);

    }

    /**
     * The loading dialog is dismissed first on every reply. A reply without "code" does nothing
     * more; a non-zero code shows the server message; code 0 with no pay types shows a toast. Only
     * then is the parsed model stored and the cashier dialog opened.
     */
    private void requestPayConfigAndOpenPayPage(Map<String, String> pms) {
        HttpHelper.getInstance().getPayRequest("/get/paytype/v2", pms, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                DialogManager.getInstance().dismissSupremeDialog();

                if (jsonObject.has("code")) {
                    if (jsonObject.getInt("code") != 0) {
                        String toastMsg = jsonObject.getString("message");
                        showToast(getActivity(), toastMsg);
                    } else {
                        SdkPayConfigModel sdkPayConfigModel = JSON.parseObject(
                                jsonObject.toString(),
                                SdkPayConfigModel.class
                        );
                        if (sdkPayConfigModel.data == null
                                || sdkPayConfigModel.data.payType == null
                                || sdkPayConfigModel.data.payType.isEmpty()) {
                            showToast(getActivity(), "暂无法支付,如有问题请联系客服。");
                            return;
                        }
                        if (sdkPayConfigModel.code == 0) {
                            getPayCachesModel().setModel(sdkPayConfigModel);
                        }
                        showPayDialog();
                    }
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                Logger.showLogI("init pay failed," + msg);
                DialogManager.getInstance().dismissSupremeDialog();
                showToast(
                        getActivity(),
                        msg
                );
            }
        });
    }

    /**
     * 切换账号
     */
    public void logoutAccount() {
        if (getActivity() == null) {
            return;
        }
        ActionEventManager.sendAccountEvent(
                "event_login_account_switch_click",
                "0",
                ActionEventManager.getEventRespData()
        );
        closeLoginSuccessView();
        DialogManager.getInstance().createLogoutDialog(getActivity());
    }

    /**
     * 确认切换
     */
    public void switchAccount() {
        ActionEventManager.sendAccountEvent(
                "event_logout",
                "0",
                ActionEventManager.getEventRespData()
        );
        getViewManager().setLogoutCall(true);
        setLogin(false);
        callBackRunOnUiThread(1003, "");
        closeLoginSuccessView();
    }

    /**
     * 退出游戏
     */
    public void logoutGame() {
        if (getActivity() == null) {
            Logger.showLogI("activity is null");
            return;
        }
        DialogManager.getInstance().createExitGameDialog(getActivity());
    }


    /**
     * Silently does nothing when not logged in. Passing false as the third argument also clears
     * the logout flag, because showLoginDialog writes it there.
     */
    public void bindPhone() {
        if (!isLogin()) {
            return;
        }
        ActionEventManager.sendAccountEvent(
                "event_bind_phone_supremeapi_call",
                "0",
                ActionEventManager.getEventRespData()
        );
        showLoginDialog("bind", false, false);
    }

    /************************SDK日志收集打点*****************************/
    public void sendBaseEvent(String eventName, String result, String data) {
        ActionEventManager.sendBaseEvent(eventName, result, data);
    }

    public void sendAccountEvent(String eventName, String result, String data) {
        ActionEventManager.sendAccountEvent(eventName, result, data);
    }

    public void sendPayEvent(String eventName, String result, String data) {
        ActionEventManager.sendPayEvent(eventName, result, data);
    }

    /**
     * @param viewType         当前登录界面展示类型：login，bind
     * @param isHistoryV1View  是否先展示历史账号界面
     * @param isHistoryV2Model 写入视图管理器的注销标记
     */
    public void showLoginDialog(String viewType, boolean isHistoryV1View, boolean isHistoryV2Model) {
        getViewManager().setFirstHistoryView(isHistoryV1View);
        getViewManager().setLogoutCall(isHistoryV2Model);
        getViewManager().setViewType(viewType);
        DialogManager.getInstance().disMissSupremePayDialog();
        DialogManager.getInstance().showSupremeLoginDialog();
    }

    /**
     * The mirror of showLoginDialog: closes the login dialog and sets the view type to "pay"
     * before showing the cashier.
     */
    public void showPayDialog() {
        DialogManager.getInstance().disMissSupremeLoginDialog();
        getViewManager().setViewType("pay");
        DialogManager.getInstance().showSupremePayDialog();
    }


    /**
     * Ignores a null activity or an empty message, which covers replies that carry no message.
     * Posting to the UI thread lets network callbacks call this directly.
     */
    public void showToast(Activity activity, String toastMsg) {
        if (activity == null || TextUtils.isEmpty(toastMsg)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().showToast(activity, toastMsg);
            }
        });
    }

    /**
     * Returns a Context, not an Application, because of the activity fallback; it is null when
     * neither is available.
     */
    public Context getApplication() {
        return mApplication == null ? getActivity() : mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }


    /**
     * Code 1000 (login success) sets the login flag and clears the logout flag in memory and in
     * preferences; code 1003 only writes the persisted flag. These state updates happen even when
     * no host callback is registered, and every other code passes through unchanged.
     */
    public void callBackRunOnUiThread(int code, String msg) {

        if (code == 1000) {
            setLogin(true);
            getViewManager().setLogoutCall(false);
            SpUtils.setSpBoolean(getApplication(), "logout_flag", false);

        }
        if (code == 1003) {
            SpUtils.setSpBoolean(getApplication(), "logout_flag", true);
        }
        if (mGlobalCallBack == null) {
            Logger.showLogI("callback is null");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGlobalCallBack.onResult(code, msg);
            }
        });
    }

    /**
     * Depends on getActivity returning an activity.
     */
    public void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * When init has not set a config, it is loaded once from SdkActionDelegate and kept.
     */
    public SupremeSdkConfig getConfig() {
        if (mConfig == null) {
            mConfig = SdkActionDelegate.getSupremeSdkConfig();
        }
        return mConfig;
    }

    public void setConfig(SupremeSdkConfig config) {
        this.mConfig = config;
    }

    public SupremeCallBack getGlobalCallBack() {
        return mGlobalCallBack;
    }

    public void setGlobalCallBack(SupremeCallBack globalCallBack) {
        this.mGlobalCallBack = globalCallBack;
    }

    /**
     * 用于遗留标记读写本地闪验隐私协议是否需要勾选的问题
     *
     * @return 闪验隐私协议勾选状态
     */
    public boolean isShanYanPrivacyCheck() {
        return isShanYanPrivacyCheck;
    }

    public void setShanYanPrivacyCheck(boolean shanYanPrivacyCheck) {
        this.isShanYanPrivacyCheck = shanYanPrivacyCheck;
    }

    public boolean isLoginOtherPrivacyCheck() {
        return isLoginOtherPrivacyCheck;
    }

    public void setLoginOtherPrivacyCheck(boolean loginOtherPrivacyCheck) {
        this.isLoginOtherPrivacyCheck = loginOtherPrivacyCheck;
    }

    public ViewManager getViewManager() {
        if (mViewManager == null) {
            mViewManager = new ViewManager();
        }
        return mViewManager;
    }

    public void setShowFloatWindowSwitchBt(boolean showFloatWindowSwitchBt) {
        isShowFloatWindowSwitchBt = showFloatWindowSwitchBt;
    }

    public boolean isShowFloatWindowSwitchBt() {
        return isShowFloatWindowSwitchBt;
    }

    /*******************关闭登录成功tips弹窗**********************/
    public void closeLoginSuccessView() {
        if (loginSuccessView != null) {
            loginSuccessView.closeView();
        }
    }

    /**
     * Entries are gathered first and removed afterwards, because removing inside the for-each
     * would throw ConcurrentModificationException. The new model always goes to the end, so a
     * replacement also moves it to the end: [A(id 1), B(id 2)] plus A'(id 1) gives [B, A'].
     */
    public void addThirdLoginView(ThirdModel thirdModel) {
        List<ThirdModel> removeList = new ArrayList<>();
        for (ThirdModel model : mLoginThirdModels) {
            if (model.getThirdViewResId() == thirdModel.getThirdViewResId()) {
                Logger.showLogD("第三方登录方式已经增加，删除旧内容，添加新的");
                removeList.add(model);
            }
        }
        mLoginThirdModels.removeAll(removeList);

        mLoginThirdModels.add(thirdModel);
    }

    public List<ThirdModel> getLoginThirdModels() {
        return mLoginThirdModels;
    }

    public void checkThirdAuth(final String companyId) {
        LoginUserModel sdkUserModel = getLoginModel();
        Map<String, String> params = new HashMap<>();
        params.put("key1", companyId);
        params.put("app_id", getInstance().getConfig().getAppId());
        params.put("channelId", getInstance().getConfig().getChannelId());
        params.put("client_ip", Utils.getIpAddress());
        params.put("sndaId", sdkUserModel.getSndaId());
        // The sorted params and the key are combined by Utils.getSign and the MD5 of that string
        // is sent as "hash"; since hash is added after signing, it is not part of its own input.
        String signStr = Utils.getSign(Utils.sortMap(params), "YOUR_THIRD_AUTH_SIGN_KEY");
        params.put("hash", EncryptUtils.MD5(signStr));
        Logger.showLogI("checkThirdAuth Params," + GsonUtils.toJson(params));

        HttpHelper.getInstance().postThirdLoginRequest("/socialite/getThirdAccountBindStatus", params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("return_code", -1) == 0) {
                    // get throws JSONException when "data" is absent, which ends success without
                    // sending any callback code.
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    // status1 greater than 0 means already bound (4004: 4000 is the tracking
                    // events' code). Any other status, a non-zero return_code or a network failure
                    // all report 4001 with the company id.
                    if (data.optInt("status1", 0) > 0) {
                        callBackRunOnUiThread(4004, companyId);
                    } else {
                        callBackRunOnUiThread(4001, companyId);
                    }
                } else {
                    callBackRunOnUiThread(4001, companyId);
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                callBackRunOnUiThread(4001, companyId);
            }
        });
    }

    /**
     * Caller params are merged after the base fields, so they can override app_id, channelId,
     * client_ip, sndaId or companyid, but tgt is put afterwards and always comes from the login
     * model. The hash is added last, after signing.
     */
    public void bindThirdAuth(final String companyId, Map<String, String> params) {

        LoginUserModel sdkUserModel = getLoginModel();
        Map<String, String> pms = new HashMap<>();
        pms.put("app_id", getInstance().getConfig().getAppId());
        pms.put("channelId", getInstance().getConfig().getChannelId());
        pms.put("client_ip", Utils.getIpAddress());
        pms.put("sndaId", sdkUserModel.getSndaId());
        pms.put("companyid", companyId);
        pms.putAll(params);
        pms.put("tgt", sdkUserModel.getTgt());
        String signStr = Utils.getSign(Utils.sortMap(pms), "YOUR_THIRD_AUTH_SIGN_KEY");
        pms.put("hash", EncryptUtils.MD5(signStr));
        //只记录参数名，不输出票据等敏感值
        Logger.showLogI("bindThirdAuth Params," + GsonUtils.toJson(pms.keySet()));

        HttpHelper.getInstance().postThirdLoginRequest("/socialite/appBind", pms, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Success reports 4002 with the company id; failure reports 4003 with the server
                // message, "绑定失败" when the reply has none, or the network error message.
                if (jsonObject.optInt("code", -1) == 0) {
                    callBackRunOnUiThread(4002, companyId);
                } else {
                    callBackRunOnUiThread(4003, jsonObject.optString("message", "绑定失败"));
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                callBackRunOnUiThread(4003, msg);
            }
        });
    }

    @Deprecated
    public void setOaid(String oaid) {
    }

    public  String getSdkVersion(){
        return "2.25.0";

    }

    /**
     * Uses loading dialog type 1, the same kind pay shows while fetching its config, and
     * disMissDialogForOtherModule closes it.
     */
    public void showDialogForOtherModule(final String msg) {
        DialogManager.getInstance().showSupremeDialog(getActivity(), msg, 1);
    }

    public void disMissDialogForOtherModule() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    /**
     * Only one level is walked: the first child of the content view, and only if it is a
     * FrameLayout. Each GLSurfaceView directly inside it is set to continuous rendering and
     * resumed; deeper views, or a layout with no children, are left alone.
     */
    public static void gamePageRush(Activity activity) {

        if (activity == null) {
            return;
        }

        View decorView = activity.findViewById(android.R.id.content);
        FrameLayout root = (FrameLayout) decorView;
        if (root.getChildCount() > 0) {
            View container = root.getChildAt(0);
            if (!(container instanceof FrameLayout)) {
                return;
            }
            FrameLayout content = (FrameLayout) container;
            int count = content.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = content.getChildAt(i);
                    if (view instanceof GLSurfaceView) {
                        GLSurfaceView glSurfaceView = (GLSurfaceView) view;
                        //屏幕VSYNC时机进行渲染
                        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                        glSurfaceView.onResume();
                    }
                }
            }
        }
    }
}
