/*
 * Two-method result contract: success carries an arbitrary payload object, and failure carries a
 * message string.
 */
package com.gs.sdk.base;

/**
 * Receives every SDK result: a raw result code and the function code it belongs to (e.g.
 * "method_login").
 */
public interface ISDKListener {

    void onSuccess(int code, String funcCode, Object msg);

    void onFaile(int code, String funcCode, String msg);
}
