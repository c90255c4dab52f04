/*
 * Runs non-core upload tasks on a thread pool and replays failed uploads from a delay queue. The
 * constructor submits two endless loops into the pool itself. ddThread moves tasks from mQueue
 * into the executor. delayThread takes retries whose delay has passed, re-executes them, or gives
 * up and reports failure on the main thread. When the executor is saturated, its rejection handler
 * puts the task back into mQueue. getInstance also creates the main-thread Handler used for those
 * failure reports.
 */
package com.fenletix.client.android.analytics.task.pool;

import android.os.Handler;
import android.os.Looper;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpNoCoreTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * No-core counterpart of ThreadCorePoolManager: an unbounded FIFO feeds a 3–10 thread pool, and a
 * delay queue holds uploads waiting to retry.
 */
public class ThreadNoCorePoolManager {
    /**
     * Created lazily in getInstance with double-checked locking; volatile so other threads see the
     * finished Handler.
     */
    private static volatile Handler mHandler;

    /**
     * Two of the three core threads are taken for good by ddThread and delayThread. That leaves
     * one core thread, plus up to seven extra threads once the 4-slot queue is full. Each extra
     * thread ends after 15 idle seconds.
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(3, 10, 15, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Runs on the thread that called execute and returns the task to mQueue, so ddThread
            // will hand it over again.
            ThreadNoCorePoolManager.this.addTask(r);
        }
    });

    private final LinkedBlockingDeque<Runnable> mQueue = new LinkedBlockingDeque<>();

    private final DelayQueue<GSAnalyticsHttpNoCoreTask> mDelayQueue = new DelayQueue<>();

    /**
     * Built eagerly, so the two loops start as soon as the class is initialised.
     */
    private static final ThreadNoCorePoolManager threadNoCorePoolManager = new ThreadNoCorePoolManager();

    public static ThreadNoCorePoolManager getInstance() {
        if (mHandler == null) {
            synchronized (ThreadNoCorePoolManager.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return threadNoCorePoolManager;
    }

    private ThreadNoCorePoolManager() {
        // Neither loop returns, so each one holds a pool thread for the life of the process.
        mThreadPoolExecutor.execute(ddThread);
        mThreadPoolExecutor.execute(delayThread);
    }

    /**
     * 非核心线程池延时队列：重试次数未满 3 次则换好域名后重新执行，否则放弃并通知监听器
     */
    public Runnable delayThread = new Runnable() {
        @Override
        public void run() {
            GSAnalyticsHttpNoCoreTask noCoreTask = null;
            while (true) {
                try {
                    // Blocks until some task's delay has expired, as reported by
                    // GSAnalyticsHttpNoCoreTask's getDelay.
                    noCoreTask = mDelayQueue.take();
                } catch (InterruptedException e) {
                    GSAnalyticsLogger.logAll(e);
                }
                // Suppose a failed task is passed back through addDelay with count 0. Its count
                // then goes 0→1→2→3 across three re-runs, and the fourth return is dropped.
                if (noCoreTask.getRetryCount() < 3) {
                    noCoreTask.setRetryCount(noCoreTask.getRetryCount() + 1);
                    mThreadPoolExecutor.execute(noCoreTask);
                } else {
                    GSAnalyticsLogger.logAll("重试机制，执行次数超限，放弃本地数据推送");
                    final GSAnalyticsTaskListener taskListener = noCoreTask.getTaskListener();
                    if (taskListener != null) {
                        // The listener is called on the main thread through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                taskListener.onTaskFailure("重试次数用完了，本地任务放弃执行");
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * 非核心线程池缓冲队列
     */
    public Runnable ddThread = new Runnable() {
        Runnable runnable = null;

        @Override
        public void run() {
            while (true) {
                try {
                    runnable = mQueue.take();
                } catch (InterruptedException e) {
                    GSAnalyticsLogger.logNoCore(e);
                }
                if (null != runnable) {
                    // execute may end in the rejection handler, which puts the task back into
                    // mQueue.
                    mThreadPoolExecutor.execute(runnable);
                }
            }
        }
    };

    public void addTask(Runnable runnable) {
        GSAnalyticsLogger.logNoCore("非核心网络请求线程池，添加任务：" + runnable);
        if (runnable != null) {
            try {
                // The deque is unbounded, so put never waits for space.
                mQueue.put(runnable);
            } catch (InterruptedException e) {
                GSAnalyticsLogger.logNoCore(e);
            }
        }
    }

    public void addDelay(GSAnalyticsHttpNoCoreTask noCoreTask) {
        if (noCoreTask != null) {
            GSAnalyticsLogger.logNoCore("上传数据重试" + noCoreTask.getRetryCount() + "次");
            // offer on a DelayQueue never blocks and never fails for capacity.
            mDelayQueue.offer(noCoreTask);
        }
    }
}
