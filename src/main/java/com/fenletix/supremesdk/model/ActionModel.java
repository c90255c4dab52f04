package com.fenletix.supremesdk.model;

/**
 * Every field starts as an empty string, not null, until it is assigned.
 */
public class ActionModel {

    public String eventName = "";//指定事件名
    public String type = "";//渠道类型
    public String status = "";//行为状态
    public String message = "";//错误信息或原因
    public String userType = "";//账号类型

}
