/*
 * Login wrapper that forwards logout and account switching to SupremeSDK and reports a user center
 * as always present.
 */
package com.fenletix.supreme.wrapper;

import com.fenletix.supreme.SupremeSDK;

import java.util.Map;

public class LoginWrapper {

    public boolean hasUserCenter() {
        return true;
    }

    public void logout() {
        SupremeSDK.getInstance().logOut();
    }

    public void logout(Map<String, String> paramsMap) {
        String type = paramsMap.get("type");
        // Type "1" switches account, and any other value logs out; type must be non-null.
        if (type.equals("1")) {
            SupremeSDK.getInstance().switchAccount();
        } else {
            SupremeSDK.getInstance().logOut();
        }
    }
}
