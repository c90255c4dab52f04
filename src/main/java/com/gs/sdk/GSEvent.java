/*
 * Keeps one eagerly created instance whose event method writes the function code and result code
 * to the debug log and does nothing else.
 */
package com.gs.sdk;

import com.gs.sdk.utils.LogUtils;

/**
 * Hook run first on every success dispatch; it only logs.
 */
public class GSEvent {

    private static final GSEvent instance = new GSEvent();

    public static GSEvent getInstance() {
        return instance;
    }

    public void event(int result, String funcCode) {
        LogUtils.d("GSEvent: " + funcCode + " " + result);
    }
}
