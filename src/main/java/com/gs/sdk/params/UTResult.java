/*
 * Plain bean for a login result, holding two separate user ids, a token and an integer age, each
 * readable and settable.
 */
package com.gs.sdk.params;

/**
 * The signed-in user as the auth server answered it (GSCheckResult).
 */
public class UTResult {

    private String userId;
    private String sdkUserID;
    private String token;
    /**
     * An int, so an age that was never set reads as 0.
     */
    private int userAge;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }
}
