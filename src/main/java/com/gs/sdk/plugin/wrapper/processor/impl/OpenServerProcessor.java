/*
 * Maps the results of the area-server queries under the areaserver wrapper. Each code picks both
 * the method name and the outcome. Successes use the odd codes 47, 49, 51, 53 and 55. The even
 * code one above each is that query's failure. For example, 49 gives serverList with success and
 * 50 gives serverList with the list failure.
 */
package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class OpenServerProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int requestCode, int code, Map<String, Object> params) {

        // Only wrapper is set for every code. With 9999, method is never written and only code is
        // set. With an unlisted code such as 57, method and code stay absent.
        params.put("wrapper", "areaserver");

        // The failure code of each pair is checked before its success code. The order has no
        // effect, because each code matches exactly one branch.
        if (code == 48) {
            // 获取服务器分组失败
            params.put("method", "areaIDList");
            params.put("code", GSWrapperCode.OPEN_SERVER_GET_GROUP_FAILED);

        } else if (code == 47) {
            // 获取服务器分组成功
            params.put("method", "areaIDList");
            params.put("code", GSWrapperCode.SUCCESS);

        } else if (code == 50) {
            // 获取服务器列表失败
            params.put("method", "serverList");
            params.put("code", GSWrapperCode.OPEN_SERVER_GET_SEVER_LST_FAILED);

        } else if (code == 49) {
            // 获取服务器列表成功
            params.put("method", "serverList");
            params.put("code", GSWrapperCode.SUCCESS);

        } else if (code == 52) {
            // 获取区服推荐信息失败
            params.put("method", "recommendServerList");
            params.put("code", GSWrapperCode.OPEN_SERVER_GET_RECOMMEND_LST_FAILED);

        } else if (code == 51) {
            // 获取区服推荐信息成功
            params.put("method", "recommendServerList");
            params.put("code", GSWrapperCode.SUCCESS);

        } else if (code == 54) {
            // 获取请求用户默认区服失败
            params.put("method", "defaultServer");
            params.put("code", GSWrapperCode.OPEN_SERVER_GET_DEFAULT_FAILED);

        } else if (code == 53) {
            // 获取请求用户默认区服成功
            params.put("method", "defaultServer");
            params.put("code", GSWrapperCode.SUCCESS);
        } else if (code == 56) {
            // 获取上一次登录服务器失败
            params.put("method", "lastServerInfo");
            params.put("code", GSWrapperCode.OPEN_SERVER_GET_LATEST_FAILED);

        } else if (code == 55) {
            // 获取上一次登录服务器成功
            params.put("method", "lastServerInfo");
            params.put("code", GSWrapperCode.SUCCESS);
        } else if (code == 9999) {
            // Unsupported.
            params.put("code", GSWrapperCode.UN_SUPPORT);
        }
    }
}
