/*
 * Sends a single pre-init event that carries the coneid together with app, channel and version
 * details. The host values are re-read on every report. The request goes out only when coreDomain
 * is non-empty and starts with "http"; otherwise only a log line is written. The server's reply is
 * only logged.
 */
package com.fenletix.core.util.env.oneid;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

public class OneIdPreInit {
    private final String TAG = "OneIdPreInit";
    // domain
    private String coreDomain = "";
    /**
     * Only sent as the coreSecondHost header.
     */
    private String coreDomainParked = "";

    /**
     * Reads coreDomain and coreDomainParked from the "analyticsTalking" host parameters. A missing
     * key becomes an empty string.
     */
    private void initHost() {
        Map params = HostUtils.getInstance().getHostParams("analyticsTalking");
        GSLogger.d(TAG, "LocationUtils_Host:" + JSON.toJSONString(params));
        coreDomain = params.get("coreDomain") == null ? "" : String.valueOf(params.get("coreDomain"));
        coreDomainParked = params.get("coreDomainParked") == null ? "" : String.valueOf(params.get("coreDomainParked"));
    }

    /**
     * Public, so instances other than the singleton can be created. Each one re-reads its host
     * strings on every report.
     */
    public OneIdPreInit() {

    }

    private static class SingletonHolder {
        private static final OneIdPreInit instance = new OneIdPreInit();
    }

    public static OneIdPreInit getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Called by OneIdHelper.reportConeID after the coneid has been created or loaded.
     */
    protected void reportPreEvent(Context context, String cOneID) {
        initHost();
        JSONObject jsonBean = new JSONObject();

        String cpsID = EnvUtils.getInstance().getCurrentCpsID(context);
        String appID = PackUtils.getInstance().getCommonAppId();

        jsonBean.put("c_oneid", cOneID);
        jsonBean.put("app_id", appID);
        // A literal separate from ONEID_VERSION, so changing one does not update the other.
        jsonBean.put("sdk_version", "2.8.0");
        jsonBean.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        jsonBean.put("cpsid", cpsID);
        jsonBean.put("channel", PackUtils.getInstance().getChannelId());
        jsonBean.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
        jsonBean.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        jsonBean.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));

        // Event id "111" with a start time in milliseconds. The body is a JSON array holding this
        // one object.
        jsonBean.put("$event_id", "111");
        jsonBean.put("$start_time", System.currentTimeMillis());
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(jsonBean);

        GSLogger.d(TAG, "设备指纹请求参数【" + jsonArray + "】");

        Map<String, String> hostHeaderParam = new HashMap<>();
        hostHeaderParam.put("coreHost", coreDomain);
        hostHeaderParam.put("coreSecondHost", coreDomainParked);

        // The "http" prefix check also accepts "https" domains.
        if (!TextUtils.isEmpty(coreDomain) && coreDomain.startsWith("http")) {
            String url = coreDomain + "/android/" + appID;
            GSLogger.d(TAG, "设备指纹请求链接【" + url + "】");

            HttpConnection.getInstance().postWithJson(hostHeaderParam, url, jsonArray, new OKCallBack() {
                @Override
                public void onResponse(String url, String response) {
                    GSLogger.d(TAG, "ConeID上报成功【" + response + "】");

                }

                @Override
                public void onFailure(String url, String errMsg) {
                    GSLogger.d(TAG, "设备指纹获取失败：错误信息【" + errMsg + "】");

                }
            });
            return;
        }

        GSLogger.d(TAG, "设备指纹域名链接为空没有设置，请检查配置参数");
    }
}
