/*
 * Serves as the single entry point that the host Application and Activity forward their lifecycle
 * calls to, and that the game calls to initialize and to read configuration.
 * onAppAttachBaseContext loads the SDK parameters and builds the Application proxy listeners by
 * reflection. onAppCreate and onAppCreateAll then fan out to those proxies and register activity
 * tracking. initSDK opens the privacy agreement or skips it; acceptance comes back through
 * onSuccessListenerResult with "method_agreement", which runs doInit to start every plugin. The
 * configuration getters read developParams, so they return fallbacks until onAppAttachBaseContext
 * has run.
 */
package com.gs.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.gs.sdk.base.IActivityCallback;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.base.OnGSListener;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAds;
import com.gs.sdk.plugin.GSAgreement;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.GSCps;
import com.gs.sdk.plugin.GSCrash;
import com.gs.sdk.plugin.GSCrop;
import com.gs.sdk.plugin.GSCustomer;
import com.gs.sdk.plugin.GSEvaluate;
import com.gs.sdk.plugin.GSNetwork;
import com.gs.sdk.plugin.GSOpenServer;
import com.gs.sdk.plugin.GSPay;
import com.gs.sdk.plugin.GSPermission;
import com.gs.sdk.plugin.GSPush;
import com.gs.sdk.plugin.GSShare;
import com.gs.sdk.plugin.GSSpecialPay;
import com.gs.sdk.plugin.GSTranslate;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.plugin.PluginFactory;
import com.gs.sdk.plugin.wrapper.GSWrapperTools;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.GSCheckResult;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.env.location.LocationUtils;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FENLETIX extends FENLETIXReflection {

    /**
     * Created on the first getInstance call and shared for the life of the process.
     */
    private static FENLETIX instance = null;

    /**
     * Guards only the lazy assignment of executor in getExecutor.
     */
    private static final Object LOCK = new Object();

    /**
     * Shared background executor, filled on the first getExecutor call with
     * AsyncTask.THREAD_POOL_EXECUTOR.
     */
    private static Executor executor = null;

    private boolean isOaidInit = false;

    /**
     * The Activity the SDK works against. It is set by initSDK, doInit, attachBaseContext or
     * setContext; otherwise getContext fills it lazily from the top activity.
     */
    private Activity context;

    /**
     * Reused for the foreground and background reports and cleared before each one, so keys from
     * an earlier event never carry over; doInit replaces it with a new map.
     */
    private Map<String, Object> actionMap;

    /**
     * Current auth result. It stays null until setUtResult or updateUtResult is called, and
     * getUtResult hides the null behind an empty UTResult.
     */
    private UTResult utResult;

    private Application application;

    private Handler mainThreadHandler;

    /**
     * Overwritten on every getOneID call with whatever the helper returns.
     */
    private Map<String, String> oneId;

    /**
     * Its values are class names of Application proxy listeners, read in onAppAttachBaseContext;
     * the keys are only iterated.
     */
    private Map<String, String> applicationProxy;

    /**
     * Loaded in onAppAttachBaseContext; every config getter returns a fixed fallback while this is
     * null, and initSDK fails with code 19.
     */
    private SDKParams developParams;

    /**
     * Counts activities that started for a reason other than a configuration change; when
     * onActivityStopped drops it to zero or below, the app is marked as background.
     */
    private int mForegroundCount = 0;

    /**
     * Goes negative when an activity stops for a configuration change, so the matching restart
     * pays it back instead of counting as a new foreground activity. Example: on rotation, the
     * stop takes it to -1, the start brings it back to 0, and mForegroundCount is left unchanged.
     */
    private int mConfigCount = 0;

    /**
     * Inverse of isBackground, which starts false, so this reports true until the lifecycle
     * callbacks from setApplication have seen every activity stop.
     */
    public boolean isAppForeground() {
        return !isBackground;
    }

    /**
     * initSDK overwrites this with the caller's mode.
     */
    private FENLETIXEnvironmentMode environmentMode = FENLETIXEnvironmentMode.PRODUCTION;

    /**
     * Time in ms of the last call that isFastDoubleClick accepted.
     */
    private long lastClickTime = 0;

    public static FENLETIX getInstance() {
        if (instance == null) {
            instance = new FENLETIX();
        }
        return instance;
    }

    /**
     * Prefers gs_common_version from the packaged SDK params; a missing or empty value falls back
     * to Constants.FENLETIX_VERSION.
     */
    public String getGSVersion() {
        String version = PackUtils.getInstance().getSDKParams().getString("gs_common_version", "");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        return Constants.FENLETIX_VERSION;

    }

    /**
     * initSDK stores whatever mode it is given, including null; this getter turns a null into
     * SANDBOX and keeps it.
     */
    public FENLETIXEnvironmentMode getEnvironmentMode() {
        if (this.environmentMode == null) {
            this.environmentMode = FENLETIXEnvironmentMode.SANDBOX;
        }
        return environmentMode;
    }

    public SDKParams getDevelopParams() {
        return developParams;
    }

    public Application getApp() {
        return this.application;
    }


    /**
     * The lock makes the null check and the assignment one step, so concurrent first callers all
     * get the same executor.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            return executor;
        }
    }

    /**
     * Must run after application is set, as it is in onAppCreateAll. Each call registers one more
     * set of callbacks on the Application.
     */
    public void setApplication() {
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                GSActivityUtils.setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // While the app is in the background the top activity is left alone here;
                // onActivityResumed still sets it once the activity comes to the front.
                if (!isBackground) {
                    GSActivityUtils.setTopActivity(activity);
                }
                // A negative mConfigCount means this start follows a stop caused by a
                // configuration change, so it only repays that count.
                if (mConfigCount < 0) {
                    ++mConfigCount;
                } else {
                    ++mForegroundCount;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GSActivityUtils.setTopActivity(activity);
                String currActivityName = activity.getClass().getCanonicalName();
                // Compares against the class of getContext, so only the game's own activity
                // triggers the foreground report; other activities opened on top do not.
                String desActivityName = getContext().getClass().getCanonicalName();
                if (desActivityName.equals(currActivityName)) {
                    //记录用户返回app的事件
                    if (actionMap == null) {
                        actionMap = new HashMap<>();
                    }
                    actionMap.clear();
                    // Status "0" with an empty code, msg and data response, the same shape doInit
                    // uses for its init events.
                    actionMap.put("$event_status", "0");
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", "");
                    response.put("msg", "");
                    response.put("data", new HashMap<String, Object>());
                    actionMap.put("$event_resp", JSON.toJSON(response));
                    actionEvent("base", "event_init_fenletix_monitor_foreground", actionMap);
                }

                // Any resume clears the background flag, whichever activity it is.
                if (isBackground) {
                    isBackground = false;
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                String currActivityName = activity.getClass().getCanonicalName();
                String desActivityName = getContext().getClass().getCanonicalName();
                // Pausing the game's activity sends the background event even when another
                // activity merely opens on top; isBackground itself changes only in
                // onActivityStopped.
                if (desActivityName.equals(currActivityName)) {
                    //上报用户退到后台的事件
                    if (actionMap == null) {
                        actionMap = new HashMap<>();
                    }
                    actionMap.clear();
                    actionMap.put("$event_status", "0");
                    Map<String, Object> response = new HashMap<>();
                    response.put("code", "");
                    response.put("msg", "");
                    response.put("data", new HashMap<String, Object>());
                    actionMap.put("$event_resp", JSON.toJSON(response));
                    actionEvent("base", "event_init_fenletix_monitor_background", actionMap);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stops caused by a configuration change are counted separately, so a rotation
                // never flips the app to background.
                if (activity.isChangingConfigurations()) {
                    --mConfigCount;
                } else {
                    --mForegroundCount;
                    // Using <= keeps this working when stops outnumber recorded starts. Example:
                    // an activity started before registration stops, the count goes to -1, and the
                    // app is still marked as background.
                    if (mForegroundCount <= 0) {
                        isBackground = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Sends a named event through the GSAction plugin; the overload that takes a Throwable,
     * further down, only logs.
     */
    private void actionEvent(String eventTitle, String actionCode, Map<String, Object> eventParams) {
        GSAction.getInstance().channelEvent(eventTitle, actionCode, eventParams);
    }

    /**
     * Starts false, so the app counts as foreground until a stop brings mForegroundCount down to
     * zero.
     */
    private boolean isBackground;
    /**
     * Result listeners, at most one per concrete class (see addSDKListener). The constructor
     * registers this instance first.
     */
    private final List<ISDKListener> listeners;
    /**
     * Receivers of the forwarded Activity calls; setActivityCallback rejects only the exact same
     * instance.
     */
    private final List<IActivityCallback> activityCallbacks;
    /**
     * Application proxies built by reflection; onAppAttachBaseContext clears and rebuilds this
     * list.
     */
    private final List<IApplicationListener> applicationListeners;

    /**
     * Caches the top activity when no context was set, so later activity changes are not seen
     * until setContext or initSDK replaces it.
     */
    public Activity getContext() {
        if (context == null) {
            context = GSActivityUtils.getTopActivity();
        }
        return context;
    }

    public void setContext(Activity act) {
        this.context = act;
    }


    /**
     * Registers this instance as a result listener, which needs FENLETIX to be an ISDKListener. It
     * becomes the first entry in listeners.
     */
    private FENLETIX() {
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList<>(1);
        this.activityCallbacks = new ArrayList<>(1);
        this.applicationListeners = new ArrayList<>(2);
        setSDKListener(this);
    }

    /**
     * Duplicates are matched by class name, not by identity: a second listener of a class already
     * in the list removes the older one, so each class has at most one entry. Removing through the
     * iterator avoids a ConcurrentModificationException while looping.
     */
    public void addSDKListener(ISDKListener listener) {
        Iterator<ISDKListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next().getClass().getName();
            if (name.equals(listener.getClass().getName())) {
                LogUtils.d("重复添加回调，删除旧回调");
                iterator.remove();
            }
        }
        listeners.add(listener);
    }

    /**
     * Skips null and the exact instance already present; a different instance of an existing class
     * still reaches addSDKListener, which swaps it in.
     */
    public void setSDKListener(ISDKListener listener) {
        if (!listeners.contains(listener) && listener != null) {
            addSDKListener(listener);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change who receives
     * results.
     */
    public List<ISDKListener> getAllListeners() {
        return listeners;
    }


    /**
     * Unlike listeners, the check is by identity only, so two instances of one class both receive
     * the Activity calls.
     */
    public void setActivityCallback(IActivityCallback callback) {
        if (!activityCallbacks.contains(callback) && callback != null) {
            activityCallbacks.add(callback);
        }
    }

    //用户服务器接口
    public String getGSServerURL() {

        // Returns null when there are no params, when the key is absent or when the value is
        // blank.
        if (developParams == null) {
            return null;
        }

        if (developParams.contains("GS_SERVER_URL")) {
            String url = developParams.getString("GS_SERVER_URL", "");
            if (url == null || url.trim().length() == 0) {
                return null;
            }
            // Strips every trailing slash so callers can append paths; for example "host/api//"
            // becomes "host/api".
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            return url;
        }
        return null;
    }

    //用户服务器备用接口
    public List<String> getGSSubServerURL() {
        if (developParams == null) {
            return null;
        }
        // The value is a JSON array of URLs, each stripped of trailing slashes like the main URL.
        // One null or blank entry makes the whole result null rather than being skipped; for
        // example ["a/","b"] gives [a, b], but ["a",""] gives null.
        if (developParams.contains("GS_SERVER_SUB_URL")) {
            String url = developParams.getString("GS_SERVER_SUB_URL", "");
            LinkedList<String> list = JSON.parseObject(url, LinkedList.class);
            if (list == null) {
                return null;
            }

            List<String> newList = new ArrayList<>();

            for (String u : list) {
                if (u == null || u.trim().length() == 0) {
                    return null;
                }
                while (u.endsWith("/")) {
                    u = u.substring(0, u.length() - 1);
                }
                newList.add(u);
            }

            return newList;
        }
        return null;
    }

    //用户登录服务器接口
    public String getAuthURL() {
        if (developParams == null) {
            return null;
        }
        // An explicit GS_AUTH_URL wins even when it is empty; otherwise the result is the
        // normalized server URL plus /v2/login, or null when there is no server URL.
        if (developParams.contains("GS_AUTH_URL")) {
            return developParams.getString("GS_AUTH_URL", "");
        }

        String parentHost = getGSServerURL();
        if (parentHost == null) {
            return null;
        }
        return parentHost + "/v2/login";
    }

    //用户内部接口
    public String getSDKAdminServerURL() {
        if (developParams == null) {
            return null;
        }
        // Same blank check and slash trimming as getGSServerURL, but with no derived fallback.
        if (developParams.contains("GS_ADMIN_SERVER_URL")) {
            String url = developParams.getString("GS_ADMIN_SERVER_URL", "");
            if (url == null || url.trim().length() == 0) {
                return null;
            }

            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            return url;
        }
        return null;
    }

    //SDK创建订单接口
    public String getOrderURL() {
        if (developParams == null) {
            return null;
        }
        // Same rule as getAuthURL: an explicit key wins, otherwise the server URL plus
        // /v2/createOrder.
        if (developParams.contains("GS_ORDER_URL")) {
            return developParams.getString("GS_ORDER_URL", "");
        }

        String parentHost = getGSServerURL();
        if (parentHost == null) {
            return null;
        }
        return parentHost + "/v2/createOrder";
    }

    //获取子渠道
    @Deprecated
    public String getSubChannel() {
        if (developParams == null) {
            return "0";
        }
        // The fallback "0" applies only when the key is absent; a key that is present with an
        // empty value returns "".
        if (developParams.contains("GS_Sub_Channel")) {
            return developParams.getString("GS_Sub_Channel", "");
        }
        return "0";
    }

    //获取广告渠道ID
    public String getAdChannel() {
        return EnvUtils.getInstance().getStringFromEnv("cpsid", "");
    }

    //获取GSCps的渠道ID
    public String getHumeChannel() {
        return GSCps.getInstance().getCpsID();
    }

    //获取当前可缓存的划分渠道
    public String getCurrChannel() {
        if (developParams == null) {
            return "0";
        }
        // Present keys return their value as is; without params or without the key the channel is
        // "0", which getChannelStoreId and getAdCode also fall back on.
        if (developParams.contains("GS_Channel")) {
            return developParams.getString("GS_Channel", "");
        }
        return "0";
    }

    //获取渠道版本
    public String getChannelVersion() {
        if (developParams == null) {
            return "1.0.0";
        }
        if (developParams.contains("channel_version")) {
            return developParams.getString("channel_version", "");
        }
        return "1.0.0";
    }

    //获取渠道名
    public String getChannelName() {
        if (developParams == null) {
            return "FENLETIX";
        }
        if (developParams.contains("channel_name")) {
            return developParams.getString("channel_name", "");
        }
        return "FENLETIX";
    }

    //获取渠道ID
    public String getChannelStoreId() {
        if (developParams == null) {
            return getCurrChannel();
        }
        // Falls back to getCurrChannel, so with no params the result is "0".
        if (developParams.contains("GS_Store_Channel")) {
            return developParams.getString("GS_Store_Channel", "");
        }
        return getCurrChannel();
    }

    //获取app id
    public String getAppID() {
        if (developParams == null) {
            return "0";
        }
        if (developParams.contains("GS_APPID")) {
            return developParams.getString("GS_APPID", "");
        }
        return "0";
    }

    //获取通用app id
    public String getCommonAppId() {
        if (developParams == null) {
            return getAppID();
        }
        // Falls back to getAppID, so with no params the result is "0".
        if (developParams.contains("GS_COMMON_APPID")) {
            return developParams.getString("GS_COMMON_APPID", "");
        }
        return getAppID();
    }

    //获取app key
    public String getAppKey() {
        if (developParams == null) {
            return "";
        }
        if (developParams.contains("GS_APPKEY")) {
            return developParams.getString("GS_APPKEY", "");
        }
        return "";
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        return Utils.getDeviceId();
    }

    public String getAppVersion() {
        return Utils.getAppVersion();
    }

    //获取ANDROID_ID
    public String getAndroidID() {
        return EnvUtils.getInstance().getStringFromEnv("android_id", "");
    }

    //获取GAID
    public String getGaID() {
        return EnvUtils.getInstance().getStringFromEnv("gaid", "");
    }

    //获取app 的安装时间
    public String getAppInstallTime() {
        return Utils.getAppInstallTime();
    }

    //包名
    public String getBundleID() {
        // Reads the package name from whichever activity is on top, not from the stored
        // Application.
        return GSActivityUtils.getTopActivity().getPackageName();
    }

    //获取PLATFORMID
    public String getPlatformID() {
        if (developParams == null) {
            return "";
        }
        if (developParams.contains("GS_PlatformID")) {
            return developParams.getString("GS_PlatformID", "");
        }
        return "";
    }

    //获取adCode
    public String getAdCode() {
        // Plain string concatenation. For example, platform "12" and channel "3" give "123"; with
        // no params the result is "" + "0" = "0".
        return getPlatformID() + getCurrChannel();
    }

    /**
     * 在 Application 创建时调用
     */
    public void onAppCreate(Application application) {
        // The order matters: store the app, initialize the core utils, pass them the CPS id,
        // notify the proxies, then request the client IP. The proxy list is filled in
        // onAppAttachBaseContext, so that call must come first.
        this.application = application;
        GSUtils.getInstance().initWithApplication(application);

        // The CPS id is read once for the log and read again for setCpsId.
        String finalCpsId = GSCps.getInstance().getCpsID();
        LogUtils.d("最终的CPSID：【" + finalCpsId + "】");
        GSUtils.getInstance().setCpsId(GSCps.getInstance().getCpsID());

        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyCreate(application);
        }
        // Runs asynchronously; the IP is stored only when the lookup succeeds.
        checkClientIPInfo();
    }

    /**
     * 在 Application 的 onCreate 之后调用
     */
    public void onAppCreateAll(Application application) {
        this.application = application;
        // Registers the lifecycle tracking; only proxies that implement IFullApplicationListener
        // also get onProxyCreateAll.
        setApplication();
        for (IApplicationListener listener : applicationListeners) {
            if (listener instanceof IFullApplicationListener) {
                ((IFullApplicationListener) listener).onProxyCreateAll();
            }
        }
    }

    /**
     * 在 Application 的 attachBaseContext 中调用
     */
    public void onAppAttachBaseContext(Application application, Context base) {

        this.application = application;

        // The log level is set first so that every later log line uses it. The property key is
        // "debug." followed by the package name.
        String logLevel = setLogLevel("debug." + application.getPackageName());
        LogUtils.d("开启模式：日志等级：【" + logLevel + "】");

        // Cleared so that a repeated call rebuilds the proxies instead of adding to the old list.
        applicationListeners.clear();

        this.developParams = PluginFactory.getInstance().getSDKParams(application);

        this.applicationProxy = PluginFactory.getInstance().getApplicationProxy();

        // 解析并加载App渠道包
        PluginFactory.getInstance().loadSdk(application);

        Iterator<String> it = applicationProxy.keySet().iterator();

        while (it.hasNext()) {
            String key = it.next();
            // Entries with an empty class name are skipped, and classes that fail to load come
            // back null and are skipped as well.
            if (!TextUtils.isEmpty(applicationProxy.get(key))) {
                IApplicationListener listener = newApplicationInstance(application, applicationProxy.get(key));
                if (listener != null) {
                    applicationListeners.add(listener);
                }
            }
        }

        // Proxies get the attach call only after all of them have been built.
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(application, base);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyTerminate();
        }
    }

    public void onSuccessListenerResult(final int result, final String funcCode, final Object msg) {
        // Each result is recorded in GSEvent before the special codes are handled and before it is
        // passed on.
        GSEvent.getInstance().event(result, funcCode);
        LogUtils.d("成功回调结果，准备分发回调结果," + "共需分发回调【" + listeners.size() + "】个回调地址" + "\n回调结果: 【" + msg + "】");
        LogUtils.d("onSuccessListenerResult,code: " + result + ", method: " + funcCode);
        if (funcCode.equals("method_agreement")) {
            // SDK同意用户隐私后再进行各个组件的初始化
            // Once initialized, a later acceptance (the agreement re-opened) must not init again.
            hasAgreement = isInitialization;
            // doInit returns early while hasAgreement is true, so this skips plugin init once
            // isInitialization is set.
            doInit(context);
            // Reset so the flag does not carry over into the next doInit call.
            hasAgreement = false;
        }

        // Result 18 on method_init marks the SDK as initialized; init then answers repeated calls
        // with 18 straight away.
        if (funcCode.equals("method_init") && result == 18) {
            isInitialization = true;
        }

        // Each listener gets its own posted Runnable, so delivery is asynchronous and in list
        // order; the handling below runs before any listener actually sees the result.
        for (final ISDKListener listener : listeners) {
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    listener.onSuccess(result, funcCode, msg);
                }
            });
        }

        if (funcCode.equals("method_auth_user")) {
            // Drops an auth result that arrives within 500 ms of the previous accepted one; the
            // lastClickTime window is shared with every other caller of isFastDoubleClick.
            if (isFastDoubleClick()) {
                LogUtils.d("重复触发了checkAuthResult");
                return;
            }
            GSCheckResult.getInstance().checkAuthResult(msg.toString(), null);
        }

        // Result 0 on method_login triggers the analytics login report; loginSuccess does not read
        // msg.
        if (funcCode.equals("method_login") && result == 0) {
            loginSuccess(msg);
        }

    }

    /**
     * Returns true only when the last accepted call was 1 to 499 ms ago, and a true result leaves
     * lastClickTime unchanged. Example: calls at 1000, 1300 and 1600 give false, true, false,
     * because 1600 - 1000 = 600. A gap of 0 ms counts as not fast.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 读取系统属性并据此设置日志等级
     */
    public String setLogLevel(String sysProKey) {
        String value = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + sysProKey);
            BufferedReader bfr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            value = bfr.readLine();
            if ("lv.e".equalsIgnoreCase(value)) {
                GSLogger.setLogLevel(Log.ERROR);
            } else if ("lv.d".equalsIgnoreCase(value)) {
                GSLogger.setLogLevel(Log.DEBUG);
            } else if ("lv.v".equalsIgnoreCase(value)) {
                GSLogger.setLogLevel(Log.VERBOSE);
            } else if ("lv.w".equalsIgnoreCase(value)) {
                GSLogger.setLogLevel(Log.WARN);
            } else {
                GSLogger.setLogLevel(Log.DEBUG);
            }
        } catch (IOException ex) {
            value = "lv.d";
        }
        return value;
    }

    /**
     * Sends only the current channel, e.g. {"sdk_login":"0"} when no params are loaded.
     */
    private void loginSuccess(Object msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("sdk_login", FENLETIX.getInstance().getCurrChannel());
        GSAnalytics.getInstance().login(JSON.toJSONString(params));
    }

    /**
     * Unlike the success path, this does no GSEvent report and handles no special codes; it only
     * posts onFaile to each listener on the main thread.
     */
    public void onFailListenerResult(final int result, final String funcCode, final String msg) {
        GSLogger.d("CommonResult", "失败回调结果，准备分发回调结果,共需分发回调【" + listeners.size() + "】个回调地址" + "\n回调结果: 【" + msg + "】");
        for (final ISDKListener listener : listeners) {
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    GSLogger.d("CommonResult",
                            "结果Code：" + result + ",执行方法：" + funcCode + ",分发给：" + String.valueOf(listener));
                    listener.onFaile(result, funcCode, msg);
                }
            });
        }
    }

    /**
     * A blank name, or a class that fails lookup, gives null. Only the lookup is inside the try;
     * creating the instance and casting it to IApplicationListener happen after it.
     */
    private IApplicationListener newApplicationInstance(Application application, String clsName) {
        if (clsName == null || Utils.isNullOrEmpty(clsName)) {
            return null;
        }
        ReflectUtils tmpReflectUtils;
        try {
            tmpReflectUtils = ReflectUtils.reflect(clsName);
        } catch (Exception ex) {
            LogUtils.d("实现的【Application】类：【" + clsName + "】，加载失败");
            return null;
        }
        return (IApplicationListener) tmpReflectUtils.newInstance().get();
    }

    /**
     * This and the forwarding methods below call every callback synchronously, on the caller's
     * thread, in registration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onBackPressed();
            }
        }
    }

    public void onCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onCreate();
            }
        }
    }

    public void onStart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onStart();
            }
        }
    }

    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onPause();
            }
        }
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onResume();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onStop();
            }
        }
    }

    public void onDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onDestroy();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onRestart();
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * Also stores the activity as context, so it is set before initSDK and before the foreground
     * and background checks.
     */
    public void attachBaseContext(Activity activity, Context newBase) {
        this.context = activity;
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.attachBaseContext(newBase);
            }
        }
    }

    public void onConfigurationChanged(Configuration changeConfiguration) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(changeConfiguration);
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                callback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The constructor creates the handler, so posting to it is the normal path, and it defers the
     * Runnable even when the caller is already on the main thread. The Activity branch is used
     * only if the handler is null, and the Runnable is dropped if context is null as well.
     */
    public void runOnMainThread(Runnable r) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(r);
            return;
        }
        if (context != null) {
            context.runOnUiThread(r);
        }
    }

    /**
     * Recreates the handler if it is missing; the delay is in ms.
     */
    public void runOnMainThreadDelayed(Runnable r, long delayTime) {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        mainThreadHandler.postDelayed(r, delayTime);
    }

    /**
     * 初始化方法
     *
     * @param context              当前上下文
     * @param fenleTixEnvironmentMode SDK模式（正式/测试）
     */
    public void initSDK(Activity context, final FENLETIXEnvironmentMode fenleTixEnvironmentMode) {
        // Order: store the context and mode, fail with code 19 if the params are missing,
        // initialize the agreement, then either show it or report acceptance straight away.
        this.context = context;

        this.environmentMode = fenleTixEnvironmentMode;

        if (getDevelopParams() == null) {
            FENLETIX.getInstance().onFailListenerResult(19, "method_init", "初始化失败，获取参数出错");
            return;
        }
        // 初始化隐私组件
        GSAgreement.getInstance().init();
        // 是否手动打开用户隐私政策
        if (PackUtils.getInstance().getSDKParams().getBoolean("gs_agreement_privacy_manual_open", true)) {
            GSAgreement.getInstance().openAgreement();
        } else {
            // This success result goes through onSuccessListenerResult, which runs doInit just as
            // a real acceptance does.
            FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "不需要授权隐私协议");
        }
    }

    /**
     * 初始化方法
     *
     * @param context             当前上下文
     * @param fenleTixEnvironmentInt SDK模式（0为正式，其他为测试）
     */
    public void initSDK(Activity context, int fenleTixEnvironmentInt) {
        FENLETIXEnvironmentMode fenleTixEnvironmentMode;
        // 0 maps to PRODUCTION; any other value, including a negative one, maps to SANDBOX.
        if (fenleTixEnvironmentInt == 0) {
            fenleTixEnvironmentMode = FENLETIXEnvironmentMode.PRODUCTION;
        } else {
            fenleTixEnvironmentMode = FENLETIXEnvironmentMode.SANDBOX;
        }
        initSDK(context, fenleTixEnvironmentMode);
    }

    /**
     * 初始化方法
     *
     * @param context 当前上下文
     */
    public void initSDK(Activity context) {
        initSDK(context, FENLETIXEnvironmentMode.PRODUCTION);
    }

    public void delayInitSDK() {
        // Calls delayInitSDK on each plugin in a fixed order, without the per-plugin try blocks of
        // doInit. The set differs from doInit: it includes GSAgreement and leaves out GSNetwork,
        // GSCps, GSPermission, GSPush and others.
        LogUtils.d("触发延迟初始化");
        GSUser.getInstance().delayInitSDK();
        GSPay.getInstance().delayInitSDK();
        GSAgreement.getInstance().delayInitSDK();
        GSAction.getInstance().delayInitSDK();
        GSAds.getInstance().delayInitSDK();
        GSAnalytics.getInstance().delayInitSDK();
        GSCrash.getInstance().delayInitSDK();
        GSCustomer.getInstance().delayInitSDK();
        GSSpecialPay.getInstance().delayInitSDK();
        GSShare.getInstance().delayInitSDK();
        GSTranslate.getInstance().delayInitSDK();
    }

    /**
     * 具体的各个组件初始化
     */
    private void doInit(final Activity context) {
        // actionMap is replaced before the hasAgreement check, so even a skipped init resets it.
        this.context = context;
        actionMap = new HashMap<>();
        if (hasAgreement) {
            return;
        }
        // Plugin init runs on mainHandler while environment init runs on its own executor below;
        // nothing orders the two against each other.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each plugin has its own try block, so a failure is logged and the rest still
                // start. GSAction comes first, so it is ready before the two events sent at the
                // end.
                try {
                    GSAction.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("行为日志组件初始化失败", ex);
                }
                try {
                    LogUtils.d("用户组件初始化开始");
                    GSUser.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("用户组件初始化失败", ex);
                }
                try {
                    GSNetwork.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("网络组件初始化失败", ex);
                }
                try {
                    GSPay.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("支付组件初始化失败", ex);
                }
                try {
                    GSAds.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("广告组件初始化失败", ex);
                }
                try {
                    GSCps.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("分包组件初始化失败", ex);
                }
                try {
                    GSAnalytics.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("数据统计组件初始化失败", ex);
                }
                try {
                    GSCrash.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("崩溃日志统计组件初始化失败", ex);
                }
                try {
                    GSCustomer.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("客服组件初始化失败", ex);
                }
                try {
                    GSPermission.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("权限组件初始化失败", ex);
                }
                try {
                    GSSpecialPay.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("支付扩展组件初始化失败", ex);
                }
                try {
                    GSPush.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("客户端推送组件初始化失败", ex);
                }
                try {
                    GSShare.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("分享组件初始化失败", ex);
                }

                try {
                    GSEvaluate.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("积分组件初始化失败", ex);
                }
                try {
                    GSTranslate.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("翻译组件初始化失败", ex);
                }
                try {
                    GSCrop.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("截图组件初始化失败", ex);
                }
                try {
                    GSOpenServer.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("开服系统组件初始化失败", ex);
                }
                try {
                    GSAntiAddiction.getInstance().init();
                } catch (Exception ex) {
                    actionEvent("防沉迷系统组件初始化失败", ex);
                }
                LogUtils.d("fenletix init finish");

                // 上报初始化接口调用事件
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> response = new HashMap<>();
                response.put("code", "");
                response.put("msg", "");
                response.put("data", new HashMap<String, Object>());
                params.put("$event_resp", JSON.toJSON(response));
                params.put("$event_status", "0");
                actionEvent("base", "event_init_fenletix_init_api_call", params);

                // 上报初始化完成事件
                Map<String, Object> params2 = new HashMap<>();
                params2.put("$event_resp", JSON.toJSON(response));
                params2.put("$event_status", "0");
                actionEvent("base", "event_init_fenletix_init_api", params2);
                
            }
        });

        // A new single-thread executor is created on each doInit call; its environment init
        // reports success to a callback that does nothing.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                GSUtils.getInstance().initWithActivity(context, new EnvCallback() {
                    @Override
                    public void onSuccess() {

                    }
                });

            }
        });
    }

    /**
     * Despite the name, this overload sends no event; it logs the message and the error details as
     * warnings.
     */
    private void actionEvent(String message, Throwable ex) {
        LogUtils.w(message);
        LogUtils.w(getInstance().printErrorInfo(ex));
    }

    public boolean isLogin() {
        // True when the current result has a non-empty user id; with no result set, this checks
        // the empty placeholder from getUtResult.
        return !TextUtils.isEmpty(getInstance().getUtResult().getUserId());
    }

    public boolean isRelease() {
        return false;
    }

    public UTResult getUtResult() {
        if (utResult == null) {
            // Returns a new empty UTResult on each call while none is set, so changes made to it
            // are not kept.
            return new UTResult();
        }
        return utResult;
    }

    public void setUtResult(UTResult utResult) {
        this.utResult = utResult;
        // Unlike updateUtResult, this also tells GSUser that authentication succeeded.
        GSUser.getInstance().authSuccess();
    }

    public void updateUtResult(UTResult utResult) {
        this.utResult = utResult;
    }

    /**
     * 获取OneID 信息
     */
    public Map<String, String> getOneID() {
        // Reads the helper on every call; a null result gives a new empty map, which is returned
        // but not stored.
        oneId = OneIdHelper.getInstance().getOneId();
        if (oneId == null) {
            return new HashMap<>();
        }
        return oneId;
    }

    @Override
    public void init(Map<String, Object> params, OnGSListener listener) {
        LogUtils.d("游戏调用GSSDK初始化");

        // super.init always runs first, even on a repeated call; a repeated call then reports 18
        // again so listeners receive a success.
        super.init(params, listener);

        if (isInitialization) {
            onSuccessListenerResult(18, "method_init",
                    "重复初始化，返回成功");
            return;
        }

        // Game-triggered init always passes 1, which makes the mode SANDBOX.
        initSDK(GSActivityUtils.getTopActivity(), 1);
    }

    public void getDeviceInfo() {
        // Refreshes the environment first; on success it copies deviceInfo with String.valueOf, so
        // a null value becomes the string "null".
        EnvUtils.getInstance().refreshEnvInfo(getContext(), new RefreshCallback() {
            @Override
            public void onSuccess() {
                wrapperTools = new GSWrapperTools();
                Map<String, String> params = new HashMap();
                for (String s : deviceInfo.keySet()) {
                    params.put(s, String.valueOf(deviceInfo.get(s)));
                }
                wrapperTools.getDeviceInfo(params);
            }
        });
    }

    public void getChannelInfo() {
        // Creates a new GSWrapperTools after each refresh, the same way getDeviceInfo does.
        EnvUtils.getInstance().refreshEnvInfo(getContext(), new RefreshCallback() {
            @Override
            public void onSuccess() {
                wrapperTools = new GSWrapperTools();
                wrapperTools.getChannelInfo();
            }
        });
    }

    private void checkClientIPInfo() {
        LocationUtils.getInstance().getClientIPInfo(new LocationCallback() {
            @Override
            public void onSuccess(String ipAddress) {
                // Saved with a commit under clientIp in the airisdk_shared store; a failed lookup
                // is ignored, so any value saved earlier stays.
                SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getApp(), "airisdk_shared",
                        "clientIp", ipAddress);
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /**
     * Holds the GSWrapperTools instance most recently created by getDeviceInfo or getChannelInfo.
     */
    private GSWrapperTools wrapperTools;

}
