/*
 * Holds boolean switches for real-name, login and registration options plus two sort values, each
 * read and written through its own accessor with no validation or cross-field checks.
 */
package com.fenletix.supremesdk.model;

/**
 * @Description for : login switches
 *
 */
public class LoginSwitchModel {
    /**
     * Unlike the other flags this one is public, so callers can change it directly as well as
     * through its setter; it starts false.
     */
    public boolean isShanYanConfigSuccess = false;

    /**
     * Real-name, SMS, password and register switches default to true, while free, QQ and WeChat
     * start false, so a fresh instance reports only the first group as open until a setter says
     * otherwise.
     */
    private boolean isRealNameOpen = true;

    private boolean isSmsLoginOpen = true;
    /**
     * -1 is the default sort value for SMS and password alike; the setters accept any int, so
     * ordering the two against each other is left to the caller.
     */
    private int smsLoginSort = -1;

    private boolean isPwdLoginOpen = true;
    private int pwdLoginSort = -1;

    private boolean isFreeLoginOpen = false;

    private boolean isQQLoginOpen = false;

    private boolean isWechatLoginOpen = false;

    private boolean isRegisterOpen = true;

    public boolean isShanYanConfigSuccess() {
        return isShanYanConfigSuccess;
    }

    public void setShanYanConfigSuccess(boolean shanYanConfigSuccess) {
        isShanYanConfigSuccess = shanYanConfigSuccess;
    }

    public boolean isRealNameOpen() {
        return isRealNameOpen;
    }

    public void setRealNameOpen(boolean realNameOpen) {
        isRealNameOpen = realNameOpen;
    }

    public boolean isSmsLoginOpen() {
        return isSmsLoginOpen;
    }

    public void setSmsLoginOpen(boolean smsLoginOpen) {
        isSmsLoginOpen = smsLoginOpen;
    }

    public int getSmsLoginSort() {
        return smsLoginSort;
    }

    public void setSmsLoginSort(int smsLoginSort) {
        this.smsLoginSort = smsLoginSort;
    }

    public boolean isPwdLoginOpen() {
        return isPwdLoginOpen;
    }

    public void setPwdLoginOpen(boolean pwdLoginOpen) {
        isPwdLoginOpen = pwdLoginOpen;
    }

    public int getPwdLoginSort() {
        return pwdLoginSort;
    }

    public void setPwdLoginSort(int pwdLoginSort) {
        this.pwdLoginSort = pwdLoginSort;
    }

    public boolean isFreeLoginOpen() {
        return isFreeLoginOpen;
    }

    public void setFreeLoginOpen(boolean freeLoginOpen) {
        isFreeLoginOpen = freeLoginOpen;
    }

    public boolean isQQLoginOpen() {
        return isQQLoginOpen;
    }

    public void setQQLoginOpen(boolean QQLoginOpen) {
        isQQLoginOpen = QQLoginOpen;
    }

    public boolean isWechatLoginOpen() {
        return isWechatLoginOpen;
    }

    public void setWechatLoginOpen(boolean wechatLoginOpen) {
        isWechatLoginOpen = wechatLoginOpen;
    }

    public boolean isRegisterOpen() {
        return isRegisterOpen;
    }

    public void setRegisterOpen(boolean registerOpen) {
        isRegisterOpen = registerOpen;
    }
}
