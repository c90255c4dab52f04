/*
 * Uploads one batch of core events when the device is online and no core upload is already in
 * flight. It reads up to PUSH_CUT_NUMBER events from the core database helper, starting at offset
 * 0, and passes them with the tag "core" to a core network helper. The network helper reports the
 * outcome through a listener that only logs it. The method is static synchronized, so timer ticks
 * and direct calls run one at a time. The static fields keep the last batch and cut point between
 * runs.
 */
package com.fenletix.client.android.analytics.task.service;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.OnNetResponseListener;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.utils.GSAnalyticsDeviceUtils;
import com.fenletix.client.android.analytics.task.bean.EventCoreBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsCoreDBHelper;
import com.fenletix.client.android.analytics.task.helper.net.GSAnalyticsCoreNetHelper;

import java.util.List;

public class GSAnalyticsPushCoreServiceTask {
    /**
     * Holds the batch from the latest run that reached the query; it is replaced on every such
     * run.
     */
    private static List<EventCoreBean> list;
    /**
     * Empty until the first run reaches the cut point; the start-up log line prints the value left
     * by the previous run.
     */
    private static volatile String cut_point_date = "";

    public static synchronized void pushEvent() {
        GSAnalyticsLogger.logCore("核心事件定时器已启动：" + cut_point_date);
        GSAnalyticsLogger.logCore("核心事件定时器运行在线程：" + Thread.currentThread().getName());
        // The network is checked before anything else, so an offline run touches neither the
        // database nor the network helper.
        if (!GSAnalyticsDeviceUtils.isNetworkConnected(GSEventManager.getContext())) {
            GSAnalyticsLogger.logCore("判断网络状况是否良好,网络未连接，请检查网络请求。");
            return;
        }
        /**
         *接口方法，判断核心事件是否正在请求中
         */
        if (GSAnalyticsCoreNetHelper.getIsLoading()) {
            GSAnalyticsLogger.logCore("有事件正在上传，暂时不上传此次事件。");
            return;
        }

        // The cut point is set only after both guards pass, so skipped runs leave the previous
        // value in place.
        cut_point_date = GSAnalyticsEventDecorator.getIT();

        //1.查询数据库中有多少个事件
        list = GSAnalyticsCoreDBHelper.getEventListByLimit(0, GSAnalyticsConstant.PUSH_CUT_NUMBER);

        // A null or empty result returns before any network helper is created.
        if (null == list || list.isEmpty()) {
            GSAnalyticsLogger.logCore("没有查询到核心事件，上传动作取消。");
            return;
        }
        // All three callbacks only log, so no outcome changes state in this class.
        GSAnalyticsCoreNetHelper netHelper = GSAnalyticsCoreNetHelper.create(GSEventManager.getContext(), new OnNetResponseListener() {
            @Override
            public void onPushSuccess() {
                GSAnalyticsLogger.logCore("核心事件，上传动作完成。");
            }

            @Override
            public void onPushEorr(String errorInfo) {
                GSAnalyticsLogger.logCore(errorInfo);
            }

            @Override
            public void onPushFailed() {
                GSAnalyticsLogger.logCore("请求失败;不做处理");
            }
        });

        // This listener is the only way the result of this send comes back to this class.
        netHelper.sendEvent("core", list);

    }
}
