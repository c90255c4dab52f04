package com.fenletix.client.android.analytics.task.bean;

/**
 * 非核心事件 (own table)
 */
public class EventNoCoreBean extends BaseEventBean {
}
