package com.fenletix.client.android.analytics.common.thread.factory;

/**
 * 业务执行线程，非核心事件 (same threads as RealTimeThreadFactory)
 */
public class NoCoreThreadFactory extends RealTimeThreadFactory {
}
