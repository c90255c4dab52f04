package com.fenletix.client.android.analytics.task.bean;

/**
 * 核心事件 (own table)
 */
public class EventCoreBean extends BaseEventBean {
}
