/*
 * Runs network tasks on one shared thread pool and gives failed uploads a delayed retry path.
 * Callers pass work to addTask, which puts it on an unbounded FIFO deque. A looping runnable takes
 * from that deque and submits to the executor, and anything the saturated executor rejects goes
 * back onto the deque. Tasks passed to addDelay wait in a DelayQueue until their delay expires; a
 * second looping runnable then re-runs them or gives up and tells their listener on the main
 * thread.
 */
package com.fenletix.client.android.analytics.task.pool;

import android.os.Handler;
import android.os.Looper;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpCoreTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadCorePoolManager {
    /**
     * Created by the first getInstance call, which is the only way to reach the instance, so it is
     * set before any task can arrive at delayThread.
     */
    private static volatile Handler mHandler;
    /**
     * 核心线程池的构建：
     * 3：核心线程数;
     * 10：最大线程数;
     * 15：空闲线程存活时间（秒）;
     * 缓冲队列容量为 4，被拒绝的任务重新加入等待队列
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(3, 10, 15, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Rejected tasks are not dropped: they go back on mQueue, and ddThread keeps taking
            // and resubmitting them until a pool thread frees up.
            ThreadCorePoolManager.this.addTask(r);
        }
    });
    /**
     * 用队列来保存，因为队列是先进先出，符合FIFO
     */
    private final LinkedBlockingDeque<Runnable> mQueue = new LinkedBlockingDeque<>();
    /**
     * 延时重试任务队列
     */
    private final DelayQueue<GSAnalyticsHttpCoreTask> mDelayQueue = new DelayQueue<>();
    /**
     * Built during class initialization; instance fields, including the runnables declared below
     * the constructor, are set before the constructor body runs, so neither is null when
     * submitted.
     */
    private static final ThreadCorePoolManager threadCorePoolManager = new ThreadCorePoolManager();

    /**
     * 3.单例实现线程池
     */
    public static ThreadCorePoolManager getInstance() {
        // Double-checked locking on the volatile field means concurrent first callers create only
        // one handler.
        if (mHandler == null) {
            synchronized (ThreadCorePoolManager.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return threadCorePoolManager;
    }

    /**
     * 1.构造函数私有化
     */
    private ThreadCorePoolManager() {
        // Both loops never return, so they hold two of the three core threads for good. With the
        // loops running, a burst of tasks fills the remaining core thread, then the four queue
        // slots, then up to seven extra threads (ten in total); the thirteenth task in flight is
        // rejected.
        mThreadPoolExecutor.execute(ddThread);
        mThreadPoolExecutor.execute(delayThread);
    }


    /**
     * 5.核心线程池延时队列
     */
    public Runnable delayThread = new Runnable() {
        @Override
        public void run() {
            GSAnalyticsHttpCoreTask realTask = null;
            // The loop has no exit, so this runnable keeps its pool thread for the life of the
            // process.
            while (true) {
                try {
                    // take：阻塞直到有到期的任务
                    realTask = mDelayQueue.take();
                } catch (InterruptedException e) {
                    GSAnalyticsLogger.logAll(e);
                }
                // 重试机制：重试次数未满 3 次则重新执行，否则放弃并通知监听器
                if (realTask.getRetryCount() < 3) {
                    realTask.setRetryCount(realTask.getRetryCount() + 1);
                    mThreadPoolExecutor.execute(realTask);
                } else {
                    GSAnalyticsLogger.logAll("重试机制，执行次数超限，放弃本地数据推送");
                    final GSAnalyticsTaskListener taskListener = realTask.getTaskListener();
                    if (taskListener != null) {
                        // The failure callback runs on the main looper, not on this pool thread.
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
     * 4.核心线程池缓冲队列
     */
    public Runnable ddThread = new Runnable() {

        Runnable runnable =null;

        @Override
        public void run() {
            while (true) {
                try {
                    // take：阻塞直到队列中有任务
                    runnable = mQueue.take();
                } catch (InterruptedException e) {
                    GSAnalyticsLogger.logCore(e);
                }
                if (null!= runnable){
                    mThreadPoolExecutor.execute(runnable);
                }
            }
        }
    };

    /**
     * 2.对外提供添加队列方法
     */
    public void addTask(Runnable runnable) {
        GSAnalyticsLogger.logCore("核心网络请求线程池，添加任务："+ runnable);
        if (runnable != null) {
            try {
                // mQueue has no capacity bound, so put does not wait; the rejection handler also
                // calls this from a pool thread.
                mQueue.put(runnable);
            } catch (InterruptedException e) {
                GSAnalyticsLogger.logCore(e);
            }
        }
    }

    /**
     * 6.对外提供延时缓冲队列
     */
    public void addDelay(GSAnalyticsHttpCoreTask realTask) {
        if (realTask != null) {
            GSAnalyticsLogger.logCore("上传数据重试" + realTask.getRetryCount() + "次");
            // The task is taken by delayThread only once its own getDelay reports the delay as
            // expired.
            mDelayQueue.offer(realTask);
        }
    }

}
