package com.fenletix.client.android.analytics.task.bean;

/**
 * 实时事件 (own table)
 */
public class RealTimeBean extends BaseEventBean {
}
