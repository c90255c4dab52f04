/*
 * Creates the worker threads for GSRealTimePoolExecutor. Each thread is named from a pool number,
 * taken from a counter shared by all factories, and a thread number counted per factory. Every
 * thread is forced to non-daemon and normal priority and gets an uncaught-exception handler that
 * logs.
 */
package com.fenletix.client.android.analytics.common.thread.factory;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 业务执行线程，实时事件
 */
public class RealTimeThreadFactory implements ThreadFactory {

    /**
     * Both counters start at 3, so a first factory names threads pool No.3, thread No.3 then No.4,
     * and a second factory uses pool No.4.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(3);
    private final AtomicInteger threadNumber = new AtomicInteger(3);
    private final ThreadGroup group;
    private final String namePrefix;

    public RealTimeThreadFactory() {
        group = Thread.currentThread().getThreadGroup();
        namePrefix = "数据打点任务标识【No." + poolNumber.getAndIncrement() + "】, thread No.";
    }

    @Override
    public Thread newThread(Runnable r) {

        String name = namePrefix + threadNumber.getAndIncrement();
        GSAnalyticsLogger.logAll("Thread production, name is [" + name + "]");
        // A stack size of 0 keeps the VM default; the new thread inherits daemon status and
        // priority from the creating thread, which the checks below reset.
        Thread t = new Thread(group, r, name, 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }

        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                // The throwable is only logged; the thread still terminates.
                GSAnalyticsLogger.logAll(ex);
            }
        });
        return t;
    }

}
