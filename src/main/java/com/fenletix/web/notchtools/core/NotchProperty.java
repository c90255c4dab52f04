/*
 * Immutable holder of the cutout's safe top inset in pixels, as NotchTools builds it; the value is
 * 0 when there is no cutout or the API level is below 28.
 */
package com.fenletix.web.notchtools.core;

/** Notch of the screen: how far content drawn into it must keep from the top. */
public class NotchProperty {
    private final int marginTop;

    public NotchProperty(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginTop() {
        return marginTop;
    }
}
