/*
 * A singleton entry point that queues a guide-dialog Runnable on the executor from
 * com.vivo.push.util.g.a(). The two-argument a always hands off a c. The three-argument a first
 * passes the time of its last accepted call to m.a, and when that returns false it reports 1002 to
 * the listener instead of queuing an e. A null listener makes either method return without doing
 * anything.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.util.t;

/**
 * 引导弹窗管理类
 */
public final class b {

    /**
     * SystemClock.elapsedRealtime of the last three-argument call that passed the m.a check, or 0
     * until then. This clock keeps counting through sleep and ignores wall-clock changes.
     */
    private long a_4;

    /**
     * 禁止实例化
     */
    private b() {
        a_4 = 0;
    }

    /**
     * @return 获取单例实例
     */
    public static b a() {
        return a.a;
    }

    /**
     * 单例静态内部类
     */
    private static final class a {
        /**
         * Holder class: the instance is created the first time b.a() reads this field, and JVM
         * class initialisation ensures only one is made.
         */
        private static final b a = new b();
    }

    /**
     * 展示引导弹窗
     *
     * @param activity 当前activity
     * @param listener 状态监听
     */
    public final void a(Activity activity, IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        com.vivo.push.util.g.a().execute(new c(this, activity, listener));
    }

    /**
     * 展示引导弹窗，调用过于频繁时回调 1002 并直接返回
     *
     * @param activity 当前activity
     * @param listener 状态监听
     */
    public final void a(Activity activity, IPushActionListener listener, long daysInterval) {
        if (listener == null) {
            return;
        }
        m.a();
        // A rejected call returns before a_4 is updated, so it does not change the time compared
        // on the next call.
        if (!m.a(a_4)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            listener.onStateChanged(1002);
            return;
        }
        a_4 = SystemClock.elapsedRealtime();

        // daysInterval is passed unchanged into e, which forwards it as the first argument of g.
        com.vivo.push.util.g.a().execute(new e(this, activity, listener, daysInterval));
    }
}
