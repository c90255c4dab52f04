/*
 * Adds no behaviour of its own: it only forwards the two-argument inflation constructor to
 * SupremeGradientBorderLinearLayout.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the loading dialog's layout uses for SupremeGradientBorderLinearLayout.
 */
public class GradientBorderLinearLayout extends SupremeGradientBorderLinearLayout {
    public GradientBorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
