/*
 * Callback interface that delivers an asynchronous result as any number of strings.
 */
package com.fenletix.core.util.env.utils.callback;

public interface AsynchronousCallback {
    void onSuccess(String... strs);
}
