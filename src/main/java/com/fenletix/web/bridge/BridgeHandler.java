/*
 * Interface for one named Java handler that the web page can call.
 */
package com.fenletix.web.bridge;

/** A named handler the page can call; it answers through the given function (or never). */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
