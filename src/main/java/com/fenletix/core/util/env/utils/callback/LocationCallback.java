/*
 * Result callback with two outcomes: a result string on success or a message string on failure.
 */
package com.fenletix.core.util.env.utils.callback;

public interface LocationCallback {
    void onSuccess(String result);

    void onFailed(String message);
}
