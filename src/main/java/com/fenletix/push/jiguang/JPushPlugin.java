/*
 * Plugs JPush into the SDK's push slot. On construction it registers two push wrappers and a
 * listener that forwards successful login results to JPushSdk. scheduleNotification takes JSON
 * commands: registerApns starts the SDK, and the topic commands subscribe or unsubscribe.
 */
package com.fenletix.push.jiguang;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.plugin.api.IPush;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.push.jiguang.wrapper.BindPushTokenWrapper;
import com.fenletix.push.jiguang.wrapper.PushSubscribeWrapper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The push plugin for GSPush: JPush's token, topics and alias, and binding the game user to the
 * token on the push backend.
 */
public class JPushPlugin implements IPush {

    public JPushPlugin() {
        // Both wrappers are registered under the "push" key by class name.
        FENLETIX.getInstance().addWrapper("push", PushSubscribeWrapper.class.getName());
        FENLETIX.getInstance().addWrapper("push", BindPushTokenWrapper.class.getName());
        // The logged-in user is bound to the push token as soon as both are known.
        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int code, String funcCode, Object msg) {
                // Only code 0 for "method_login" is handled; every other success and all failures
                // are ignored.
                if (code == 0 && "method_login".equals(funcCode)) {
                    try {
                        // The login payload is passed on as text, so a null msg arrives as "null".
                        JPushSdk.getInstance().parseLoginResult(String.valueOf(msg));
                    } catch (Exception e) {
                        // A login result without dataType/data gives no user id to bind.
                        LogUtils.d("push parseLoginResult failed: " + e);
                    }
                }
            }

            @Override
            public void onFaile(int code, String funcCode, String msg) {
            }
        });
    }

    @Override
    public boolean hasNotification() {
        return true;
    }

    /**
     * {"function": name[, "params": {...}]} from GSWrapperPush. Local notifications and the badge
     * are not handled by JPush here.
     */
    @Override
    public void scheduleNotification(String json) {
        JSONObject object = JSON.parseObject(json);
        String function = object.getString("function");
        // params is null when it is absent, and the topic branches call toJSONString on it, so
        // those commands must carry params.
        JSONObject params = object.getJSONObject("params");
        // Any function name not matched below is ignored.
        if ("registerApns".equals(function)) {
            JPushSdk.getInstance().initSdk();
        } else if ("subscribeRemoteTopics".equals(function)) {
            JPushSdk.getInstance().subscribeRemoteTopics(params.toJSONString());
        } else if ("unsubscribeRemoteTopics".equals(function)) {
            JPushSdk.getInstance().unsubscribeRemoteTopics(params.toJSONString());
        }
    }
}
