package com.fenletix.client.android.analytics.common.thread.factory;

/**
 * 业务执行线程，核心事件 (same threads as RealTimeThreadFactory)
 */
public class CoreThreadFactory extends RealTimeThreadFactory {
}
