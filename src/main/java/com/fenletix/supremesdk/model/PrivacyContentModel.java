/*
 * Holds the pieces of a privacy notice text: leading content, appended content with its url,
 * trailing content, the source page and a clickable flag, each behind its own getter and setter.
 */
package com.fenletix.supremesdk.model;

public class PrivacyContentModel {
    private String mPreContent = "";//前置文案

    /**
     * Defaults to false; only the setter turns it on.
     */
    private boolean isPreContentClickable = false;//是否可点击
    private String mAppendContent = "";//追加文案
    private String mAppendUrl = "";//追加地址
    private String mBehindContent = "";//后缀
    /**
     * Only this field has no initializer, so getFromPage returns null until setFromPage is called,
     * while the other strings start empty.
     */
    private String mFromPage;//来源页面

    public String getPreContent() {
        return mPreContent;
    }

    public void setPreContent(String preContent) {
        mPreContent = preContent;
    }

    public String getAppendContent() {
        return mAppendContent;
    }

    public void setAppendContent(String appendContent) {
        mAppendContent = appendContent;
    }

    public String getAppendUrl() {
        return mAppendUrl;
    }

    public void setAppendUrl(String appendUrl) {
        mAppendUrl = appendUrl;
    }

    public String getBehindContent() {
        return mBehindContent;
    }

    public void setBehindContent(String behindContent) {
        mBehindContent = behindContent;
    }

    public String getFromPage() {
        return mFromPage;
    }

    public void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public boolean isPreContentClickable() {
        return isPreContentClickable;
    }

    public void setPreContentClickable(boolean preContentClickable) {
        isPreContentClickable = preContentClickable;
    }
}
