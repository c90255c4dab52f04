/*
 * Drives periodic non-core uploads through a singleton that owns a java.util.Timer. The
 * constructor creates the timer and calls init. Init builds a fresh TimerTask and schedules it
 * with both delay and period set to PUSH_NOCORE_DATE milliseconds. On each tick the task returns
 * early while SWITCH_OFF is set; otherwise it logs the seconds since the previous tick and calls
 * pushNoCoreEvent. stopEventService cancels the timer and sets a static flag, and startService
 * then calls init again to build a new timer. excutePushEvent triggers one upload at once on the
 * caller's thread.
 */
package com.fenletix.client.android.analytics.task.services;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.task.service.GSAnalyticsPushNoCoreServiceTask;

import java.util.Timer;
import java.util.TimerTask;

public class GSAnalyticsPushNoCoreService {

    private static GSAnalyticsPushNoCoreService pushService;
    private Timer timer;
    /**
     * Static, and set only by stopEventService; init clears it after it replaces the timer.
     */
    private static boolean timerHasCanceled;
    private TimerTask task;
    /**
     * Time of the previous tick in milliseconds, or of init before the first tick; used only for
     * the interval log.
     */
    private long starTime;
    private long endTime;

    /**
     * Calling init here means that creating the singleton already schedules the task.
     */
    private GSAnalyticsPushNoCoreService() {
        timer = new Timer();
        endTime = 0;
        init();
    }

    private void init() {
        starTime = System.currentTimeMillis();
        GSAnalyticsLogger.logNoCore("非核心事件定时器初始化：" + Thread.currentThread().getName() + "，开始事件：" + starTime);
        // A new task is built on every init, because java.util.Timer rejects a task that was
        // already scheduled or cancelled.
        task = new TimerTask() {
            @Override
            public void run() {
                //1.当开关关闭时，关闭网络请求
                if (GSAnalyticsConstant.SWITCH_OFF) {
                    //不做网络请求
                    return;
                }
                // Example: with starTime 10000 and a tick at 41500, the log shows 31 seconds
                // (integer division), and starTime becomes 41500 for the next tick.
                endTime = System.currentTimeMillis();
                GSAnalyticsLogger.logNoCore("非核心事件,推送事件和上次推送的间隔时间：" + ((endTime - starTime) / 1000) + "秒");
                starTime = endTime;
                GSAnalyticsPushNoCoreServiceTask.pushNoCoreEvent();
            }
        };

        // A cancelled Timer throws IllegalStateException on schedule, so after a stop a new timer
        // is created before scheduling.
        if (timerHasCanceled) {
            timer = new Timer();
            timerHasCanceled = false;
        }
        double date = GSAnalyticsConstant.PUSH_NOCORE_DATE;
        GSAnalyticsLogger.logNoCore("定时器启动，每：" + date / 1000 + "秒完成事件上传，延迟" + date / 1000 + "秒触发");
        // The double is truncated to int for both arguments; a value of 60000.0 means the first
        // tick runs 60 s after init and then every 60 s.
        timer.schedule(task, Double.valueOf(date).intValue(), Double.valueOf(date).intValue());
    }

    /**
     * Runs on the caller's thread; the task class's synchronized method serializes it with timer
     * ticks.
     */
    public void excutePushEvent() {
        if (GSAnalyticsConstant.SWITCH_OFF) {
            GSAnalyticsLogger.logNoCore("统计事件的开关没有被打开，请检查配置。");
            return;
        }
        GSAnalyticsPushNoCoreServiceTask.pushNoCoreEvent();
    }


    /**
     * 停止时间上传服务
     */
    public void stopEventService() {
        GSAnalyticsLogger.logNoCore("停止非核心事件推送服务");
        // Both fields are set by init during construction, so this check passes for any
        // constructed instance.
        if (task != null && timer != null) {
            // Cancelling the timer discards its scheduled tasks and stops its thread; the flag
            // makes the next startService rebuild both.
            timer.cancel();
            task.cancel();
            timerHasCanceled = true;
        }
    }

    /**
     * 启动时间上传服务
     */
    public static void startService() {
        GSAnalyticsLogger.logNoCore("启动定时推送服务");
        if (pushService != null && timerHasCanceled) {
            // The constructor already calls init, so a first call schedules once, and only a call
            // after stopEventService schedules a new task on a new timer.
            GSAnalyticsPushNoCoreService.getSingleInstance().init();
        } else {
            // Without a prior stop this only constructs, and so schedules, on the first call, so
            // repeated calls do not add tasks.
            GSAnalyticsPushNoCoreService.getSingleInstance();
        }
    }

    /**
     * 用于初始化定时服务
     */
    public static GSAnalyticsPushNoCoreService getSingleInstance() {
        GSAnalyticsLogger.logNoCore("获取推送服务单例");
        if (pushService == null) {
            synchronized (GSEventManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances, each with its own scheduled timer.
                if (pushService == null) {
                    pushService = new GSAnalyticsPushNoCoreService();
                }
            }
        }
        return pushService;
    }
}
