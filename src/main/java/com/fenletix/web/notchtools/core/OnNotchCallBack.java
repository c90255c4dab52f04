/*
 * Called once on the main thread with the top inset NotchTools measured.
 */
package com.fenletix.web.notchtools.core;

/** Told the notch (display cutout) of the screen once the window is laid out. */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
