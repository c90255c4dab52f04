/*
 * Supplies one shared ThreadPoolExecutor for real-time analytics events, with threads from
 * RealTimeThreadFactory and a fixed size of the processor count plus one. The static field calls
 * getInstance during class initialization to build it, so all callers share that single pool.
 * Tasks that find every thread busy wait in an unbounded queue instead of growing the pool.
 */
package com.fenletix.client.android.analytics.common.thread;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.thread.factory.RealTimeThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据打点的实时事件
 */
public class GSRealTimePoolExecutor extends ThreadPoolExecutor {
    private static final long SURPLUS_THREAD_LIFE = 30L;

    /**
     * 核心线程
     */
    private static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Using the same value for core and maximum, e.g. 3 and 3 on a 2-core device, leaves no
     * surplus threads, so the 30-second keep-alive never applies.
     */
    private static final int INIT_THREAD_COUNT = MAX_THREAD_COUNT;

    /**
     * Field order matters here: if this initializer ran before the counts, it would pass 0 as both
     * pool sizes and the constructor would throw IllegalArgumentException.
     */
    private static GSRealTimePoolExecutor instance = getInstance();

    public static GSRealTimePoolExecutor getInstance() {
        if (instance == null) {
            synchronized (GSRealTimePoolExecutor.class) {
                if (instance == null) {
                    instance = new GSRealTimePoolExecutor(
                            INIT_THREAD_COUNT,
                            MAX_THREAD_COUNT,
                            SURPLUS_THREAD_LIFE,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new RealTimeThreadFactory());
                }
            }
        }
        return instance;
    }

    private GSRealTimePoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue,
                threadFactory,
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // The task is dropped after logging; with an unbounded queue, rejection
                        // comes after shutdown or when Integer.MAX_VALUE tasks are already queued.
                        GSAnalyticsLogger.logAll("任务被拒绝了，有太多的任务被启用");
                    }
                });
    }
}
