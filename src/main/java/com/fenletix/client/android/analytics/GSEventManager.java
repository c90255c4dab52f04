/*
 * Starts the analytics SDK. The Builder collects settings, and start() copies them into
 * GSAnalyticsConstant, sets the core host, loads the event counters and the env snapshot, and then
 * starts the real-time and no-core upload services plus a timer for core uploads. All state is
 * static, so one configuration serves the whole process: the first start() wins and later Builders
 * change nothing.
 */
package com.fenletix.client.android.analytics;

import android.app.Application;
import android.content.Context;

import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.module.GSAnalyticsModule;
import com.fenletix.client.android.analytics.task.service.GSAnalyticsPushCoreServiceTask;
import com.fenletix.client.android.analytics.task.services.GSAnalyticsPushNoCoreService;
import com.fenletix.client.android.analytics.task.services.GSAnalyticsPushRealService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry of the analytics SDK: configured and started once through its Builder.
 */
public class GSEventManager {
    /**
     * Holds the application context, not an Activity, so keeping it in a static field does not
     * hold any Activity alive.
     */
    private static Context context;
    /**
     * Set under the class lock in start() and never reset.
     */
    private static boolean started;

    public static Context getContext() {
        return context;
    }

    public static class Builder {
        private final Application app;
        private String pushUrl;
        private String commonAppId;
        private String analyticsVersion;
        /**
         * The defaults match GSAnalyticsConstant's: 5 s for core, 15 s for no-core, 50 events per
         * batch and 100000 stored events.
         */
        private int pushCoreLimitSecond = 5;
        private int pushNoCoreLimitSecond = 15;
        private int pushLimitNum = 50;
        private int maxDatabaseNumber = 100000;
        private boolean sandbox;

        public Builder(Application app) {
            this.app = app;
        }

        public Builder setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        public Builder setCommonAppId(String commonAppId) {
            this.commonAppId = commonAppId;
            return this;
        }

        public Builder setPushCoreLimitSecond(int second) {
            this.pushCoreLimitSecond = second;
            return this;
        }

        public Builder setPushNoCoreLimitSecond(int second) {
            this.pushNoCoreLimitSecond = second;
            return this;
        }

        public Builder setPushLimitNum(int num) {
            this.pushLimitNum = num;
            return this;
        }

        public Builder setAnalyticsVersion(String version) {
            this.analyticsVersion = version;
            return this;
        }

        public Builder setMaxDatabaseNumber(int num) {
            this.maxDatabaseNumber = num;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        /**
         * Stores the context first (the DB helper and GSHostUtils read it during class init), then
         * the settings, then loads the counters and the env snapshot and starts the upload timers.
         * Runs once per process.
         */
        public void start() {
            // The class lock serializes concurrent start() calls. The second caller sees started
            // as true and returns without applying its own settings.
            synchronized (GSEventManager.class) {
                if (started) {
                    return;
                }
                started = true;
                context = app.getApplicationContext();
                GSAnalyticsConstant.GS_COMMON_APPID = commonAppId;
                // Seconds become milliseconds in int arithmetic: 5 gives 5000 and 15 gives 15000.
                GSAnalyticsConstant.PUSH_CORE_DATE = pushCoreLimitSecond * 1000;
                GSAnalyticsConstant.PUSH_NOCORE_DATE = pushNoCoreLimitSecond * 1000;
                GSAnalyticsConstant.PUSH_CUT_NUMBER = pushLimitNum;
                GSAnalyticsConstant.MAX_DATABASE_NUMBER = maxDatabaseNumber;
                GSAnalyticsConstant.ANALYTICS_VERSION = analyticsVersion;
                GSAnalyticsConstant.SANDBOX = sandbox;
                // Uploads are switched on at every successful start, whatever value was set
                // before.
                GSAnalyticsConstant.SWITCH_OFF = false;
                // Without a push URL, the core host stays with GSHostBean's default. With push URL
                // P and app id A, the core host is P + "/android/" + A.
                if (pushUrl != null) {
                    GSAnalyticsEventManager.getInstance().getHostBean().setCoreHost(pushUrl + "/android/" + commonAppId);
                }

                GSAnalyticsEventDecorator.initEventNum();
                GSAnalyticsModule.getInstance().init();
                GSAnalyticsModule.getInstance().refresh();
                GSAnalyticsPushRealService.startService();
                GSAnalyticsPushNoCoreService.startService();
                // Core events (login, role, purchase, third-party) go out on their own timer.
                long period = pushCoreLimitSecond * 1000L;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // SWITCH_OFF is checked at every tick, so setting it pauses core uploads
                        // without cancelling the timer. The timer is not kept anywhere, so nothing
                        // here can cancel it.
                        if (!GSAnalyticsConstant.SWITCH_OFF) {
                            GSAnalyticsPushCoreServiceTask.pushEvent();
                        }
                    }
                }, period, period);
            }
        }
    }
}
