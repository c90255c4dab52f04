/*
 * Detects a display cutout from the WindowInsets that a view receives.
 */
package com.fenletix.supremesdk.common;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class NotchUtil {

    /**
     * True when the window has a display cutout (notch or punch hole). Null insets (a view not
     * attached yet) and systems before API 28 count as no cutout.
     */
    public static boolean IsNotchScreen(Activity activity, WindowInsets insets) {
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The activity argument is not read; only the insets decide the answer.
        return insets.getDisplayCutout() != null;
    }
}
