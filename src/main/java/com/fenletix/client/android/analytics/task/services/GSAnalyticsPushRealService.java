/*
 * Drives periodic real-time uploads through a singleton that owns a java.util.Timer. The
 * constructor creates the timer, zeroes the interval fields and calls init. Init makes a new
 * TimerTask and schedules it with delay and period both equal to PUSH_CORE_DATE milliseconds. Each
 * tick returns while SWITCH_OFF is set; otherwise it logs the seconds since the previous tick and
 * calls pushRealTimeEvent. stopEventService cancels the timer and sets a static flag, and a later
 * startService calls init, which builds a new timer. excutePushEvent uploads once, right away, on
 * the caller's thread.
 */
package com.fenletix.client.android.analytics.task.services;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.task.service.GSAnalyticsPushRealServiceTask;

import java.util.Timer;
import java.util.TimerTask;

public class GSAnalyticsPushRealService {

    private static GSAnalyticsPushRealService pushService;
    private Timer timer;
    /**
     * Static flag set by stopEventService and cleared by init once a fresh timer exists.
     */
    private static boolean timerHasCanceled;
    private TimerTask task;
    /**
     * Holds the previous tick time, or the init time before the first tick; it feeds only the
     * interval log.
     */
    private long starTime;
    private long endTime;

    /**
     * The zeroed starTime is replaced at once by init, which also schedules the first task.
     */
    private GSAnalyticsPushRealService() {
        timer = new Timer();
        starTime = 0;
        endTime = 0;
        init();
    }

    private void init() {
        starTime = System.currentTimeMillis();
        GSAnalyticsLogger.logReal("实时事件定时器初始化：" + Thread.currentThread().getName());
        // Each init creates its own task, since a Timer refuses to schedule a task that was
        // scheduled or cancelled before.
        task = new TimerTask() {
            @Override
            public void run() {
                //1.当开关关闭时，关闭网络请求
                if (GSAnalyticsConstant.SWITCH_OFF) {
                    //不做网络请求
                    return;
                }
                // Example: starTime 5000 and a tick at 35900 log 30 seconds after truncating
                // division, then starTime becomes 35900.
                endTime = System.currentTimeMillis();
                GSAnalyticsLogger.logReal("实时事件,推送事件和上次推送的间隔时间：" + ((endTime - starTime) / 1000) + "秒");
                starTime = endTime;
                GSAnalyticsPushRealServiceTask.pushRealTimeEvent();
            }
        };
        // Scheduling on a cancelled Timer throws IllegalStateException, so the timer is replaced
        // here after a stop.
        if (timerHasCanceled) {
            timer = new Timer();
            timerHasCanceled = false;
        }
        // This service takes its period from PUSH_CORE_DATE, not from a real-time constant.
        double date = GSAnalyticsConstant.PUSH_CORE_DATE;
        GSAnalyticsLogger.logReal("定时器启动，每：" + date / 1000 + "秒完成事件上传，延迟" + date / 1000 + "触发");
        // The double is truncated to int, so 30000.0 gives a first tick 30 s after init and then
        // one every 30 s.
        timer.schedule(task, Double.valueOf(date).intValue(), Double.valueOf(date).intValue());

    }

    /**
     * Not tied to the timer; the synchronized task method keeps it from overlapping a tick.
     */
    public void excutePushEvent() {
        if (GSAnalyticsConstant.SWITCH_OFF) {
            GSAnalyticsLogger.logReal("统计事件的开关没有被打开，请检查配置。");
            return;
        }
        GSAnalyticsPushRealServiceTask.pushRealTimeEvent();
    }


    /**
     * 停止时间上传服务
     */
    public void stopEventService() {
        GSAnalyticsLogger.logReal("停止非核心事件推送服务");
        // init sets both fields during construction, so the guard holds for any existing instance.
        if (null != task && null != timer) {
            // The timer's thread ends and its queue is cleared; the flag tells startService and
            // init to rebuild.
            timer.cancel();
            task.cancel();
            timerHasCanceled = true;
        }
    }

    /**
     * 启动时间上传服务
     */
    public static void startService() {
        GSAnalyticsLogger.logReal("启动定时推送服务");
        if (null != pushService && timerHasCanceled) {
            // The constructor already calls init, so a first call schedules once, and only a
            // call after stopEventService schedules a new task on a new timer.
            GSAnalyticsPushRealService.getSingleInstance().init();
        } else {
            // The first call constructs the instance and thereby schedules; later calls without a
            // stop only return it, so tasks do not pile up.
            GSAnalyticsPushRealService.getSingleInstance();
        }
    }

    /**
     * 用于初始化定时服务
     */
    public static GSAnalyticsPushRealService getSingleInstance() {
        GSAnalyticsLogger.logReal("获取推送服务单例");
        if (null == pushService) {
            synchronized (GSEventManager.class) {
                // Rechecking under the lock keeps two racing threads from each building an
                // instance and its timer.
                if (null == pushService) {
                    pushService = new GSAnalyticsPushRealService();
                }
            }
        }
        return pushService;
    }
}
