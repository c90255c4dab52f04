/*
 * Uploads one batch of real-time events when the device is online and no real-time upload is
 * already in flight. It asks the real-time database helper for up to PUSH_CUT_NUMBER rows from
 * offset 0, then sends them with the tag "realTime" through the real-time network helper. Every
 * callback on that helper's listener only logs. The method is static synchronized on the class, so
 * scheduled and direct calls run one at a time. The static list and cut-point fields carry over
 * between runs.
 */
package com.fenletix.client.android.analytics.task.service;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.OnNetResponseListener;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.utils.GSAnalyticsDeviceUtils;
import com.fenletix.client.android.analytics.task.bean.RealTimeBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsRealTimeDBHelper;
import com.fenletix.client.android.analytics.task.helper.net.GSAnalyticsRealTimeNetHelper;

import java.util.List;

public class GSAnalyticsPushRealServiceTask {
    /**
     * Replaced on each run that passes the guards; it keeps the last batch queried.
     */
    private static List<RealTimeBean> list;
    /**
     * Logged at the start of the next run, so the first log line shows the previous cut point, or
     * empty before any run has set one.
     */
    private static volatile String cut_point_date = "";

    public static synchronized void pushRealTimeEvent() {
        GSAnalyticsLogger.logReal("实时事件定时器已启动：" + cut_point_date);
        GSAnalyticsLogger.logReal("实时事件定时器运行在线程：" + Thread.currentThread().getName());
        // If there is no connection, the run returns before the database is read.
        if (!GSAnalyticsDeviceUtils.isNetworkConnected(GSEventManager.getContext())) {
            GSAnalyticsLogger.logReal("判断网络状况是否良好,网络未连接，请检查网络请求。");
            return;
        }
        /**
         * 接口方法，判断实时事件是否正在请求中
         */
        if (GSAnalyticsRealTimeNetHelper.getIsLoading()) {
            GSAnalyticsLogger.logReal("有事件正在上传，暂时不上传此次事件。");
            return;
        }
        // Set only once both guards have passed.
        cut_point_date = GSAnalyticsEventDecorator.getIT();
        // Offset 0 with limit PUSH_CUT_NUMBER caps one run at that many events.
        list = GSAnalyticsRealTimeDBHelper.getRealTimeEventListByLimit(0, GSAnalyticsConstant.PUSH_CUT_NUMBER);
        // A null or empty batch stops here, so no network helper is created.
        if (null == list || list.isEmpty()) {
            GSAnalyticsLogger.logReal("没有查询到实时事件，上传动作取消。");
            return;
        }
        GSAnalyticsRealTimeNetHelper netHelper = GSAnalyticsRealTimeNetHelper.create(new OnNetResponseListener() {
            @Override
            public void onPushSuccess() {
                GSAnalyticsLogger.logReal("实时事件，上传动作完成。");
            }

            @Override
            public void onPushEorr(String errorInfo) {
                GSAnalyticsLogger.logReal(errorInfo);
            }

            @Override
            public void onPushFailed() {
                GSAnalyticsLogger.logReal("请求失败;不做处理");
            }
        });
        // The result comes back only through the logging listener above.
        netHelper.sendRealTimeEvent("realTime", list);
    }
}
