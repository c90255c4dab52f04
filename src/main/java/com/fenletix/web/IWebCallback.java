/*
 * Callback for data the web page sends to Java.
 */
package com.fenletix.web;

/** Receives the data a page sends with its "receveJsData" call. */
public interface IWebCallback {
    void onResult(String data);
}
