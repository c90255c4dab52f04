// Stand-in for the notchfit library (outside code, not served): reads the notch from the
// display's cutout once the decor view is laid out.
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(final Activity activity, NotchScreenType type, final OnNotchCallBack callBack) {
        if (type != NotchScreenType.CUSTOM) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                callBack.onNotchReady(notchOf(activity.getWindowManager().getDefaultDisplay().getCutout()));
            }
        });
    }

    static NotchProperty notchOf(DisplayCutout cutout) {
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new NotchProperty(false, 0, 0);
        }
        Rect rect = cutout.getBoundingRects().get(0);
        return new NotchProperty(true, rect.width(), rect.height());
    }
}
