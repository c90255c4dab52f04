/*
 * Single-callback contract that names the class and the method a result comes from.
 */
package com.gs.sdk.base;

/**
 * The game's listener: result is JSON with an integer "code" (0 = success), "msg" and "data".
 */
public interface OnGSListener {

    void callback(String className, String methodName, String result);
}
