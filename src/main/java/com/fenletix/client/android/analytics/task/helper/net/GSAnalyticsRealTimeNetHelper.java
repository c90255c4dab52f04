/*
 * Batches stored real-time events into one upload and removes them from the local store once the
 * server accepts them. sendRealTimeEvent turns each stored bean's event text into a parsed JSON
 * value, and loadData picks the collection host, marks a push as in progress and sends the list
 * through GSEventNet. The outcome is reported to the single shared OnNetResponseListener. The
 * in-progress flag is cleared on every outcome, so getIsLoading tells callers whether a push is
 * still pending.
 */
package com.fenletix.client.android.analytics.task.helper.net;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsEventManager;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.OnNetResponseListener;
import com.fenletix.client.android.analytics.common.net.GSEventNet;
import com.fenletix.client.android.analytics.common.net.ResponseBean;
import com.fenletix.client.android.analytics.common.net.http.IGSDataTransformListener;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.bean.RealTimeBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsRealTimeDBHelper;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @Description: 实时事件网络请求帮助类
 */
public class GSAnalyticsRealTimeNetHelper {

    /**
     * Lazily built single instance; the field is volatile so the double-checked lock in create
     * publishes a fully constructed object to other threads.
     */
    private static volatile GSAnalyticsRealTimeNetHelper ENetHelper;

    /**
     * Static and shared by all pushes: set to true when a request starts, and reset to false by
     * each of the three callbacks.
     */
    private static boolean isLoading = false;

    /**
     * Receives the push outcome; it is set only when the singleton is first constructed.
     */
    private static OnNetResponseListener responseListener;

    /**
     * Only the listener given on the very first call is kept; later calls return the existing
     * instance and ignore their argument.
     */
    public static GSAnalyticsRealTimeNetHelper create(OnNetResponseListener realTimeNetListener) {
        if (ENetHelper == null) {
            synchronized (GSAnalyticsRealTimeNetHelper.class) {
                if (ENetHelper == null) {
                    ENetHelper = new GSAnalyticsRealTimeNetHelper(realTimeNetListener);
                }
            }
        }
        return ENetHelper;
    }

    private GSAnalyticsRealTimeNetHelper(OnNetResponseListener realTimeNetListener) {
        this.responseListener = realTimeNetListener;
    }

    /**
     * 将事件内容解析后推送
     */
    public void sendRealTimeEvent(String isCheckDB, List<RealTimeBean> eventList) {
        GSAnalyticsLogger.logFile("*******************************************************");
        List<Object> paramList = new ArrayList<>();

        // Each event string is parsed, so the request body is a JSON array of event objects rather
        // than an array of quoted strings; eventList itself is passed on so its ids can be deleted
        // after success.
        for (RealTimeBean bean : eventList) {
            String bodyJson = bean.getEvent();

            Object jsonObject = JSON.parse(bodyJson);

            paramList.add(jsonObject);
        }

        loadData(eventList, paramList, isCheckDB);
    }

    /**
     * 推送事件数据，成功后删除已推送的记录
     */
    public void loadData(List<RealTimeBean> eventList, List paramList, String isCore) {

        // Raised before the request is sent; it stays true until one of the callbacks below runs.
        isLoading = true;

        GSAnalyticsLogger.logFile("推送实时数据共有：" + paramList.size() + "条");
        GSAnalyticsLogger.logFile(JSON.toJSONString(paramList));

        // The selector rewrites the global COLLECT_URL: "no_core" picks the non-core host, "core"
        // and "realTime" pick the core host, and any other value leaves whatever URL the previous
        // push used.
        if (Objects.equals(isCore, "no_core")) {
            GSAnalyticsLogger.logFile("使用了非核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost();
        }
        if (Objects.equals(isCore, "core") || Objects.equals(isCore, "realTime")) {
            GSAnalyticsLogger.logFile("使用了核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost();
        }
        GSAnalyticsLogger.logFile("推送数据链接：" + GSAnalyticsConstant.COLLECT_URL);

        // There are three outcomes: a server reply (success or error code), a request failure, and
        // a task failure reported by the task listener; each notifies responseListener and clears
        // isLoading.
        GSEventNet.getInstance().sendRealRequest(GSAnalyticsConstant.COLLECT_URL, paramList, ResponseBean.class, new IGSDataTransformListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                GSAnalyticsLogger.logFile("推送数据结果：" + JSON.toJSONString(data));
                // Only result 0 counts as accepted; only then are the sent rows deleted, so
                // rejected events stay stored for a later push.
                if (data.getResult() == 0) {
                    //执行删除操作
                    deleteEventListByDate(eventList);
                    responseListener.onPushSuccess();
                    GSAnalyticsLogger.logFile("推送数据成功");
                } else {
                    responseListener.onPushEorr("回调结果失败，回调信息：" + JSON.toJSONString(data));
                    GSAnalyticsLogger.logFile("推送数据失败，服务器返回错误");
                }
                isLoading = false;
                GSAnalyticsLogger.logFile("*******************************************************");
            }

            @Override
            public void onFailure(String errorMessage) {
                GSAnalyticsLogger.logFile("推送数据失败，请求服务器失败");
                // A transport failure reports onPushFailed without an error text, and the stored
                // events are kept.
                responseListener.onPushFailed();
                isLoading = false;
                GSAnalyticsLogger.logFile("*******************************************************");
            }
        }, new GSAnalyticsTaskListener() {
            @Override
            public void onTaskFailure(String errorMessage) {
                // The task listener reports a failed task as a timeout; like a transport failure,
                // nothing is deleted.
                GSAnalyticsLogger.logFile("推送数据失败，任务请求超时");
                responseListener.onPushFailed();
                isLoading = false;
                GSAnalyticsLogger.logFile("*******************************************************");
            }
        });

    }

    public static boolean getIsLoading() {
        return isLoading;
    }

    /**
     * 发送事件时根据ID删除数据。
     */
    private static void deleteEventListByDate(List<RealTimeBean> eventList) {
        try {
            if (eventList == null || eventList.isEmpty())
                return;

            // Builds a comma-separated id list, skipping null beans; for ids 3, null, 7 the string
            // is "3,7". The capacity of ten characters per item is only a sizing hint.
            StringBuilder ids = new StringBuilder(eventList.size() * 10);
            boolean hasData = false;

            for (RealTimeBean item : eventList) {
                if (item != null) {
                    if (hasData) {
                        ids.append(",");
                    }
                    ids.append(item.get_id());
                    hasData = true;
                }
            }

            // If every item is null, nothing is sent to the database helper.
            if (hasData) {
                GSAnalyticsRealTimeDBHelper.deleteRealTimeIds(ids.toString());
                GSAnalyticsLogger.logReal("实时事件删除数据：" + ids);
            }
        } catch (Exception e) {
            // Delete errors are logged and swallowed, so a failed delete never reaches the push
            // callbacks.
            GSAnalyticsLogger.logCore("实时事件删除数据出错：" + e);
        }
    }
}
