/*
 * Holds the logged-in user's session data: account name, auto-login key, id, channel type, ticket,
 * age and adult values, real-name status and two further token strings. Fields are private and
 * reached only through getters and setters, and the strings start empty, so reads never return
 * null unless a setter passes null.
 */
package com.fenletix.supremesdk.model;

public class LoginUserModel {
    /**
     * Channel codes for the type field, numbered 1 to 7; type itself is an int defaulting to 0,
     * which matches none of them until set.
     */
    public static final int TYPE_PHONE_LOGIN = 1; //手机号
    public static final int TYPE_ACCOUNT_LOGIN = 2; //邮箱/通行证
    public static final int TYPE_QQ_LOGIN = 3; //QQ
    public static final int TYPE_WECHAT_LOGIN = 4; // 微信
    public static final int TYPE_SHAN_YAN_LOGIN = 5; //闪验登录

    public static final int TYPE_TAPTAP_LOGIN = 6; //taptap登录

    public static final int TYPE_DOUYIN_LOGIN = 7; //抖音登录

    private String accountName = "";//用户名
    private String autoLoginSessionKey = "";//自动登录token
    private String sndaId = "";//账号ID

    private int type;//渠道类型

    private String ticket = "";//登陆后的ticket

    private int userAge;
    /**
     * isAdult is an int rather than a boolean and userAge starts at 0; the class never checks
     * either value against the other.
     */
    private int isAdult;
    private String realNameStatus = "";//是否实名认证

    /**
     * tgt and token are stored exactly as given, with no format check.
     */
    private String tgt = "";
    private String token = "";

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAutoLoginSessionKey() {
        return autoLoginSessionKey;
    }

    public void setAutoLoginSessionKey(String autoLoginSessionKey) {
        this.autoLoginSessionKey = autoLoginSessionKey;
    }

    public String getSndaId() {
        return sndaId;
    }

    public void setSndaId(String sndaId) {
        this.sndaId = sndaId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
