/*
 * Receives one request outcome from HttpHelper: success with the parsed JSON object on HTTP 200,
 * or failed with code 901 (network or server) or 902 (parse) and a message.
 */
package com.dranenor.antiaddiction;

import org.json.JSONException;
import org.json.JSONObject;

public interface PackNetCallBack {

    void success(JSONObject json) throws JSONException;

    void failed(int code, String msg);

}
