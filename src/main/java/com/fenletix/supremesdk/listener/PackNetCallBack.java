/*
 * Network result callback: JSON data on success, which may throw JSONException, or a code and
 * message on failure.
 */
package com.fenletix.supremesdk.listener;

import org.json.JSONException;
import org.json.JSONObject;

public interface PackNetCallBack {
    void success(JSONObject data) throws JSONException;
    void failed(int code, String msg);
}
