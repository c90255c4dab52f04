/*
 * Answers device and tracking lookups for the tool wrapper by polling EnvUtils on the main looper.
 * Each public call builds its own JSONObject and Runnable and posts it at once. The Runnable
 * reposts itself every 100 ms while the watched value is empty, and stops on the first check that
 * finds the value non-empty or finds that 3000 ms have passed since the call. The two no-argument
 * methods wait on device_id and then gather a fixed set of fields. The two single-item methods
 * hand the requested name to a DeviceChecker. Results go to FENLETIX as 30000, empty ones after a
 * timeout included, and bad names get 40000.
 */
package com.fenletix.tool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads device and tracking values from EnvUtils on the main looper. Each request polls until its
 * value appears or 3000 ms pass, then reports once through FENLETIX.
 */
public class SupremeAnalyticsTools {
    /**
     * Written once under the class lock and read without it; volatile makes the fully built
     * instance visible to other threads in this double-checked scheme.
     */
    private volatile static SupremeAnalyticsTools instance;

    public static SupremeAnalyticsTools getInstance() {
        if (instance == null) {
            synchronized (SupremeAnalyticsTools.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (null == instance) {
                    instance = new SupremeAnalyticsTools();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备标识信息
     */
    public void getDeviceInfoAsync() {
        // Created per call and filled only once, when the check passes, so concurrent calls never
        // share a result object.
        JSONObject jsonObject = new JSONObject();
        long startTime = System.currentTimeMillis(); // 记录开始时间
        // Every check runs on the main thread, whichever thread called this method, and the same
        // handler schedules the retries.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 获取 device_id
                String deviceId = EnvUtils.getInstance().getStringFromEnv("device_id", "");
                // 检查 device_id 是否为空
                if ((deviceId != null && !deviceId.isEmpty()) ||
                        (System.currentTimeMillis() - startTime >= 3000)) { // 超过3秒，强制返回
                    // Reached either because device_id is set or because the 3000 ms limit passed;
                    // after a timeout the fields below may be empty, yet the result is still
                    // reported as 30000. Example: a device_id set at 250 ms is first seen by the
                    // check at about 300 ms.
                    jsonObject.put("idfa", ""); // 当前返回为空
                    jsonObject.put("oaid", EnvUtils.getInstance().getStringFromEnv("oaid", ""));
                    jsonObject.put("soneid", EnvUtils.getInstance().getStringFromEnv("soneid", ""));
                    // device_id is read from the env again here instead of reusing the value just
                    // checked.
                    jsonObject.put("device_id", EnvUtils.getInstance().getStringFromEnv("device_id", ""));
                    jsonObject.put("gaid", EnvUtils.getInstance().getStringFromEnv("gaid", ""));
                    FENLETIX.getInstance().onSuccessListenerResult(30000, "getDeviceInfoAsync", jsonObject); // 返回相应数据
                } else {
                    // 数据为空且未超时，延迟后再次检查
                    handler.postDelayed(this, 100);
                }
            }
        };
        // 开始检查
        handler.post(runnable);
    }

    /**
     * 获取前端指定某一个具体内容
     * 可传参数：[device_id oaid soneid gaid s_oneid c_oneid cpsid channel os_type language app_package_name device_model os_version app_version app_version_code]
     */
    public void getDeviceInfoAsync(String  deviceInfo) {
        // Null or empty names are rejected before any polling, reporting 40000 under
        // getDeviceInfoAsync; unsupported non-empty names are rejected later inside DeviceChecker.
        if (TextUtils.isEmpty(deviceInfo)) {
            FENLETIX.getInstance().onSuccessListenerResult(40000, "getDeviceInfoAsync", "参数不支持查询");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        long startTime = System.currentTimeMillis(); // 记录开始时间
        // Per-request flag that DeviceChecker sets on its first report, so a later run of the same
        // request cannot report again.
        AtomicBoolean hasCallbacked = new AtomicBoolean(false);
        DeviceChecker checker = new DeviceChecker(deviceInfo, jsonObject, startTime, 3000, hasCallbacked, "getDeviceInfoAsync");
        Handler handler = new Handler(Looper.getMainLooper());
        // The handler must be set before posting, because DeviceChecker reposts itself through it
        // while the value is still empty.
        checker.setHandler(handler);
        handler.post(checker);
    }
    /**
     * 获取前端指定某一个具体内容
     * 可传参数：[device_id oaid soneid gaid s_oneid c_oneid cpsid channel os_type language app_package_name device_model os_version app_version app_version_code]
     */
    public void getTrackingInfoAsync(String deviceInfo){
        // Same flow as getDeviceInfoAsync(String); only the method name passed to the callbacks
        // differs.
        if (TextUtils.isEmpty(deviceInfo)) {
            FENLETIX.getInstance().onSuccessListenerResult(40000, "getTrackingInfoAsync", "参数不支持查询");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        long startTime = System.currentTimeMillis(); // 记录开始时间
        AtomicBoolean hasCallbacked = new AtomicBoolean(false);
        DeviceChecker checker = new DeviceChecker(deviceInfo, jsonObject, startTime, 3000, hasCallbacked, "getTrackingInfoAsync");
        Handler handler = new Handler(Looper.getMainLooper());
        checker.setHandler(handler);
        handler.post(checker);
    }

    /**
     * 获取全部追踪信息
     */
    public void getTrackingInfoAsync() {
        JSONObject jsonObject = new JSONObject();

        long startTime = System.currentTimeMillis(); // 记录开始时间
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 获取 device_id
                String deviceId = EnvUtils.getInstance().getStringFromEnv("device_id", "");
                // 检查 device_id 是否为空
                if ((deviceId != null && !deviceId.isEmpty()) ||
                        (System.currentTimeMillis() - startTime >= 3000)) { // 超过3秒，强制返回
                    // s_oneid is read from env key "soneid" and c_oneid from "coneid". channel
                    // comes from FENLETIX, not from the env.
                    jsonObject.put("s_oneid", EnvUtils.getInstance().getStringFromEnv("soneid", ""));
                    jsonObject.put("c_oneid", EnvUtils.getInstance().getStringFromEnv("coneid", ""));
                    // Reuses the device_id read by this check, so after a timeout it holds
                    // whatever the env returned at that moment, possibly empty.
                    jsonObject.put("device_id", deviceId);
                    jsonObject.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
                    jsonObject.put("channel", FENLETIX.getInstance().getChannelStoreId());
                    jsonObject.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
                    jsonObject.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));
                    jsonObject.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
                    jsonObject.put("device_model", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
                    jsonObject.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
                    jsonObject.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
                    jsonObject.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
                    FENLETIX.getInstance().onSuccessListenerResult(30000, "getTrackingInfoAsync", jsonObject); // 返回相应数据
                } else {
                    // 数据为空且未超时，延迟后再次检查
                    handler.postDelayed(this, 100);
                }
            }
        };
        // 开始检查
        handler.post(runnable);
    }


    /**
     * One polling request for a single named item: it reposts itself until the mapped value is
     * non-empty or timeout ms have passed since startTime, then puts one entry into jsonObject and
     * reports it under funcName.
     */
    private static class DeviceChecker implements Runnable {
        private final String deviceInfo;
        private final JSONObject jsonObject;
        private final long startTime;
        /**
         * Limit in milliseconds, measured from startTime, the caller's start, and not from this
         * checker's first run.
         */
        private final long timeout;
        private final AtomicBoolean hasCallbacked;
        private final String funcName;
        private Handler handler;

        public DeviceChecker(String deviceInfo, JSONObject jsonObject, long startTime, long timeout,
                             AtomicBoolean hasCallbacked, String funcName) {
            this.deviceInfo = deviceInfo;
            this.jsonObject = jsonObject;
            this.startTime = startTime;
            this.timeout = timeout;
            this.hasCallbacked = hasCallbacked;
            this.funcName = funcName;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // 根据 deviceInfo 的值选择读取用的键(key)和返回用的键(value)
            String key;
            String value;
            // Names match case-insensitively, so "OAID" reads env key oaid and returns it under
            // "oaid"; this table is worked out again on every run.
            if ("device_id".equalsIgnoreCase(deviceInfo)) {
                key = "device_id";
                value = "device_id";
            } else if ("oaid".equalsIgnoreCase(deviceInfo)) {
                key = "oaid";
                value = "oaid";
            } else if ("soneid".equalsIgnoreCase(deviceInfo)) {
                key = "soneid";
                value = "soneid";
            } else if ("gaid".equalsIgnoreCase(deviceInfo)) {
                key = "gaid";
                value = "gaid";
            } else if ("s_oneid".equalsIgnoreCase(deviceInfo)) {
                // s_oneid and soneid read the same env key but return it under different names;
                // c_oneid reads env key coneid.
                key = "soneid";
                value = "s_oneid";
            } else if ("c_oneid".equalsIgnoreCase(deviceInfo)) {
                key = "coneid";
                value = "c_oneid";
            } else if ("cpsid".equalsIgnoreCase(deviceInfo)) {
                key = "cpsid";
                value = "cpsid";
            } else if ("channel".equalsIgnoreCase(deviceInfo)) {
                // FENLETIX is asked for the channel store id on every run, so an id that arrives
                // late is picked up by a later check.
                key = FENLETIX.getInstance().getChannelStoreId();
                value = "channel";
            } else if ("os_type".equalsIgnoreCase(deviceInfo)) {
                key = "os_type";
                value = "os_type";
            } else if ("language".equalsIgnoreCase(deviceInfo)) {
                key = "language";
                value = "language";
            } else if ("app_package_name".equalsIgnoreCase(deviceInfo)) {
                key = "app_package_name";
                value = "app_package_name";
            } else if ("device_model".equalsIgnoreCase(deviceInfo)) {
                key = "device_model";
                value = "device_model";
            } else if ("os_version".equalsIgnoreCase(deviceInfo)) {
                key = "os_version";
                value = "os_version";
            } else if ("app_version".equalsIgnoreCase(deviceInfo)) {
                key = "app_version";
                value = "app_version";
            } else if ("app_version_code".equalsIgnoreCase(deviceInfo)) {
                key = "app_version_code";
                value = "app_version_code";
            } else {
                key = null;
                value = null;
            }

            // 如果 value 为空，说明 deviceInfo 的值是错误的
            if (value == null) {
                // Unsupported names report 40000 on the first run and return without reposting, so
                // no polling follows and hasCallbacked stays false.
                FENLETIX.getInstance().onSuccessListenerResult(40000, funcName, "参数不支持查询");
                return;
            }
            // 尝试从 EnvUtils 中获取对应键的值
            // For "channel", key already holds the value (the channel store id), as in getTrackingInfoAsync().
            String deviceInfoValue = "channel".equals(value) ? key : EnvUtils.getInstance().getStringFromEnv(key, "");

            // 检查响应时间
            long currentTime = System.currentTimeMillis();
            // Example: for a call at t=0 whose env value stays empty, checks run at about 0, 100,
            // 200 ms and so on, until the first check at 3000 ms or later reports the empty value.
            boolean isTimeout = (currentTime - startTime) >= timeout;

            boolean isDeviceIdNotEmpty = deviceInfoValue != null && !deviceInfoValue.isEmpty();

            // 如果设备信息不为空或者已经超过超时时间
            if (isDeviceIdNotEmpty || isTimeout) {
                // 防止重复回调
                if (!hasCallbacked.getAndSet(true)) {
                    jsonObject.put(value, deviceInfoValue);
                    FENLETIX.getInstance().onSuccessListenerResult(30000, funcName, jsonObject); // 返回相应数据
                }
            } else {
                // 延迟后再次检查
                handler.postDelayed(this, 100);
            }
        }
    }


}
