/*
 * Manages two device identifiers: a coneid generated locally and a soneid issued by the server.
 * initOneId makes sure a coneid exists, then compares the current android_id, install time and
 * OAID or GAID with the values recorded at the last request. It requests a new soneid only when
 * one of these changed, no soneid is stored, or more than 72 hours have passed. Requests carry a
 * SHA-512 signature, and failures are retried on the main looper up to 30 times. The context field
 * is set only by reportConeID, so that call must come before initOneId, requestStatus and
 * getOneId.
 */
package com.fenletix.core.util.env.oneid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EncryptUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class OneIdHelper {

    private static final String TAG = "OneIdHelper";
    /**
     * Sent as "version" in the request body, so it is also part of the signed string.
     */
    public static final String ONEID_VERSION = "2.8.0";
    // 秘钥
    public static final String ONEID_SECRET = "ONEID_SECRET_PLACEHOLDER";
    // domain
    private String gsServerUrl = "";
    /**
     * Only ever sent as the coreSecondHost header; no URL in this class is built from it.
     */
    private String gsdomainParkedServerUrl = "";
    /**
     * Assigned only in reportConeID.
     */
    private Context context;
    // 设备coneid
    private String coneid;

    /**
     * Created in initOneId only when a request is needed. Retries are posted to it, so they run on
     * the main thread.
     */
    private Handler handler;
    /**
     * Never reset in this class, so the cap of 30 covers every retry the singleton makes.
     */
    private int RETRY_COUNT = 0;
    private Random random;

    /**
     * A missing key becomes an empty string instead of the text "null" that String.valueOf would
     * produce.
     */
    private void initHost() {
        Map params = HostUtils.getInstance().getHostParams("fenleTix");
        GSLogger.d(TAG, "LocationUtils_Host:" + JSON.toJSONString(params));
        gsServerUrl = params.get("domain") == null ? "" : String.valueOf(params.get("domain"));
        gsdomainParkedServerUrl = params.get("domainParked") == null ? "" : String.valueOf(params.get("domainParked"));
    }

    private static class SingletonHolder {
        private static final OneIdHelper INSTANCE = new OneIdHelper();
    }

    public static OneIdHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Measures whole hours since the saved lastRequestTime using integer division. An elapsed time
     * of 72 h 59 min counts as 72 and returns false. The default "0" measures from the epoch, so
     * the first check returns true.
     */
    public boolean requestStatus() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        String lastRequestTime = SpUtils.getInstance().getString(context, "oneId", "lastRequestTime", "0");
        long diffH = (Long.parseLong(currentTime) - Long.parseLong(lastRequestTime)) / (1000 * 60 * 60);
        return diffH > 72;
    }

    public void initOneId() {

        GSLogger.d(TAG, "SoneId初始化");
        initHost();
        // createConeID either loads the saved coneid or generates a new one, and publishes it to
        // the env.
        String coneid = EnvUtils.getInstance().getStringFromEnv("coneid", "");
        if (TextUtils.isEmpty(coneid)) {
            createConeID(context);
        }
        // A stored soneid is published immediately, so readers see the old value while a new one
        // is being requested.
        String soneid = SpUtils.getInstance().getString(context, "oneId", "soneid", "");
        if (!TextUtils.isEmpty(soneid)) {
            EnvUtils.getInstance().setEnvInfo("soneid", soneid);
        }
        boolean isChanaged = false;
        String androidId = EnvUtils.getInstance().getStringFromEnv("android_id", "");
        String install_time = EnvUtils.getInstance().getStringFromEnv("installation_time", "");
        String oaid = SpUtils.getInstance().getString(context, "oneId", "one_oaid", "");
        String gaid = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");

        String oneid_last_request_info = SpUtils.getInstance().getString(context, "oneId", "oneid_last_request_info", "");

        GSLogger.d(TAG, "上次请求soneid时的参数：" + oneid_last_request_info);
        GSLogger.d(TAG, "本次请求soneid时的参数，installTime:" + install_time + ", gaid:" + gaid + ", androidID:" + androidId + ", oaid:" + oaid);
        // fastjson returns null for empty text. On a first run every field is therefore compared
        // against null and counts as changed.
        JSONObject jsonObject = JSON.parseObject(oneid_last_request_info);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        boolean isMainLand = PackUtils.getInstance().isMainland();
        // Mainland builds compare the OAID and other builds the GAID; the two checks never both
        // run.
        if (isMainLand) {
            if (!oaid.equals(jsonObject.get("oaid"))) {
                isChanaged = true;
            }

        }
        if (!PackUtils.getInstance().isMainland()) {
            if (!gaid.equals(jsonObject.get("gaid"))) {
                isChanaged = true;
            }
        }

        if (!androidId.equals(jsonObject.get("android_id"))) {
            isChanaged = true;
        }

        if (!install_time.equals(jsonObject.get("install_time"))) {
            isChanaged = true;
        }


        GSLogger.d(TAG, "isChanaged： " + isChanaged);
        // The server is skipped only when nothing changed, a soneid is stored, and the last
        // response is at most 72 hours old.
        if (!isChanaged && !TextUtils.isEmpty(soneid) && !requestStatus()) {
            EnvUtils.getInstance().setEnvInfo("soneid", soneid);
            GSLogger.d(TAG, "SoneId无需重新请求");
            return;
        }

        handler = new Handler(Looper.getMainLooper());
        random = new Random();


        getSoneIDFromServer();

    }

    /**
     * Posts the signed parameters to gsServerUrl plus "/dvfp/oneid", sending both hosts as
     * headers. A missing or unparsable URL returns quietly without scheduling a retry.
     */
    private void getSoneIDFromServer() {
        if (TextUtils.isEmpty(gsServerUrl)) {
            return;
        }

        Map<String, String> hostHeaderParam = new HashMap<>();
        hostHeaderParam.put("coreHost", gsServerUrl);
        hostHeaderParam.put("coreSecondHost", gsdomainParkedServerUrl);

        String url = gsServerUrl.concat("/dvfp/oneid");

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            GSLogger.d(TAG, "getSoneIDFromServer，url格式错误：" + url);
            return;
        }
        GSLogger.d(TAG, "请求OneId地址：" + url);

        JSONObject param = new JSONObject();
        addParams(param);

        HttpConnection.getInstance().postWithJson(hostHeaderParam, url, param, new OKCallBack() {
            @Override
            public void onResponse(String url, String response) {
                GSLogger.d(TAG, "OneId获取成功：" + response);

                // Saved on any response, even one with an error code, so the 72-hour window starts
                // from the latest reply.
                SpUtils.getInstance().saveStringWithCommit(context, "oneId", "lastRequestTime", String.valueOf(System.currentTimeMillis()));

                JSONObject jsonObject = null;
                Integer code = null;
                try {
                    jsonObject = JSON.parseObject(response);
                    code = jsonObject == null ? null : jsonObject.getInteger("code");
                } catch (Exception e) {
                    GSLogger.e(TAG, "OneId响应解析失败: " + e.getMessage());
                }
                // Only code 0 is accepted. The data field is parsed as its own JSON text, and its
                // s_oneid goes to both the env and the preferences. A non-JSON body, a missing
                // code or any other code leads to a retry.
                if (code != null && code == 0) {
                    JSONObject dataObj = JSON.parseObject(jsonObject.getString("data"));
                    String soneid = dataObj.getString("s_oneid");
                    EnvUtils.getInstance().setEnvInfo("soneid", soneid);
                    SpUtils.getInstance().saveStringWithCommit(context, "oneId", "soneid", soneid);
                } else {
                    retry();
                }
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                GSLogger.e(TAG, "OneId获取失败: " + errorMsg);

                retry();
            }
        });
    }

    /**
     * nextInt(11) draws a value from 0 to 10, and values below 5 are raised by 5. A draw of 3
     * therefore waits 8 seconds, and every delay falls between 5 and 10 seconds. After 30 retries
     * the method only logs.
     */
    private void retry() {
        if (RETRY_COUNT < 30) {
            RETRY_COUNT++;
            int delayTime = random.nextInt(11);
            if (delayTime < 5) {
                delayTime = delayTime + 5;
            }
            GSLogger.d(TAG, "retry time is：" + RETRY_COUNT + "，delayTime：" + delayTime + "s");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GSLogger.d(TAG, "retry getSoneIDFromServer");
                    getSoneIDFromServer();
                }
            }, delayTime * 1000);

        } else {
            GSLogger.d(TAG, "retry is 30 times");
        }
    }

    /**
     * Reads both ids from the preferences rather than the env. coneid is always present, possibly
     * empty, while soneid is added only when it is non-empty.
     */
    public Map<String, String> getOneId() {
        Map<String, String> map = new HashMap<>();
        String soneid = SpUtils.getInstance().getString(context, "oneId", "soneid", "");
        String coneid2 = SpUtils.getInstance().getString(context, "oneId", "coneid", "");

        map.put("coneid", coneid2);
        if (!TextUtils.isEmpty(soneid)) {
            map.put("soneid", soneid);
        }
        return map;
    }

    /**
     * Collects identifiers and device attributes from the env and the preferences, and records the
     * four compared fields as the baseline for the next initOneId. It then signs the result, and
     * the sign is added last.
     */
    private void addParams(JSONObject data) {
        String coneid_ = EnvUtils.getInstance().getStringFromEnv("coneid", "");
        String androidID = EnvUtils.getInstance().getStringFromEnv("android_id", "");
        String install_time = EnvUtils.getInstance().getStringFromEnv("installation_time", "");

        String oaid = SpUtils.getInstance().getString(context, "oneId", "one_oaid", "");
        String gaid = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");


        // Stored values win, and the env values are used only when nothing is stored.
        if (TextUtils.isEmpty(oaid)) {
            oaid = EnvUtils.getInstance().getStringFromEnv("oaid", "");
        }
        if (TextUtils.isEmpty(gaid)) {
            gaid = EnvUtils.getInstance().getStringFromEnv("gaid", "");
        }


        JSONObject oneid_last_request_info = new JSONObject();
        oneid_last_request_info.put("android_id", androidID);
        oneid_last_request_info.put("oaid", oaid);
        oneid_last_request_info.put("install_time", install_time);
        oneid_last_request_info.put("gaid", gaid);

        // Committed before the request is sent, so a failed request still updates the comparison
        // baseline.
        SpUtils.getInstance().saveStringWithCommit(context, "oneId", "oneid_last_request_info", oneid_last_request_info.toJSONString());


        data.put("android_id", androidID);
        data.put("oaid", oaid);
        data.put("install_time", install_time);
        data.put("gaid", gaid);
        data.put("c_oneid", coneid_);
        // 1 marks a mainland build and 3 any other build.
        data.put("type", PackUtils.getInstance().isMainland() ? 1 : 3);
        data.put("country", EnvUtils.getInstance().getStringFromEnv("country", ""));
        data.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));

        data.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));

        data.put("device_model", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        data.put("memory_total", EnvUtils.getInstance().getStringFromEnv("memory_total", ""));
        data.put("mobile_storage_total", EnvUtils.getInstance().getStringFromEnv("mobile_storage_total", ""));
        data.put("timezone", EnvUtils.getInstance().getStringFromEnv("timezone", ""));
        data.put("rom_info", EnvUtils.getInstance().getStringFromEnv("factory", "").toLowerCase());

        // 基带OS信息字段
        data.put("base_band", EnvUtils.getInstance().getStringFromEnv("system_version", ""));
        data.put("build_id", EnvUtils.getInstance().getStringFromEnv("build_id", ""));

        data.put("kern_update_time", EnvUtils.getInstance().getStringFromEnv("kern_update_time", ""));


        data.put("app_id", PackUtils.getInstance().getCommonAppId());
        data.put("version", ONEID_VERSION);
        data.put("is_vpn", EnvPool.getInstance().getStringEnv("vpn", ""));
        data.put("is_emulator", EnvUtils.getInstance().getStringFromEnv("is_emulator", ""));
        data.put("is_root", EnvUtils.getInstance().getStringFromEnv("root", ""));

        // Keys are sorted and joined as key=value with no separator: {b:2, a:1} gives "a=1b=2".
        // The secret is appended and the SHA-512 hash becomes "sign", which is not part of its own
        // input.
        List<String> keys = new ArrayList<>(data.keySet());
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            stringBuilder.append(key).append("=").append(data.get(key));
        }
        stringBuilder.append(ONEID_SECRET);
        String signStr = EncryptUtils.sha512(stringBuilder.toString());
        data.put("sign", signStr);
    }

    /**
     * Reuses a stored coneid if one exists. Otherwise it builds 16 random hex digits, hashes them
     * with MD5, lowercases the digest and keeps the 16 characters at indexes 8 to 23. The new
     * value is committed, and the env is updated in both cases.
     */
    public void createConeID(Context context) {
        GSLogger.d(TAG, "ConeId初始化");

        coneid = SpUtils.getInstance().getString(context, "oneId", "coneid", "");
        if (TextUtils.isEmpty(coneid)) {
            StringBuilder str = new StringBuilder();//定义变长字符串
            Random random = new Random();
            //随机生成数字，并添加到字符串
            for (int i = 0; i < 16; i++) {
                str.append(Integer.toHexString(random.nextInt(16)));
            }
            // requireNonNull throws NullPointerException if the hash helper returns null.
            coneid = Objects.requireNonNull(EncryptUtils.string2md5(str.toString())).toLowerCase().substring(8, 24);
            SpUtils.getInstance().saveStringWithCommit(context, "oneId", "coneid", coneid);
        }
        EnvUtils.getInstance().setEnvInfo("coneid", coneid);
        GSLogger.d(TAG, "coneid： " + coneid);
    }

    /**
     * Stores the context that the rest of the class reads, makes sure the coneid exists, and then
     * sends the pre-init report with it.
     */
    public void reportConeID(Context context) {
        this.context = context;
        createConeID(context);
        OneIdPreInit.getInstance().reportPreEvent(context, coneid);
    }
}
