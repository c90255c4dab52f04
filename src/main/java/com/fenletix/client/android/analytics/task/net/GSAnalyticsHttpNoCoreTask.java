/*
 * Carries one non-core-event HTTP request through the non-core thread pool. The constructor tags
 * the request "no_core", sets its URL and callback, and stores the bean as JSON text. run executes
 * it; on an exception it logs the current count and hands this same task to
 * ThreadNoCorePoolManager.addDelay. setRetryCount re-targets the request between the primary and
 * backup non-core hosts before the next attempt.
 */
package com.fenletix.client.android.analytics.task.net;

import com.fenletix.client.android.analytics.GSAnalyticsEventManager;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.net.http.CallBackListener;
import com.fenletix.client.android.analytics.common.net.http.IHttpRequest;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.pool.ThreadNoCorePoolManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 非核心事件网络请求任务实体
 */
public class GSAnalyticsHttpNoCoreTask<T> implements Runnable, Delayed {

    /**
     * Starts at 1 for the first attempt and is also copied into the request by setRetryCount.
     */
    private int retryCount = 1;

    private IHttpRequest request;

    private GSAnalyticsTaskListener gsAnalyticsTaskListener;

    public GSAnalyticsHttpNoCoreTask(String url, T bean, IHttpRequest iHttpRequest, CallBackListener httpsCallbackListener, GSAnalyticsTaskListener gsAnalyticsTaskListener) {
        String data;
        this.request = iHttpRequest;
        this.request.setRequestType("no_core");
        this.gsAnalyticsTaskListener = gsAnalyticsTaskListener;
        this.request.setUrl(url);
        this.request.setListener(httpsCallbackListener);

        // A List goes through JSONArray and other beans through JSON; either way the request body
        // is JSON text.
        String jsonData = JSON.toJSONString(bean);
        if (bean instanceof List) {
            data = JSONArray.toJSONString(bean);
        } else {
            data = jsonData;
        }
        this.request.setData(data);
    }

    @Override
    public void run() {
        try {

            GSAnalyticsLogger.logNoCore("非核心事件网络请求开始：" + request);
            request.execute();

        } catch (Exception e) {
            // The count logged here is the one in effect for the attempt that just threw.
            GSAnalyticsLogger.logNoCore("*********非核心事件网络请求重试*********" + getRetryCount());
            ThreadNoCorePoolManager.getInstance().addDelay(GSAnalyticsHttpNoCoreTask.this);
        }

    }

    public GSAnalyticsTaskListener getTaskListener() {
        return gsAnalyticsTaskListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The request URL is always reset to the primary non-core host first; count 2 keeps it and
     * logs it, and count 3 replaces it with the backup non-core host. Any other count, such as 4,
     * stays on the primary host.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        this.request.setRetryCount(retryCount);
        this.request.setRequestType("no_core");
        this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost());
        if (getRetryCount()  == 2) {
            GSAnalyticsLogger.logNoCore("非核心事件网络请求，主域名：" + GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost());
            this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getNoCoreHost());
        } else if (getRetryCount() == 3) {
            GSAnalyticsLogger.logNoCore("非核心事件网络请求，备用域名：" + GSAnalyticsEventManager.getInstance().getHostBean().getBackupNoCoreHost());
            this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getBackupNoCoreHost());
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        //延时执行时间，固定为0
        return unit.convert(0, TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // All tasks compare equal, so no ordering among queued tasks comes from this method.
        return 0;
    }

}
