/*
 * Pushes batches of stored core events to the collection server and deletes them from the local
 * database once the server accepts them. sendEvent parses each stored JSON string, loadData picks
 * the host, raises an in-flight flag and hands the batch to GSEventNet, and the callbacks report
 * to the listener and lower the flag. The instance, its listener, the flag and
 * GSAnalyticsConstant.COLLECT_URL are all static, so the host one push selects stays in effect for
 * later pushes.
 */
package com.fenletix.client.android.analytics.task.helper.net;

import android.content.Context;

import com.fenletix.client.android.analytics.GSAnalyticsConstant;
import com.fenletix.client.android.analytics.GSAnalyticsEventManager;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.OnNetResponseListener;
import com.fenletix.client.android.analytics.common.net.GSEventNet;
import com.fenletix.client.android.analytics.common.net.ResponseBean;
import com.fenletix.client.android.analytics.common.net.http.IGSDataTransformListener;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.bean.EventCoreBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsCoreDBHelper;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GSAnalyticsCoreNetHelper {
    /**
     * volatile so that the double-checked creation in create publishes a fully built instance.
     */
    private static volatile GSAnalyticsCoreNetHelper ENetHelper = null;
    private static OnNetResponseListener responseListener;

    /**
     * Raised at the start of loadData and lowered in each of the three callbacks; callers read it
     * through getIsLoading to see whether a push is in flight.
     */
    private static boolean isLoading = false;



    /**
     * 获取单例对象
     */
    public static GSAnalyticsCoreNetHelper create(Context mContext, OnNetResponseListener listener) {
        // Only the first call builds the instance and stores its listener; later calls return that
        // same object and ignore their listener argument.
        if (ENetHelper == null) {
            synchronized (GSAnalyticsCoreNetHelper.class) {
                if (ENetHelper == null) {
                    ENetHelper = new GSAnalyticsCoreNetHelper(listener);
                }
            }
        }
        return ENetHelper;
    }

    private GSAnalyticsCoreNetHelper(OnNetResponseListener mlistener) {
        responseListener = mlistener;
    }

    public void sendEvent(String Host,List<EventCoreBean> eventBeanList) {
        GSAnalyticsLogger.logFile("*******************************************************");

        List<Object> eventMapList = new ArrayList<>();
        for (EventCoreBean eventBean : eventBeanList) {
            // Parsing turns each stored string into a JSON object or array, so the batch goes out
            // as a JSON array of events rather than an array of strings; its order follows
            // eventBeanList.
            Object eventMap = JSON.parse(eventBean.getEvent());
            eventMapList.add(eventMap);
        }

        loadData(eventBeanList,eventMapList,Host);
    }
    public void loadData(List<EventCoreBean> eventBeanList,List eventMapList,String postURL) {
        isLoading = true;

        GSAnalyticsLogger.logFile("推送核心数据共有：" + eventMapList.size() + "条");
        GSAnalyticsLogger.logFile(JSON.toJSONString(eventMapList));



        // postURL is a key, not an address: "no_core" selects the non-core host, "core" or
        // "realTime" the core host, and any other value leaves COLLECT_URL as the previous push
        // left it.
        if(Objects.equals(postURL, "no_core")){
            GSAnalyticsLogger.logFile("使用了非核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost();
        }

        if(Objects.equals(postURL, "core") || Objects.equals(postURL, "realTime")){
            GSAnalyticsLogger.logFile("使用了核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost();
        }

        GSAnalyticsLogger.logFile("推送数据链接：" + GSAnalyticsConstant.COLLECT_URL);

        // Called when the request task itself fails; it is handled like a server failure, so no
        // rows are deleted and the events stay for a later push.
        GSAnalyticsTaskListener taskListener = new GSAnalyticsTaskListener() {
            @Override
            public void onTaskFailure(String errorMessage) {
                GSAnalyticsLogger.logFile("推送数据失败，任务请求超时");
                responseListener.onPushFailed();
                isLoading = false;
                GSAnalyticsLogger.logFile("*******************************************************");
            }
        };

        GSEventNet.getInstance().sendCoreRequest(GSAnalyticsConstant.COLLECT_URL,
                eventMapList,
                ResponseBean.class,
                new IGSDataTransformListener<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean data) {
                        GSAnalyticsLogger.logFile("推送数据结果：" + JSON.toJSONString(data));
                        // Result 0 is the only accepted outcome, so the sent rows are deleted only
                        // here; any other result keeps them stored for a retry.
                        if (data.getResult() == 0) {
                            //发送成功再删除数据库本地缓存
                            deleteEventListByDate(eventBeanList);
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
                    public void onFailure(String errorStr) {
                        GSAnalyticsLogger.logFile("推送数据失败，请求服务器失败");
                        responseListener.onPushFailed();
                        isLoading = false;
                        GSAnalyticsLogger.logFile("*******************************************************");
                    }
                }, taskListener);
    }


    public static boolean getIsLoading(){
        return isLoading;
    }

    /**
     * Joins the ids of the non-null beans into one comma list, so beans with ids 3 and 7 plus a
     * null entry give "3,7", and deletes them in one call. An empty or all-null list deletes
     * nothing, and errors are logged rather than thrown, so the success callback still reaches the
     * listener.
     */
    private static void deleteEventListByDate(List<EventCoreBean> eventBeanList) {
        try {
            if (eventBeanList == null || eventBeanList.isEmpty()) return;

            StringBuilder buffer = new StringBuilder(eventBeanList.size() * 10);
            boolean isFirst = true;

            for (EventCoreBean bean : eventBeanList) {
                if (bean != null) {
                    if (!isFirst) {
                        buffer.append(",");
                    }
                    buffer.append(bean.get_id());
                    isFirst = false;
                }
            }

            if (buffer.length() > 0) {
                String ids = buffer.toString();
                GSAnalyticsCoreDBHelper.deleteCoreEvent(ids);
                GSAnalyticsLogger.logCore("核心事件删除数据：" + ids);
            }
        } catch (Exception e) {
            GSAnalyticsLogger.logCore("核心事件删除数据出错：" + e);
        }
    }


}
