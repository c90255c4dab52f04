// Stand-in for the QQ connect SDK (com.tencent.tauth), not available here. QQ counts as installed:
// login starts AuthActivity for a result, so the answer comes back through the host activity's
// onActivityResult, and onActivityResultData hands it to the listener: {ret:0, openid,
// access_token, expires_in}, or onCancel when a test set cancelNextLogin.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    /** The openid every sign-in answers with. */
    public static String openId = "stub-qq-openid";
    /** A test sets this to make the next sign-in answer "cancelled". */
    public static volatile boolean cancelNextLogin;

    private static final String EXTRA_CANCEL = "stub_qq_cancel";
    private static final String EXTRA_OPENID = "stub_qq_openid";
    private static final String EXTRA_TOKEN = "stub_qq_token";

    private String mOpenId;
    private String mAccessToken;

    private Tencent() {
    }

    /**
     * appId and context are ignored here; the SDK's createInstance builds an instance for that
     * app.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, AuthActivity.class);
        if (cancelNextLogin) {
            cancelNextLogin = false;
            intent.putExtra(EXTRA_CANCEL, true);
        } else {
            intent.putExtra(EXTRA_OPENID, openId).putExtra(EXTRA_TOKEN, "stub-qq-token-" + System.currentTimeMillis());
        }
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * expiresIn is ignored here; the SDK also records when the token expires.
     */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getBooleanExtra(EXTRA_CANCEL, false)) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", data.getStringExtra(EXTRA_OPENID));
            response.put("access_token", data.getStringExtra(EXTRA_TOKEN));
            // A fixed expires_in, unlike the SDK, which passes on the service's answer.
            response.put("expires_in", "7776000");
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }
}
