// Stand-in for the JPush Android client's cn.jpush.android.ups.JPushUPSManager (not served by any
// registry). registerToken answers at once with returnCode and token below; a test may change them.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {

    public static int returnCode = 0;
    public static String token = "stub-jpush-token";

    /**
     * Ignores the keys and answers at once, where JPush registers first.
     */
    public static void registerToken(Context context, String appKey, String appSecret, String extra, UPSRegisterCallBack callBack) {
        callBack.onResult(new TokenResult(returnCode, token));
    }
}
