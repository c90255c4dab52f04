/*
 * Success callback with no arguments; it signals completion and carries no data.
 */
package com.fenletix.core.util.env.utils.callback;

public interface EnvCallback {
    void onSuccess();
}
