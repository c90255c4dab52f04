/*
 * Holds a single shared ThreadPoolExecutor built with NoCoreThreadFactory, sized at the processor
 * count plus one for both core and maximum. The instance is created during class initialization by
 * the static field that calls getInstance, and each later call hands back that object. Work beyond
 * the running threads queues in an unbounded LinkedBlockingQueue.
 */
package com.fenletix.client.android.analytics.common.thread;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.thread.factory.NoCoreThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GSNoCorePoolExecutor extends ThreadPoolExecutor {

    private static final long SURPLUS_THREAD_LIFE = 30L;

    /**
     * 核心线程
     */
    private static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Equal core and maximum counts, such as 9 and 9 on an 8-core device, mean every thread is a
     * core thread, so the 30-second keep-alive has no thread to retire.
     */
    private static final int INIT_THREAD_COUNT = MAX_THREAD_COUNT;

    /**
     * This must come after the counts: run earlier, it would see both still 0, and the superclass
     * constructor would reject a maximum of 0 with IllegalArgumentException.
     */
    private static GSNoCorePoolExecutor instance = getInstance();

    public static GSNoCorePoolExecutor getInstance() {
        if (instance == null) {
            synchronized (GSNoCorePoolExecutor.class) {
                if (instance == null) {
                    instance = new GSNoCorePoolExecutor(
                            INIT_THREAD_COUNT,
                            MAX_THREAD_COUNT,
                            SURPLUS_THREAD_LIFE,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new NoCoreThreadFactory());
                }
            }
        }
        return instance;
    }

    private GSNoCorePoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue,
                threadFactory,
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // Rejected tasks are logged and discarded; since the queue has no
                        // practical bound, this fires after shutdown or at Integer.MAX_VALUE
                        // queued tasks.
                        GSAnalyticsLogger.logAll("任务被拒绝了，有太多的任务被启用");
                    }
                });
    }

}
