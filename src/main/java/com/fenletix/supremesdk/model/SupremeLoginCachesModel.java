/*
 * Caches login input between steps: phone number, changed number, SMS session value and three
 * ShanYan strings, all starting empty. Two reset methods differ only in whether the ShanYan values
 * survive.
 */
package com.fenletix.supremesdk.model;

public class SupremeLoginCachesModel {
    private String mPhoneNumber = "";//手机输入号码

    private String mChangeNumber = "";

    private String mSmsCodeSession = "";//短信verifyCode

    private String mShanYanUrl = "";//闪验--服务地址

    private String mShanYanName = "";//闪验--运营商名

    private String mShanYanNumber = "";//闪验--手机号

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getSmsCodeSession() {
        return mSmsCodeSession;
    }

    public void setSmsCodeSession(String smsCodeSession) {
        mSmsCodeSession = smsCodeSession;
    }

    public String getShanYanUrl() {
        return mShanYanUrl;
    }

    public void setShanYanUrl(String shanYanUrl) {
        mShanYanUrl = shanYanUrl;
    }

    public String getShanYanName() {
        return mShanYanName;
    }

    public void setShanYanName(String shanYanName) {
        mShanYanName = shanYanName;
    }

    public String getShanYanNumber() {
        return mShanYanNumber;
    }

    public void setShanYanNumber(String shanYanNumber) {
        mShanYanNumber = shanYanNumber;
    }

    /**
     * Resets all six strings to empty rather than null, so every getter still returns a non-null
     * value after a clear.
     */
    public void clearAll() {
        mPhoneNumber = "";
        mChangeNumber = "";
        mShanYanName = "";
        mShanYanNumber = "";
        mShanYanUrl = "";

        mSmsCodeSession = "";
    }

    /**
     * Clears phone, changed number and SMS session but leaves the three ShanYan fields as they
     * were, so those values outlive this reset.
     */
    public void clearWithKeepShanYan() {
        mPhoneNumber = "";
        mChangeNumber = "";

        mSmsCodeSession = "";
    }

    public String getChangeNumber() {
        return mChangeNumber;
    }

    public void setChangeNumber(String changeNumber) {
        mChangeNumber = changeNumber;
    }
}
