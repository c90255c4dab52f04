/*
 * Abstract two-outcome callback; the int id is passed through from the caller, and OkHttpUtils
 * always supplies 0.
 */
package com.gs.sdk.net.callback;

import okhttp3.Call;

/**
 * Answer of an OkHttpUtils request: the body text, or the failure (a non-2xx status is a
 * ResponeseCodeException). Called on okhttp's thread.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
