/*
 * A Runnable queued by b's three-argument a. It matches c except that it carries the interval
 * value c and passes it as the first argument of g. It runs the same three checks in the same
 * order, with codes 8105, 8106 and 8107. Only when all pass does it build a request from c, v.a()
 * and w.a(activity) and submit it with an f callback.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.restructure.a_2;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

final class e implements Runnable {
    final b d_3;
    final Activity a;
    final IPushActionListener b_3;
    /**
     * The value b passes as daysInterval, used only as the first argument of g.
     */
    final long c;

    e(b manager, Activity activity, IPushActionListener listener, long delayMillis) {
        this.d_3 = manager;
        this.a = activity;
        this.b_3 = listener;
        this.c = delayMillis;
    }


    @Override
    public final void run() {
        // As in c, zero means all checks passed, and only the first failing code is reported
        // before run returns without building a request.
        int result = 0;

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

        boolean forceShow = w.a(a);

        a requestData =
                new a(new g(c, v.a(), forceShow));

        // f is given this Runnable, whose fields hold the manager, the activity, the listener and
        // the interval.
        f callback = new f(this);
        // 执行请求动作
        com.vivo.push.restructure.request.b request =
                new com.vivo.push.restructure.request.b<>(requestData,
                        callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(request);
    }
}
