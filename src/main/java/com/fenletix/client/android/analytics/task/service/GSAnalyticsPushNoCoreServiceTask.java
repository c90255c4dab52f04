/*
 * Uploads one batch of non-core events when the device is online and no non-core upload is already
 * in flight. It reads up to PUSH_CUT_NUMBER rows from offset 0 of the non-core database helper and
 * passes them with the tag "no_core" to the non-core network helper. That helper reports the
 * outcome through a listener that only logs it. Because the method is static synchronized, the
 * timer thread and direct callers never overlap inside it. The static list and cut-point fields
 * persist across runs.
 */
package com.fenletix.client.android.analytics.task.service;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.GSEventManager;
import com.fenletix.client.android.analytics.OnNetResponseListener;
import com.fenletix.client.android.analytics.common.GSAnalyticsEventDecorator;
import com.fenletix.client.android.analytics.common.utils.GSAnalyticsDeviceUtils;
import com.fenletix.client.android.analytics.task.bean.EventNoCoreBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsNoCoreDBHelper;
import com.fenletix.client.android.analytics.task.helper.net.GSAnalyticsNoCoreNetHelper;

import java.util.List;

public class GSAnalyticsPushNoCoreServiceTask {
    /**
     * The batch from the most recent run that got past the guards; it is overwritten each time.
     */
    private static List<EventNoCoreBean> list;
    /**
     * The first log line shows this value from the previous run, or the empty string before any
     * run has reached the cut point.
     */
    private static volatile String cut_point_date = "";

    /**
     * The lock is the class object, so a timer tick and a manual call are serialized.
     */
    public static synchronized void pushNoCoreEvent() {
        GSAnalyticsLogger.logNoCore("非核心事件定时器已启动：" + cut_point_date);
        GSAnalyticsLogger.logNoCore("非核心事件定时器运行在线程：" + Thread.currentThread().getName());
        if (!GSAnalyticsDeviceUtils.isNetworkConnected(GSEventManager.getContext())) {
            GSAnalyticsLogger.logNoCore("判断网络状况是否良好,网络未连接，请检查网络请求。");
            return;
        }
        /**
         * 接口方法，判断非核心事件是否正在请求中
         */
        if (GSAnalyticsNoCoreNetHelper.getIsLoading()) {
            GSAnalyticsLogger.logNoCore("有事件正在上传，暂时不上传此次事件。");
            return;
        }

        // This is taken only after the network and in-flight guards pass.
        cut_point_date = GSAnalyticsEventDecorator.getIT();
        //1.查询数据库中有多少个事件
        list = GSAnalyticsNoCoreDBHelper.getEventListByLimit(0, GSAnalyticsConstant.PUSH_CUT_NUMBER);
        // Null and empty results both cancel the run before a network helper is built.
        if (null == list || list.isEmpty()) {
            GSAnalyticsLogger.logNoCore("没有查询到非核心事件，上传动作取消。");
            return;
        }

        // Unlike the core path, create takes only the listener here.
        GSAnalyticsNoCoreNetHelper netHelper = GSAnalyticsNoCoreNetHelper.create(new OnNetResponseListener() {
            @Override
            public void onPushSuccess() {
                GSAnalyticsLogger.logCore("非核心事件，上传动作完成。");
            }
            @Override
            public void onPushEorr(String ErrorInfo) {
                GSAnalyticsLogger.logNoCore(ErrorInfo);
            }

            @Override
            public void onPushFailed() {
                GSAnalyticsLogger.logNoCore("请求失败;不做处理");
            }
        });
        // The outcome reaches this class only through the listener above, which just logs it.
        netHelper.sendNoCoreEvent("no_core", list);

    }
}
