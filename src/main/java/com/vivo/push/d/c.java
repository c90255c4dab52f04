/*
 * A Runnable queued by b's two-argument a. It checks the activity and two conditions read through
 * a_2, and on the first failure it passes one code to the listener and stops. If all checks pass,
 * it builds a g from v.a() and w.a(activity), wraps it in a, and submits it with a d callback to
 * the request.d singleton.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.restructure.a_2;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

final class c implements Runnable {
    final b c;
    final Activity a;
    final IPushActionListener b_3;
    c(b manager, Activity activity, IPushActionListener listener) {
        this.c = manager;
        this.a = activity;
        this.b_3 = listener;
    }

    @Override
    public final void run() {
        // 0 means every check passed. The else-if chain keeps only the first failing code: 8105
        // for an unusable activity, 8106 when a(16384) is false, and 8107 when f().b(activity) is
        // true.
        int result = 0;

        // The activity must be non-null and not finishing, and must have a window whose decor view
        // is VISIBLE.
        if (!(a != null && !a.isFinishing() && a.getWindow() != null
                && a.getWindow().getDecorView() != null
                && a.getWindow().getDecorView().getVisibility() == View.VISIBLE)) {
            result = 8105;
        } else if (!a_2.a().g().a(16384)) {
            result = 8106;
        } else if (a_2.a().f().b(a)) {
            result = 8107;
        }

        if (result != 0) {
            b_3.onStateChanged(result);
            return;
        }

        // Read only after all checks pass, so a failed check never reaches w.a.
        boolean forceShow = w.a(a);

        a requestData =
                new a(new g(v.a(), forceShow));

        // d is given this Runnable, whose fields hold the manager, the activity and the listener.
        d callback = new d(this);
        // 执行请求动作
        com.vivo.push.restructure.request.b request =
                new com.vivo.push.restructure.request.b<>(requestData,
                        callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(request);
    }
}
