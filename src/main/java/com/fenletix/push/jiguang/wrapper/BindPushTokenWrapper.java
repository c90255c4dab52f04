/*
 * Forwards a bind-user-id event's value map unchanged to the JPushSdk singleton for parsing.
 */
package com.fenletix.push.jiguang.wrapper;

import com.fenletix.push.jiguang.JPushSdk;

import java.util.Map;

public class BindPushTokenWrapper {

    public void bindGameUserId(Map<String, String> eventValue) {
        JPushSdk.getInstance().parseBindUserIdAction(eventValue);
    }
}
