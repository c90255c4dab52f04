// Stand-in for the JPush Android client's cn.jpush.android.ups.TokenResult: 0 means a token was
// registered.
package cn.jpush.android.ups;

public class TokenResult {

    private final int returnCode;
    private final String token;

    public TokenResult(int returnCode, String token) {
        this.returnCode = returnCode;
        this.token = token;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getToken() {
        return token;
    }
}
