/*
 * Requests the latest privacy agreement from the server and applies it to local storage.
 * requestService builds a signed body of appid and channel, posts it through HttpHelper and gets
 * the result on a RequestHandler. That handler records the check time and parses the reply. If the
 * server version differs from the stored local version, it clears the consent flag and stores the
 * raw data, so the dialog shows again.
 */
package com.fenletix.agreement.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.Utils;
import com.fenletix.agreement.Constants;
import com.fenletix.agreement.modle.Agreement;
import com.fenletix.agreement.utils.AgreementUtils;
import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    private String TAG = "Agreement";


    private static class SingletonHolder {
        private static final HttpUtils instance = new HttpUtils();
    }

    public static HttpUtils getInstance(){
        return SingletonHolder.instance;
    }
    public void requestService(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", FENLETIX.getInstance().getCommonAppId());
        jsonObject.put("channel",FENLETIX.getInstance().getChannelStoreId());
        // The sign covers only appid and channel, because it is computed before the sign key is
        // added.
        jsonObject.put("sign", createSign(jsonObject));

        // HttpHelper.post replaces this URL with its own host path whenever a host is set.
        String privacyRequestUrl = AgreementUtils.getInstance().getPrivacyRequestUrl();
        GSLogger.d(TAG,"request agreement post start");
        HttpHelper.getInstance().post(privacyRequestUrl, jsonObject, new RequestHandler());


        // These event fields are only logged, not sent.
        Map map = new HashMap<>();
        map.put("$start_time",System.currentTimeMillis());
        map.put("$event_status","0");
        map.put("$event_message","隐私协议更新版本接口被调用");

        GSLogger.e(TAG,"【隐私协议】行为日志数据上报开始: "+JSON.toJSONString(map));

    }


    /**
     * Keys are sorted and joined as key=value with no separator, then the app key is appended and
     * the MD5 hex is lowercased. For appid=100 and channel=7, the input is appid=100channel=7
     * followed by the app key.
     */
    public String createSign(Map<String, Object> map) {

        List<String> list = new ArrayList<String>(map.keySet());
        Collections.sort(list);
        StringBuilder builder = new StringBuilder();

        for (String key : list) {
            builder.append(key).append("=").append(map.get(key));
        }
        builder.append(FENLETIX.getInstance().getAppKey());
        return Utils.encrypt(builder.toString(), "md5").toLowerCase();
    }

    /**
     * It is built with the no-argument Handler constructor, so it binds to the Looper of the
     * thread that calls requestService, and that thread must have one.
     */
    public class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GSLogger.d(TAG,"请求服务器，获取最新版隐私协议信息: " + msg.what + " , " + String.valueOf(msg.obj));
            // This is written before the what check, so failed requests also update the last check
            // time.
            SpUtils.getInstance().saveLongWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),
                    "airisdk_shared", Constants.AGREEMENT_LAST_CHECK_TIME,System.currentTimeMillis());
            if (msg.what == 0) {
                try {
                    org.json.JSONObject jsonData = new org.json.JSONObject(msg.obj.toString());
                    int code = jsonData.optInt("code",-1);
                    // Only a reply code of 0 is applied; any other code or a parse error leaves
                    // storage unchanged.
                    if(code == 0){
                        setAgreementData(jsonData.optString("data",""));
                    }
                }catch (Exception e){
                    GSLogger.d(TAG,"解析数据出错："+e.getMessage());
                }
            }
        }

        private void setAgreementData(String agreementData) {
            try {
                Agreement agreement = JSON.parseObject(agreementData, Agreement.class);
                String localVersion = SpUtils.getInstance().getString(GSUtils.getInstance().getApplication().getApplicationContext(),
                        "airisdk_shared", Constants.LOCAL_AGREEMENT_VERSION, "1.0");
                // With no stored version, the default "1.0" is used. A server_version of "1.1"
                // clears consent and saves the data, while "1.0" or an empty value leaves both
                // unchanged. A null parse result throws here, and the catch logs it.
                if (!TextUtils.isEmpty(agreement.getServer_version()) && !agreement.getServer_version().equals(localVersion)) {
                    SpUtils.getInstance().saveBoolWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),
                            "airisdk_shared",Constants.AGREEMENT_STATE,false);
                    SpUtils.getInstance().saveStringWithApply(GSUtils.getInstance().getApplication().getApplicationContext(),
                            "airisdk_shared",Constants.SERVER_AGREEMENT_DATA,agreementData);
                }
            }catch (Exception e){
                GSLogger.d(TAG,"处理数据出错："+e.getMessage());
            }
        }
    }
}
