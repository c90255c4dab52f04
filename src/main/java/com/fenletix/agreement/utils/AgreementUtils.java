/*
 * Holds process-wide agreement state in one lazily built instance. readLocalAgreement parses the
 * bundled agreement JSON asset and sets the region flag and update-request URL; for the domestic
 * region it then forces a simplified Chinese locale. requestService re-reads that config and
 * starts a network check only when a stored last-check time is at least 24 hours old. Click events
 * are appended to a JSON array string in shared preferences by addActionInfo; checkActionInfo
 * later sends each as a channel event and empties the store. The other methods switch the app or
 * activity locale from a stored language code.
 */
package com.fenletix.agreement.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.agreement.modle.Agreement;
import com.fenletix.agreement.network.HttpUtils;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AgreementUtils {

    public static final String TAG = "AgreementUtils";

    /**
     * The click span reads this to choose the link colour, and checkArea reads it to decide on
     * forcing Chinese; each readLocalAgreement call overwrites it.
     */
    private boolean isChina = true;//当前的地区，默认是国内

    /**
     * This stays empty until readLocalAgreement copies privacy_request_url from the asset.
     */
    private String privacyRequestUrl = "";//协议更新请求地址

    //当前需要发送的行为日志
    private Map<String, Object> actionMap = new HashMap<>();


    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once, even across threads.
     */
    private static class SingletonHolder {
        private final static AgreementUtils instance = new AgreementUtils();
    }

    public static AgreementUtils getInstance() {

        return SingletonHolder.instance;
    }

    public boolean isChina() {
        return isChina;
    }

    public void setChina(boolean china) {
        isChina = china;
    }

    public String getPrivacyRequestUrl() {
        return privacyRequestUrl;
    }

    public void setPrivacyRequestUrl(String privacyRequestUrl) {
        this.privacyRequestUrl = privacyRequestUrl;
    }

    /**
     * 读取本地的数据
     *
     * @param activity
     * @return
     */
    public Agreement readLocalAgreement(Context activity) {
        String assetConfigsStr = Utils.getAssetConfigs(activity, "agreement.json");

        GSLogger.d(TAG, "隐私协议内容：\n" + assetConfigsStr);
        Agreement agreement;

        try {
            // If parsing throws, the method falls back to an empty Agreement rather than null, so
            // region handling below still runs.
            agreement = JSON.parseObject(assetConfigsStr, Agreement.class);
            if (null != agreement) {//将安装包中版本号保存至本地，仅第一次生效
                // The bundled privacy version is stored only when no version has been saved yet,
                // so later runs keep whatever value is already there.
                String local_agreement_version = SpUtils.getInstance().getString(activity, "airisdk_shared", "local_agreement_version", "");
                if (TextUtils.isEmpty(local_agreement_version)) {
                    SpUtils.getInstance().saveStringWithApply(activity, "airisdk_shared", "local_agreement_version", agreement.getPrivacy_version());
                }
            }
        } catch (Exception e) {
            GSLogger.d(TAG, "解析本地数据出错：\n" + e.getMessage());
            agreement = new Agreement();
        }

        // Only an area of exactly "en" selects the international region; any other value means
        // domestic. A null result from parsing keeps the domestic default and leaves the request
        // URL as it was. checkArea runs afterwards in both cases.
        if (agreement != null) {
            //判断默认区域，如果默认是en那么就是国际的
            if (agreement.getPrivacy_area().equals("en")) {//国际区域
                setChina(false);
            } else {//国内
                setChina(true);
            }
            setPrivacyRequestUrl(agreement.getPrivacy_request_url());
        } else {
            setChina(true);
        }
        GSLogger.d(TAG, "配置中的默认区域：【" + (agreement != null ? agreement.getPrivacy_area() : null) + "】");

        //相关还有效的语言进行一次本地更新
        checkArea(activity);

        return agreement;
    }

    /**
     * 获取当前游戏启动的Activity
     *
     * @return 返回Activity类名
     */
    public String getGameMainActivity() {
        // This reads a properties asset and returns the configured activity class name, or an
        // empty string when the key is missing.
        Map<String, String> purchaseMethodAssetConfigsGMActivity = PackUtils.getAssetPropConfig(FENLETIX.getInstance().getContext(), "fenletix_agreement_main_view.properties");
        if (purchaseMethodAssetConfigsGMActivity.containsKey("gs_agreement_main_view")) {
            return purchaseMethodAssetConfigsGMActivity.get("gs_agreement_main_view");
        } else {
            return "";
        }
    }

    /**
     * 请求服务器最新隐私协议
     */
    public void requestService() {

        //请求间隔时间，24小时
        long lastTime = SpUtils.getInstance().getLong(GSUtils.getInstance().getApplication(), "airisdk_shared", "agreement_last_check_time", 0);
        long curTime = System.currentTimeMillis();

        // Integer division yields whole elapsed hours: 25.5 hours gives 25 and triggers a request,
        // while 23 h 59 m gives 23 and skips. With no stored time the default 0 makes the first
        // call always pass.
        long timeLong = (curTime - lastTime) / (1000 * 60 * 60);
        if (timeLong >= 24) {
            // The local config is re-read first so that the region flag and request URL are set
            // before the network request begins.
            readLocalAgreement(FENLETIX.getInstance().getContext());
            GSLogger.d(TAG, "隐私协议新版本请求间隔，大于等于24小时");
            HttpUtils.getInstance().requestService();
        } else {
            GSLogger.d(TAG, "隐私协议新版本请求间隔，小于24小时");
        }
    }

    /**
     * 根据版区进行一次多语言初始，海外版不做
     */
    public void checkArea(Context activity) {
        //判断当前支持的区域，若配置的国内就是中文简体，否则跟随系统
        if (isChina()) {
            // Only the domestic region forces zh-CN; the international region keeps the system
            // locale.
            changeAppLanguage(activity, new Locale("zh", "CN"));
        }
    }

    /**
     * 添加埋点信息
     *
     * @param eventName
     * @param resultText
     */
    public void addActionInfo(String eventName, String resultText) {

        if (actionMap == null) {//先假设需要空结果
            actionMap = new HashMap<>();
        }

        // The shared map is cleared on every call, so each stored event carries only the
        // $event_resp placeholder with empty code, msg and data.
        actionMap.clear();
        Map<String, Object> response = new HashMap<>();
        response.put("code", "");
        response.put("msg", "");
        response.put("data", new HashMap<>());

        actionMap.put("$event_resp", response);

        // The map is serialised to a string inside addActionInfoToSP, so clearing it on the next
        // call does not change entries already stored.
        addActionInfoToSP(eventName, actionMap);
    }

    /**
     * 添加埋点数据
     *
     * @param eventName
     * @param map
     */
    private void addActionInfoToSP(String eventName, Map<String, Object> map) {

        // All events live in one preference string holding a JSON array; an empty value starts a
        // new array.
        String oldActionInfo = SpUtils.getInstance().getString(GSUtils.getInstance().getApplication(), "airisdk_shared", "agreement_action_info", "");

        try {
            JSONArray jsonArray;

            if (TextUtils.isEmpty(oldActionInfo)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = JSON.parseArray(oldActionInfo);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", eventName);
            jsonObject.put("startTime", System.currentTimeMillis());
            // The map is stored as a nested JSON string, and postActionInfo parses it back into a
            // Map before sending.
            jsonObject.put("map", JSON.toJSONString(map));

            jsonArray.add(jsonObject);

            // The whole array is rewritten on each event, so the stored string grows until
            // checkActionInfo drains it.
            SpUtils.getInstance().saveStringWithApply(GSUtils.getInstance().getApplication(), "airisdk_shared", "agreement_action_info", jsonArray.toString());

        } catch (Exception e) {
            // If the stored string fails to parse, this event is only logged and the stored array
            // stays unchanged.
            GSLogger.e(TAG, "添加【隐私协议】的行为日志出错: " + printErrorInfo(e));
        }
    }

    /**
     * 打印堆栈信息
     *
     * @param t
     * @return
     */
    public static String printErrorInfo(Throwable t) {
        // The stack trace is written into an in-memory StringWriter. Closing a StringWriter has no
        // effect on its buffer, so toString after the finally block still returns the text.
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            sw.flush();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    GSLogger.e(TAG, "printErrorInfo: " + e.getMessage());
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        return sw.toString();
    }

    /**
     * 组装请求日志中ID等信息
     *
     * @param paramsMap
     * @return
     */
    private Map<String, Object> getAppInfo(Map<String, Object> paramsMap) {
        // A null argument gets a fresh map; otherwise the caller's map is filled in place and
        // returned, with these keys overwriting earlier values. Missing environment values become
        // "".
        Map<String, Object> appMap;

        if (paramsMap == null) {
            appMap = new HashMap<>();
        } else {
            appMap = paramsMap;
        }

        appMap.put("app_id", PackUtils.getInstance().getCommonAppId());
        appMap.put("channel", PackUtils.getInstance().getSDKParams().getString("GS_Store_Channel", ""));
        appMap.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
        appMap.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        appMap.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        appMap.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        appMap.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));
        appMap.put("country", EnvUtils.getInstance().getStringFromEnv("country", ""));
        appMap.put("uuid", EnvUtils.getInstance().getStringFromEnv("sdk_uuid", ""));

        LogUtils.d("agreement params map : " + JSON.toJSONString(appMap));
        return appMap;
    }

    /**
     * 检查是否有新的行为数据需要上报
     */
    public void checkActionInfo() {

        // An empty store only logs; any stored data is handed to postActionInfo, which also clears
        // it.
        String oldActionInfo = SpUtils.getInstance().getString(GSUtils.getInstance().getApplication(), "airisdk_shared", "agreement_action_info", "");
        if (TextUtils.isEmpty(oldActionInfo)) {
            GSLogger.e(TAG, "【隐私协议】行为日志数据为空");
        } else {
            //如果有数据，去请求
            postActionInfo(oldActionInfo);
        }
    }

    /**
     * 上报当前的行为数据
     *
     * @param data
     */
    private static void postActionInfo(String data) {
        GSLogger.e(TAG, "【隐私协议】行为日志数据上报 进入");
        try {
            JSONArray jsonArray = JSON.parseArray(data);

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String eventName = jsonObject.getString("eventName");
                String startTime = jsonObject.getString("startTime");
                // Each entry's map is decoded from its nested string. $start_time is added as the
                // millisecond timestamp in string form, and $event_status as "0", before the event
                // is sent under the "base" category.
                Map<String, Object> map = JSON.parseObject(jsonObject.getString("map"), Map.class);
                //添加时间戳
                map.put("$start_time", startTime);
                //添加行为状态，0表示上报已结束没有其他需要等待的行为日志
                map.put("$event_status", "0");
                GSLogger.e(TAG, "【隐私协议】行为日志数据上报开始: " + JSON.toJSONString(map));

                GSAction.getInstance().channelEvent("base", eventName, map);
            }
        } catch (Exception e) {
            GSLogger.d(TAG, "上传【隐私协议】行为日志出现错误：\n" + printErrorInfo(e));
        } finally {
            // The log is emptied whether the loop finished or threw, so each stored entry is
            // attempted at most once.
            SpUtils.getInstance().saveStringWithApply(GSUtils.getInstance().getApplication(), "airisdk_shared", "agreement_action_info", "");
        }
    }

    /**
     * 获取dimen资源ID
     *
     * @param context
     * @param resName
     * @return
     */
    public int getDimenId(Context context, String resName) {
        // getIdentifier returns 0 when no dimen resource has that name.
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }

    /**
     * 修改当前应用的语言
     *
     * @param context
     * @param locale
     */
    public void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        LogUtils.d("当前设备Android版本： " + Build.VERSION.SDK_INT);
        // On API 24+, the JVM default locale and a one-item locale list are set as well. The
        // context returned by createConfigurationContext is not kept; the change reaches these
        // Resources through updateConfiguration at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            Locale.setDefault(locale);
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // This runs on every API branch and pushes the mutated configuration into the Resources
        // used by this context.
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 获取当前应用的语言
     *
     * @param context
     * @return
     */
    public String getLanguage(Context context) {
        // A language code saved in a separate preference store takes priority. Otherwise the
        // environment's "language" value is used, which may be "". The click span appends the
        // result as the lang parameter.
        String languageCode = SpUtils.getInstance().getString(context, "PLAYBEST-SDK", "OV_SDK_LANGUAGE_KEY", "");
        if (!TextUtils.isEmpty(languageCode)) {//优先读取海外版SDK的语言
            return languageCode;
        }
        return EnvUtils.getInstance().getStringFromEnv("language", "");
    }

    /**
     * 更新更改语言
     *
     * @param context
     */
    public void updateDeviceLanguageWithLastCode(Activity context) {
        String locale = SpUtils.getInstance().getString(context, "PLAYBEST-SDK", "OV_SDK_LANGUAGE_KEY", "");
        GSLogger.d(TAG, "updateDeviceLanguageWithLastCode,language： " + locale);
        if (TextUtils.isEmpty(locale)) {
            GSLogger.d(TAG, "setLanguage parmas is empty !");
            return;
        }
        Locale targetLocale = null;
        // Only these seven codes map to a Locale. For example, "zh-Hant" becomes zh_TW, while an
        // unknown code such as "fr" leaves targetLocale null and nothing changes.
        switch (locale) {
            case "zh-Hans":
                targetLocale = new Locale("zh", "CN");
                break;
            case "zh-Hant":
                targetLocale = new Locale("zh", "TW");
                break;
            case "ko":
                targetLocale = new Locale("ko");
                break;
            case "ja":
                targetLocale = new Locale("ja");
                break;
            case "en":
                targetLocale = new Locale("en");
                break;
            case "id":
                targetLocale = new Locale("id");
                break;
            case "th":
                targetLocale = new Locale("th");
                break;
            default:
                break;
        }
        if (targetLocale != null) {
            // The context's resources are updated first, then the same activity is updated through
            // its own resources.
            updateResources(context, targetLocale);
            setActivityLanguage(context, targetLocale);
        }
    }

    /**
     * 更新资源的语言
     *
     * @param context
     * @param locale
     */
    public static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // On API 24+ only the configuration object obtained from the resources is mutated and the
        // default locale list set; updateConfiguration is called only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 设置Activity的语言
     *
     * @param activity
     * @param locale
     */
    public void setActivityLanguage(Activity activity, Locale locale) {
        // A null activity or locale makes this a no-op; otherwise it follows the same per-version
        // steps as changeAppLanguage.
        if (activity != null && locale != null) {
            Resources resources = activity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                Locale.setDefault(locale);
                LocaleList localeList = new LocaleList(locale);
                configuration.setLocales(localeList);
                activity.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, metrics);
        }
    }
}
