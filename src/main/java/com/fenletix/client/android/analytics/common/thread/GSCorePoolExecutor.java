/*
 * Keeps one process-wide ThreadPoolExecutor whose threads come from CoreThreadFactory and whose
 * size is fixed at the processor count plus one. The static field below creates the instance
 * through getInstance while the class initializes, and later calls return that same object. Extra
 * tasks wait in the unbounded queue rather than adding threads.
 */
package com.fenletix.client.android.analytics.common.thread;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.thread.factory.CoreThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GSCorePoolExecutor extends ThreadPoolExecutor {
    private static final long SURPLUS_THREAD_LIFE = 30L;

    /**
     * 核心线程
     */
    private static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Core and maximum sizes are equal, e.g. 5 and 5 on a 4-core device, so no thread counts as
     * surplus and the 30-second keep-alive does not retire any.
     */
    private static final int INIT_THREAD_COUNT = MAX_THREAD_COUNT;

    /**
     * Static fields initialize in textual order; if this line ran before the counts, both sizes
     * would still be 0 and the ThreadPoolExecutor constructor would throw
     * IllegalArgumentException.
     */
    private static GSCorePoolExecutor instance = getInstance();


    public static GSCorePoolExecutor getInstance() {
        if (instance == null) {
            synchronized (GSCorePoolExecutor.class) {
                if (instance == null) {
                    instance = new GSCorePoolExecutor(
                            INIT_THREAD_COUNT,
                            MAX_THREAD_COUNT,
                            SURPLUS_THREAD_LIFE,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new CoreThreadFactory());
                }
            }
        }
        return instance;
    }


    private GSCorePoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue,
                threadFactory,
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // The task is only logged and dropped, neither run nor thrown; with an
                        // unbounded queue this happens after shutdown or once the queue holds
                        // Integer.MAX_VALUE tasks.
                        GSAnalyticsLogger.logAll("任务被拒绝了，有太多的任务被启用");
                    }
                });
    }
}
