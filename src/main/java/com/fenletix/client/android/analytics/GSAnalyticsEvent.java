/*
 * Entry point for recording events. realEvent and coreEvent each queue a job on their own pool
 * executor, so the caller's thread never touches the database. On the pool thread, the job checks
 * the stored count of its kind against MAX_DATABASE_NUMBER, builds a bean through
 * GSAnalyticsEventDecorator and saves it with the matching DB helper. Uploading is left to the
 * timers that GSEventManager starts.
 */
package com.fenletix.client.android.analytics;

import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.module.GSAnalyticsModule;
import com.fenletix.client.android.analytics.common.thread.GSCorePoolExecutor;
import com.fenletix.client.android.analytics.common.thread.GSRealTimePoolExecutor;
import com.fenletix.client.android.analytics.task.bean.EventCoreBean;
import com.fenletix.client.android.analytics.task.bean.RealTimeBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsCoreDBHelper;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsRealTimeDBHelper;

import java.util.Map;

/**
 * Records events: each is built and stored on its pool thread; the upload timers send them.
 */
public class GSAnalyticsEvent {
    /**
     * Created eagerly; the class holds no state of its own.
     */
    private static final GSAnalyticsEvent INSTANCE = new GSAnalyticsEvent();

    public static GSAnalyticsEvent getInstance() {
        return INSTANCE;
    }

    /**
     * Real-time event (e.g. "100" init). eventName is not part of a real-time event.
     */
    public void realEvent(final String eventId, String eventName, final String time,
                          final Map<String, String> extraParams, final Map<String, String> paramsEvent) {
        GSRealTimePoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The cap is checked before the bean is built. With the default of 100000, once
                // the counter reaches 100000, every new real-time event is dropped and only
                // logged, and only in sandbox mode.
                if (GSAnalyticsEventDecorator.getRealTimeNum() >= GSAnalyticsConstant.MAX_DATABASE_NUMBER) {
                    GSAnalyticsLogger.logReal("实时事件数量已达上限，丢弃事件：" + eventId);
                    return;
                }
                RealTimeBean bean = GSAnalyticsEventDecorator.generateRealTimeBean(eventId, time, extraParams, paramsEvent);
                // When the decorator returns null, nothing is stored and nothing is logged.
                if (bean != null) {
                    GSAnalyticsRealTimeDBHelper.addRealTimeData(bean);
                }
            }
        });
    }

    /**
     * Core event (102-108, third-party ids).
     */
    public void coreEvent(final String eventId, final String eventName, final String time,
                          final Map<String, String> extraParams, final Map<String, String> paramsEvent) {
        GSCorePoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Same rule as for real-time events, but against the core counter, so one kind
                // filling up never blocks the other.
                if (GSAnalyticsEventDecorator.getCoreEventNum() >= GSAnalyticsConstant.MAX_DATABASE_NUMBER) {
                    GSAnalyticsLogger.logCore("核心事件数量已达上限，丢弃事件：" + eventId);
                    return;
                }
                EventCoreBean bean = GSAnalyticsEventDecorator.generateCoreEventBean(eventId, eventName, time, extraParams, paramsEvent);
                if (bean != null) {
                    GSAnalyticsCoreDBHelper.addCoreData(bean);
                }
            }
        });
    }

    /**
     * Env collection is done: later events carry the fresh env snapshot.
     */
    public void setInitSuccess(boolean initSuccess) {
        // false does nothing. true re-reads the env snapshot that the BaseModule getters copy into
        // later events.
        if (initSuccess) {
            GSAnalyticsModule.getInstance().refresh();
        }
    }
}
