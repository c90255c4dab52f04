/*
 * Carries one core-event HTTP request through the core thread pool. The constructor marks the
 * request as "core", attaches the URL and callback, and stores the bean as JSON text. run executes
 * the request, and on an exception hands this same task back to ThreadCorePoolManager.addDelay.
 * setRetryCount then re-aims the request at the primary or backup core host for the next attempt.
 */
package com.fenletix.client.android.analytics.task.net;

import com.fenletix.client.android.analytics.GSAnalyticsEventManager;
import com.fenletix.client.android.analytics.GSAnalyticsLogger;
import com.fenletix.client.android.analytics.common.net.http.CallBackListener;
import com.fenletix.client.android.analytics.common.net.http.IHttpRequest;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.pool.ThreadCorePoolManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 核心事件网络请求任务实体
 */
public class GSAnalyticsHttpCoreTask<T> implements Runnable, Delayed {
    /**
     * 1 means the first attempt; setRetryCount raises it for later attempts.
     */
    private int retryCount = 1;
    private final IHttpRequest request;
    private final GSAnalyticsTaskListener GSAnalyticsTaskListener;

    public GSAnalyticsHttpCoreTask(String url, T bean, IHttpRequest iHttpRequest, CallBackListener listener, GSAnalyticsTaskListener GSAnalyticsTaskListener) {
        String data;
        this.request = iHttpRequest;
        this.request.setRequestType("core");
        this.GSAnalyticsTaskListener = GSAnalyticsTaskListener;
        this.request.setUrl(url);
        this.request.setListener(listener);

        // A List is serialized through JSONArray and anything else through JSON, giving the
        // request body as JSON text.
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
            GSAnalyticsLogger.logCore("核心事件网络请求开始：" + request);

            request.execute();
        } catch (Exception e) {
            // Exceptions from execute are not rethrown; the task object itself, with its count and
            // listener, is passed on for another attempt.
            ThreadCorePoolManager.getInstance().addDelay(GSAnalyticsHttpCoreTask.this);
        }

    }

    public GSAnalyticsTaskListener getTaskListener() {
        return GSAnalyticsTaskListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The URL is first reset to the primary core host, so counts 1, 2 and anything above 3 all use
     * it; only count 3 switches to the backup core host. For example, setRetryCount(3) sends the
     * next attempt to getBackupCoreHost().
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        this.request.setRetryCount(retryCount);
        this.request.setRequestType("core");
        this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost());
        if (getRetryCount() == 2) {
            GSAnalyticsLogger.logCore("核心事件网络请求，主域名：" + GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost());
            this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getCoreHost());
        } else if (getRetryCount() == 3) {
            GSAnalyticsLogger.logCore("核心事件网络请求，备用域名：" + GSAnalyticsEventManager.getInstance().getHostBean().getBackupCoreHost());
            this.request.setUrl(GSAnalyticsEventManager.getInstance().getHostBean().getBackupCoreHost());
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        //延时执行时间，固定为0
        return unit.convert(0, TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // Every task compares equal, so a queue gives no ordering among these tasks.
        return 0;
    }

}
