/*
 * Outcome of one request; each side passes back the request URL so callers can match results to
 * requests.
 */
package com.fenletix.core.util.net;

public interface OKCallBack {
    void onResponse(String url, String response);

    void onFailure(String url, String errorMsg);
}
