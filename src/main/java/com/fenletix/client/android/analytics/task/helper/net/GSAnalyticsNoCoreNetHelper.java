/*
 * Pushes batches of stored non-core events to the collection server and removes them from the
 * local database once the server accepts them. sendNoCoreEvent parses each stored JSON string,
 * loadData picks the host, raises an in-flight flag and passes the batch to
 * GSEventNet.sendNoCoreRequest, and every callback reports to the listener and lowers the flag.
 * The instance, its listener, the flag and the shared GSAnalyticsConstant.COLLECT_URL are static,
 * so the host chosen for one push remains set for the pushes after it.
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
import com.fenletix.client.android.analytics.task.bean.EventNoCoreBean;
import com.fenletix.client.android.analytics.task.helper.GSAnalyticsNoCoreDBHelper;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GSAnalyticsNoCoreNetHelper {
    /**
     * volatile so that the double-checked locking in create never hands out a partly built
     * instance.
     */
    private static volatile GSAnalyticsNoCoreNetHelper ENetHelper = null;

    private static OnNetResponseListener responseListener;

    /**
     * True from the start of loadData until one of the success, failure or task-failure callbacks
     * runs; getIsLoading exposes it to callers.
     */
    private static boolean isLoading = false;

    /**
     * 获取单例对象
     */
    public static GSAnalyticsNoCoreNetHelper create(OnNetResponseListener listener) {
        // The listener takes effect only on the call that builds the instance; every later call
        // returns the existing object and drops its argument.
        if (ENetHelper == null) {
            synchronized (GSAnalyticsNoCoreNetHelper.class) {
                if (ENetHelper == null) {
                    ENetHelper = new GSAnalyticsNoCoreNetHelper(listener);
                }
            }
        }
        return ENetHelper;
    }

    private GSAnalyticsNoCoreNetHelper(OnNetResponseListener mlistener) {
        responseListener = mlistener;
    }

    public void sendNoCoreEvent(String Host,List<EventNoCoreBean> eventNoCoreBeanList) {
        GSAnalyticsLogger.logFile("*******************************************************");
        List<Object> eventMapList = new ArrayList<>();
        for (EventNoCoreBean eventBean : eventNoCoreBeanList) {
            // Each stored string is parsed into a JSON value, so the request body is an array of
            // event objects in the same order as eventNoCoreBeanList.
            Object eventMap = JSON.parse(eventBean.getEvent());
            eventMapList.add(eventMap);
        }

        loadData(eventNoCoreBeanList,eventMapList,Host);
    }
    public void loadData(List<EventNoCoreBean> eventBeanList,List eventMapList,String postURL) {
        isLoading = true;

        GSAnalyticsLogger.logFile("推送非核心数据共有：" + eventMapList.size() + "条");
        GSAnalyticsLogger.logFile(JSON.toJSONString(eventMapList));


        // The key decides the host: "no_core" gives the non-core host, "core" and "realTime" give
        // the core host, and any other key keeps whatever COLLECT_URL already held.
        if(Objects.equals(postURL, "no_core")){
            GSAnalyticsLogger.logFile("使用了非核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost();
        }

        if(Objects.equals(postURL, "core") || Objects.equals(postURL, "realTime")){
            GSAnalyticsLogger.logFile("使用了核心事件域名");
            GSAnalyticsConstant.COLLECT_URL = GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost();
        }

        GSAnalyticsLogger.logFile("推送数据链接：" + GSAnalyticsConstant.COLLECT_URL);

        // Reached when the network task fails as a whole; like a request failure it deletes
        // nothing, so the batch can be pushed again later.
        GSAnalyticsTaskListener taskListener = new GSAnalyticsTaskListener() {
            @Override
            public void onTaskFailure(String errorMessage) {
                GSAnalyticsLogger.logFile("推送数据失败，任务请求超时");
                responseListener.onPushFailed();
                isLoading = false;
                GSAnalyticsLogger.logFile("*******************************************************");

            }
        };

        GSEventNet.getInstance().sendNoCoreRequest(GSAnalyticsConstant.COLLECT_URL,
                eventMapList,
                ResponseBean.class,
                new IGSDataTransformListener<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean data) {
                        GSAnalyticsLogger.logFile("推送数据结果：" + JSON.toJSONString(data));
                        // A server result of 0 is the only case that deletes the sent rows; any
                        // other result is reported as an error and the rows remain.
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
     * 按主键id删除已推送的事件数据
     * @param eventNoCoreBeanList 需要删除的事件数据
     */
    private static void deleteEventListByDate(List<EventNoCoreBean> eventNoCoreBeanList) {
        try {
            if (eventNoCoreBeanList == null || eventNoCoreBeanList.isEmpty()) return;

            StringBuilder buffer = new StringBuilder(eventNoCoreBeanList.size() * 10);
            boolean isFirst = true;

            for (EventNoCoreBean bean : eventNoCoreBeanList) {
                if (bean == null) continue;

                if (!isFirst) buffer.append(",");
                buffer.append(bean.get_id());
                isFirst = false;
            }

            if (buffer.length() > 0) {
                String deleteRecord = String.valueOf(buffer);
                GSAnalyticsNoCoreDBHelper.deleteNoCoreEvent(deleteRecord);
                GSAnalyticsLogger.logNoCore("非核心事件删除数据：" + buffer);
            }
        } catch (Exception e) {
            GSAnalyticsLogger.logNoCore("非核心事件删除数据出错：" + e);
        }
    }



}
