/*
 * Sets or deletes this device's JPush alias through JPushInterface, using the activity and the
 * subscription sequence number held by the JPushSdk singleton.
 */
package com.fenletix.push.jiguang.wrapper;

import cn.jpush.android.api.JPushInterface;

import com.gs.sdk.utils.LogUtils;
import com.fenletix.push.jiguang.JPushSdk;

import java.util.Map;

public class PushSubscribeWrapper {

    public void setAlias(Map<String, String> eventValue) {
        // A map without an "alias" key yields null here.
        String alias = eventValue.get("alias");
        LogUtils.d("setAlias");
        JPushInterface.setAlias(JPushSdk.getInstance().getActivity(), JPushSdk.getInstance().getSubscribeSequence(), alias);
    }

    public void deleteAlias() {
        LogUtils.d("deleteAlias");
        JPushInterface.deleteAlias(JPushSdk.getInstance().getActivity(), JPushSdk.getInstance().getSubscribeSequence());
    }
}
