/*
 * Success callback with no arguments; it reports completion without passing any data back.
 */
package com.fenletix.core.util.env.utils.callback;

public interface RefreshCallback {
    void onSuccess();
}
