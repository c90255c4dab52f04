/*
 * Configures one third-party login button: its view resource id and name, click listener, auth
 * callback, type as string and int, company id and two switches. getLoginClick lazily supplies a
 * do-nothing listener, so callers can attach it without a null check; the other accessors read and
 * write fields directly.
 */
package com.fenletix.supremesdk.model;

import android.view.View;

import com.fenletix.supremesdk.listener.ThirdAuthCallback;

/**
 * 三方登录model，包括基础配置
 *
 */
public class ThirdModel {
    /**
     * Resource id as an int, 0 until set.
     */
    private int thirdViewResId;//布局id

    private String thirdViewName;//按钮的控件名

    private View.OnClickListener loginClick;//按钮的点击事件监听

    private ThirdAuthCallback thirdAuthCallback;//回调监听

    private String loginType;//三方登录类型

    private String companyId;//三方公司ID

    private int loginTypeInt;//登录类型

    /**
     * Both switches default to false and are independent fields; nothing in this class links one
     * to the other.
     */
    private boolean isConfigSetting = false;//是否进行3方登录配置

    private boolean isOpen = false;//整体开关

    public int getThirdViewResId() {
        return thirdViewResId;
    }

    public void setThirdViewResId(int thirdViewResId) {
        this.thirdViewResId = thirdViewResId;
    }

    public String getThirdViewName() {
        return thirdViewName;
    }

    public void setThirdViewName(String thirdViewName) {
        this.thirdViewName = thirdViewName;
    }

    /**
     * The created listener is stored in the field, so later calls return that same instance until
     * setLoginClick replaces it; passing null to setLoginClick makes the next call build a new
     * no-op listener.
     */
    public View.OnClickListener getLoginClick() {
        if (loginClick == null){
            // 未设置时返回空操作的监听
            loginClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };
        }
        return loginClick;
    }

    public void setLoginClick(View.OnClickListener loginClick) {
        this.loginClick = loginClick;
    }

    public ThirdAuthCallback getThirdAuthCallback() {
        return thirdAuthCallback;
    }

    public void setThirdAuthCallback(ThirdAuthCallback thirdAuthCallback) {
        this.thirdAuthCallback = thirdAuthCallback;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getLoginTypeInt() {
        return loginTypeInt;
    }

    public void setLoginTypeInt(int loginTypeInt) {
        this.loginTypeInt = loginTypeInt;
    }

    public boolean isConfigSetting() {
        return isConfigSetting;
    }

    public void setConfigSetting(boolean configSetting) {
        isConfigSetting = configSetting;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
