/*
 * Singleton that puts an activity's window into immersive full screen, hiding the status and
 * navigation bars. On API 28+ the use-status variants let the window extend into a display cutout
 * (short edges); the don't-use variants keep it out (never). The use-status onCreate variant also
 * reports the cutout's safe top inset to an OnNotchCallBack after the decor view lays out. The
 * onWindowFocusChanged variants reapply the same window and view flags.
 */
package com.fenletix.web.notchtools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fenletix.web.notchtools.core.NotchProperty;
import com.fenletix.web.notchtools.core.OnNotchCallBack;

/**
 * Full screen for the web pages. "Use status": the page also fills the notch (cutout) area;
 * "don't use status": the notch area stays black.
 */
public class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public void fullScreenUseStatusForActivityOnCreate(final Activity activity, final OnNotchCallBack callBack) {
        fullScreen(activity, true);
        final View decor = activity.getWindow().getDecorView();
        // Posted so it runs once the decor view is attached; before that, getRootWindowInsets can
        // return null.
        decor.post(() -> {
            int top = 0;
            if (Build.VERSION.SDK_INT >= 28) {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                // Top stays 0 below API 28 or when there is no cutout; a cutout with a safe top
                // inset of 80 px gives NotchProperty(80).
                top = cutout == null ? 0 : cutout.getSafeInsetTop();
            }
            if (callBack != null) {
                callBack.onNotchPropertyCallback(new NotchProperty(top));
            }
        });
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        fullScreen(activity, true);
    }

    public void fullScreenDontUseStatusForActivityOnCreate(Activity activity) {
        fullScreen(activity, false);
    }

    public void fullScreenDontUseStatusForOnWindowFocusChanged(Activity activity) {
        fullScreen(activity, false);
    }

    /** Status bar drawn over the content, transparent. */
    public void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and turning on system bar background drawing are both
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void fullScreen(Activity activity, boolean useNotch) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = useNotch
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(attributes);
        }
        // The LAYOUT_* flags lay content out as if the bars were absent. IMMERSIVE_STICKY lets a
        // swipe show the bars for a while without clearing HIDE_NAVIGATION and FULLSCREEN.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
