/*
 * Holds one remembered account entry: a type code plus account name, password, auto-login session
 * key and id, each a plain field with its own getter and setter.
 */
package com.fenletix.supremesdk.model;

/**
 * auto input
 */
public class HistoryAccountModel {

    /**
     * Type code defaults to 0 until set, while every string field starts empty rather than null.
     */
    public int mType;
    public String mAccountName = "";
    public String mPassword = "";
    public String mAutoSessionKey = "";
    public String mSndaId = "";

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getAutoSessionKey() {
        return mAutoSessionKey;
    }

    public void setAutoSessionKey(String autoSessionKey) {
        mAutoSessionKey = autoSessionKey;
    }

    public String getSndaId() {
        return mSndaId;
    }

    public void setSndaId(String sndaId) {
        mSndaId = sndaId;
    }
}
