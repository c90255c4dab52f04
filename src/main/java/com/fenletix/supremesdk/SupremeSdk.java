/*
 * Public entry point of the SDK; apart from getInstance, every method hands its arguments to the
 * SdkManager singleton, and closeLoginSuccessView is the only one that decides first whether to
 * forward. The single instance is created by the holder class the first time getInstance runs, and
 * JVM class initialization makes that creation thread-safe. SupremeSdkApplication calls
 * initApplication from its onCreate, while init takes an activity and a SupremeSdkConfig built
 * through its Builder. Payment goes through pay with a SupremeSdkPayParams.
 */
package com.fenletix.supremesdk;

import android.app.Activity;
import android.app.Application;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.Map;

/**
 * 名称: SDK对外接口
 * 描述: SDK所有对外接口
 */

public class SupremeSdk {

    private static SupremeSdk instance;


    private SupremeSdk() {

    }

    /**
     * Returns the holder's instance, not the instance field, so repeated calls return the same
     * object.
     */
    public static SupremeSdk getInstance() {
        return SupremeSdkHolder.INSTANCE;
    }

    /**
     * Loaded only when getInstance first touches it, which delays construction until then.
     */
    private static class SupremeSdkHolder {
        private static final SupremeSdk INSTANCE = new SupremeSdk();
    }

    /**
     * 初始化
     * @param activity
     * @param config
     */
    public void init(final Activity activity, SupremeSdkConfig config) {
        // The config is passed on as built; defaults for unset fields come from
        // SupremeSdkConfig.Builder.
        SdkManager.getInstance().init(activity,config);
    }

    /**
     * 登录入口
     */
    public void login() {
        SdkManager.getInstance().login();
    }

    /**
     * 支付接口
     *
     */
    public void pay(SupremeSdkPayParams config) {
        SdkManager.getInstance().pay(config);
    }

    /**
     * 账号注销接口
     *
     */
    public void logoutAccount() {
        SdkManager.getInstance().logoutAccount();
    }

    /**
     * 游戏注销接口
     *
     */
    public void logoutGame() {
        SdkManager.getInstance().logoutGame();
    }

    /**
     * 切换账号
     *
     */
    public void switchAccount() {
        SdkManager.getInstance().switchAccount();
    }

    /**
     * 绑定手机号
     *
     */
    public void bindPhone() {
        SdkManager.getInstance().bindPhone();
    }

    /**
     * 注册全局回调
     *
     */
    public void registerGlobalCallBack(SupremeCallBack callBack) {
        SdkManager.getInstance().setGlobalCallBack(callBack);
    }

    /**
     * 关闭登录成功页面
     *
     */
    public void closeLoginSuccessView() {
        // Reads the banner status from the pack params, and -1 stands for a missing key.
        int status = PackUtils.getInstance().getSDKParams().getInt("gs_supreme_welcome_banner_status", -1);
        // Statuses 1 and 2 and a missing key do nothing; any other value, for example 0 or 3,
        // closes the view through SdkManager.
        if (status == 1 || status == -1 || status == 2) {

        } else {
            SdkManager.getInstance().closeLoginSuccessView();
        }
    }

    /**
     * 获取SDK版本
     *
     */
    public String getSdkVersion() {
        return SdkManager.getInstance().getSdkVersion();
    }


    /**
     * 是否显示悬浮窗切换入口
     *
     */
    public void setShowFloatWindowSwitchBt(boolean isShow) {
        SdkManager.getInstance().setShowFloatWindowSwitchBt(isShow);
    }

    /**
     * Makes the same SdkManager.initApplication call as initApplication, so either method can be
     * used.
     */
    public void initConfigInApplication(Application application) {
        SdkManager.getInstance().initApplication(application);
    }

    /**
     * 是否仅仅使用Assets文件夹的配置
     *
     */
    @Deprecated
    public void setOnlyUserAssetsConfig(boolean isUseAssets) {
        // Still forwards to the manager even though it is marked deprecated.
        SdkManager.getInstance().setOnlyUseAssetsConfig(isUseAssets);
    }

    /**
     * 添加第三方登录
     *
     */
    public void addThirdLoginView(ThirdModel thirdModel) {
        SdkManager.getInstance().addThirdLoginView(thirdModel);
    }

    /**
     * 查询第三方授权
     *
     */
    public void checkThirdAuth(String appId) {
        SdkManager.getInstance().checkThirdAuth(appId);
    }

    /**
     * 绑定第三方账号
     *
     */
    public void bindThirdAuth(String appId, Map<String, String> thirdMap) {
        SdkManager.getInstance().bindThirdAuth(appId, thirdMap);
    }

    /**
     * 显示其他模块导入dialog
     *
     */
    public void showDialogForOtherModule(String msg) {
        SdkManager.getInstance().showDialogForOtherModule(msg);
    }

    /**
     * 显示其他模块dialog关闭
     *
     */
    public void disMissDialogForOtherModule() {
        SdkManager.getInstance().disMissDialogForOtherModule();
    }

    /**
     * 显示登录结果
     *
     */
    public void showLoginResult() {
        SdkManager.getInstance().showLoginResult();
    }

    /**
     * 显示登录失败
     * @param errorCode 错误码
     * @param message 错误信息
     */
    public void showLoginFailed(int errorCode, String message) {
        SdkManager.getInstance().showLoginFailed(errorCode,message);
    }

    /**
     * 关闭所有认证类页面
     */
    public void closeAllPageForAnti() {
        SdkManager.getInstance().closeAllPageForAnti();
    }

    /**
     * 初始化application
     * @param application
     */
    public void initApplication(Application application) {
        // Called by SupremeSdkApplication.onCreate after GSUtils has been set up with the same
        // application.
        SdkManager.getInstance().initApplication(application);
    }

    /**
     * 设置打开授权WebView页面是否校验隐私协议
     * @param ifCheckPrivacy
     */
    public void setOpenPageCheckPrivacy(boolean ifCheckPrivacy) {
        SdkManager.getInstance().setOpenPageCheckPrivacy(ifCheckPrivacy);
    }
}
