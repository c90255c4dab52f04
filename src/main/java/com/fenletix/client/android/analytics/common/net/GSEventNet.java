/*
 * Builds one upload task per call. Each send method wraps the URL, the batch and a fresh
 * JsonHttpRequest into the task type of its kind. It hands that task to its kind's pool manager,
 * together with a callback that turns the answer body into a bean of the given class. Core,
 * no-core and real-time uploads therefore run on separate pools.
 */
package com.fenletix.client.android.analytics.common.net;

import com.fenletix.client.android.analytics.common.net.http.CallBackListener;
import com.fenletix.client.android.analytics.common.net.http.IGSDataTransformListener;
import com.fenletix.client.android.analytics.common.net.http.JsonHttpRequest;
import com.fenletix.client.android.analytics.task.GSAnalyticsTaskListener;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpCoreTask;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpNoCoreTask;
import com.fenletix.client.android.analytics.task.net.GSAnalyticsHttpRealTask;
import com.fenletix.client.android.analytics.task.pool.ThreadCorePoolManager;
import com.fenletix.client.android.analytics.task.pool.ThreadNoCorePoolManager;
import com.fenletix.client.android.analytics.task.pool.ThreadRealPoolManager;
import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Queues one upload of a batch on the pool of its kind; the answer is parsed into the given class.
 */
public class GSEventNet {
    private static final GSEventNet INSTANCE = new GSEventNet();

    public static GSEventNet getInstance() {
        return INSTANCE;
    }

    public <T> void sendCoreRequest(String url, List data, Class<T> cls, IGSDataTransformListener<T> listener, GSAnalyticsTaskListener taskListener) {
        // A new JsonHttpRequest is made per call, so concurrent uploads share no request state.
        ThreadCorePoolManager.getInstance().addTask(new GSAnalyticsHttpCoreTask<>(url, data, new JsonHttpRequest(), callBack(cls, listener), taskListener));
    }

    public <T> void sendNoCoreRequest(String url, List data, Class<T> cls, IGSDataTransformListener<T> listener, GSAnalyticsTaskListener taskListener) {
        ThreadNoCorePoolManager.getInstance().addTask(new GSAnalyticsHttpNoCoreTask<>(url, data, new JsonHttpRequest(), callBack(cls, listener), taskListener));
    }

    public <T> void sendRealRequest(String url, List data, Class<T> cls, IGSDataTransformListener<T> listener, GSAnalyticsTaskListener taskListener) {
        ThreadRealPoolManager.getInstance().addTask(new GSAnalyticsHttpRealTask<>(url, data, new JsonHttpRequest(), callBack(cls, listener), taskListener));
    }

    private static <T> CallBackListener callBack(final Class<T> cls, final IGSDataTransformListener<T> listener) {
        return new CallBackListener() {
            @Override
            public void onSuccess(String body) {
                // Only bodies of HTTP 200 answers arrive here. JsonHttpRequest throws on other
                // statuses and on I/O errors, so those never reach this listener.
                T bean;
                try {
                    bean = JSON.parseObject(body, cls);
                } catch (Exception e) {
                    listener.onFailure("unreadable answer: " + body);
                    return;
                }
                if (bean == null) {
                    listener.onFailure("empty answer");
                } else {
                    listener.onSuccess(bean);
                }
            }
        };
    }
}
