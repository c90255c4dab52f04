/*
 * Runs real-time network tasks on their own pool, separate from any other pool. addTask puts work
 * on an unbounded FIFO deque, which a looping runnable drains into the executor. Anything the
 * executor rejects goes back on the deque. Tasks passed to addDelay sit in a DelayQueue until
 * their delay expires. A second looping runnable then either runs them again with a higher retry
 * count or drops them and posts a failure callback to the main thread.
 */
package com.fenletix.client.android.analytics.task.pool;

import android.os.Handler;
import android.os.Looper;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpRealTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadRealPoolManager {

    /**
     * Set lazily by getInstance on the main looper; only delayThread uses it, to post give-up
     * callbacks.
     */
    private static volatile Handler mHandler;
    /**
     * 实时线程池的构建：
     * 3：核心线程数;
     * 10：最大线程数;
     * 15：空闲线程存活时间（秒）;
     * 缓冲队列容量为 4，被拒绝的任务重新加入等待队列
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(3, 10, 15, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Routing rejections back to mQueue keeps saturation from losing work. ddThread simply
            // retries the submit on its next take.
            ThreadRealPoolManager.this.addTask(r);
        }
    });

    /**
     * 用队列来保存，因为队列是先进先出，符合FIFO
     */
    private final LinkedBlockingDeque<Runnable> mQueue = new LinkedBlockingDeque<>();


    /**
     * 延时重试任务队列
     */
    private final DelayQueue<GSAnalyticsHttpRealTask> mDelayQueue = new DelayQueue<>();


    /**
     * Eager singleton created when the class loads. Field initializers, including ddThread and
     * delayThread, run before the constructor body.
     */
    private static final ThreadRealPoolManager threadCorePoolManager = new ThreadRealPoolManager();

    /**
     * 3.单例实现线程池
     */
    public static ThreadRealPoolManager getInstance() {
        // The volatile read plus the second check under the class lock ensures one handler even
        // under concurrent first calls.
        if (mHandler == null) {
            synchronized (ThreadRealPoolManager.class) {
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
    private ThreadRealPoolManager() {
        // Each loop permanently occupies one pool thread, so only one core thread and seven extra
        // threads remain for tasks. Example: the fifth queued task fills the four-slot queue, the
        // sixth starts a non-core thread, and the thirteenth in flight goes back through addTask.
        mThreadPoolExecutor.execute(ddThread);
        mThreadPoolExecutor.execute(delayThread);
    }


    /**
     * 5.实时线程池延时队列
     */
    public Runnable delayThread = new Runnable() {
        @Override
        public void run() {
            GSAnalyticsHttpRealTask realTask = null;
            // Runs forever; take blocks this thread until some task's delay has elapsed.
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
                        // Posting keeps the listener off the pool thread, so it runs on the main
                        // thread.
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
     * 4.实时线程池缓冲队列
     */
    public Runnable ddThread = new Runnable() {
        // Kept as a field of the anonymous runnable, so it keeps its last value between loop
        // passes.
        Runnable runnable = null;
        @Override
        public void run() {
            while (true) {
                try {
                    // take：阻塞直到队列中有任务
                    runnable = mQueue.take();
                } catch (InterruptedException e) {
                    GSAnalyticsLogger.logReal(e);
                }
                if (null != runnable){
                    mThreadPoolExecutor.execute(runnable);
                }
            }
        }
    };

    /**
     * 2.对外提供添加队列方法
     */
    public void addTask(Runnable runnable) {
        GSAnalyticsLogger.logCore("实时网络网络请求线程池，添加任务："+ runnable);

        if (runnable != null) {
            try {
                // The deque is unbounded, so put returns at once even when called from the
                // rejection handler.
                mQueue.put(runnable);
            } catch (InterruptedException e) {
                GSAnalyticsLogger.logReal(e);
            }
        }
    }

    /**
     * 6.对外提供延时缓冲队列
     */
    public void addDelay(GSAnalyticsHttpRealTask realTask) {
        if (realTask != null) {
            GSAnalyticsLogger.logReal("上传数据重试" + realTask.getRetryCount() + "次");
            // A null task is ignored. Otherwise offer always succeeds on this unbounded queue, and
            // the delay the task itself reports decides when delayThread sees it.
            mDelayQueue.offer(realTask);
        }
    }
}
