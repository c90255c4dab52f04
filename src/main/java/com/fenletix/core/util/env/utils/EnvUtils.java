/*
 * Collects app, device, identifier and sensor details into the shared EnvPool key-value store in
 * two stages. initEnvByNone writes consent-free package data, and initEnvByPrivate reads device
 * data on the caller's thread, then hands four slow reads to a five-thread pool. A waiter task
 * blocks on those futures while a 2-second Timer races it; whichever finishes first marks init as
 * done, records cost_time and posts the queued EnvCallbacks on the main thread. Later refreshes
 * re-read battery, VPN and network state, and reuse a cached snapshot if it is at most 5 seconds
 * old.
 */
package com.fenletix.core.util.env.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.util.env.oaid.GaIdHelper;
import com.fenletix.core.util.env.oaid.OaidHelper;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.sensors.MultipleSensorInfoGetter;
import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;
import com.fenletix.core.util.env.utils.callback.EnvCallback;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 基本信息收集
 */
public class EnvUtils {

    private static final String TAG = "EnvUtils";
    /**
     * Delay for the Timer task; once it passes, callbacks fire even if collection tasks are still
     * blocked.
     */
    private static final long TIMEOUT_MS = 2000;
    /**
     * Maximum age in milliseconds of cachedResult before refreshEnvInfo re-reads data instead of
     * answering at once.
     */
    private static final long DATA_EXPIRATION_TIME_MS = 5000;
    /**
     * Only used as the initial capacity of futures; collectAllEnvInfo actually submits four tasks,
     * plus the separate waiter task.
     */
    private static final int TASK_COUNT = 5;

    /**
     * Five threads hold the four collection tasks plus the waiter that blocks on them, so the
     * waiter never takes a thread that a pending collection task needs.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Replaced by each setupTimeoutTask call and set to null by cleanupTimer; read and written
     * from the caller's thread and from the timer/pool threads.
     */
    private Timer timer;
    /**
     * Filled by collectAllEnvInfo on the caller's thread, then iterated and cleared by the waiter
     * task on a pool thread.
     */
    private final List<Future<?>> futures = new ArrayList<>(TASK_COUNT);
    /**
     * Reset to 0 before submission; each collection task increments it in its finally block, so
     * early returns and exceptions also count.
     */
    private final AtomicInteger completedTasks = new AtomicInteger(0);
    /**
     * Null until the first refreshData completes, which makes isExpired report true.
     */
    private final AtomicReference<AsyncResult> cachedResult = new AtomicReference<>();
    /**
     * Copy-on-write lets initEnvByPrivate add callbacks from any thread while notifyCallbacks
     * iterates on the main thread.
     */
    private final List<EnvCallback> callbackList = new CopyOnWriteArrayList<>();
    /**
     * Every post through this handler runs on the main looper, no matter which thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Flips to true on the first initEnvByPrivate that gets past the guards and is never reset
     * here, so collection starts at most once per process.
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Set by whichever of the waiter task or the timer finishes first; once it is true, new
     * callers are answered directly.
     */
    private final AtomicBoolean initSuccess = new AtomicBoolean(false);

    /**
     * The holder idiom creates the instance lazily, on the first call, through JVM class
     * initialisation, which runs only once even under concurrent calls.
     */
    public static EnvUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final EnvUtils INSTANCE = new EnvUtils();
    }

    // 初始化获取相关信息，此时在初始化之前，用户没有同意隐私协议
    public void initEnvByNone(Application application) {
        // With a null application nothing is loaded or written, including the native library load
        // that OaidHelper performs.
        if (application == null) {
            GSLogger.e(TAG, "Application cannot be null in initEnvByNone");
            return;
        }
        // 加载so库
        OaidHelper.getInstance().loadSo(application);
        // 获取应用包信息（无隐私）
        getPackInfoWithOutPrivacy(application);
        // oneid种子数据上报
        OneIdHelper.getInstance().reportConeID(application);
        GSLogger.d(TAG, "初始化获取相关信息，此次初始化无需同意隐私协议：【initEnvByNone】");
    }

    // 此时在初始化之前，用户同意了隐私协议可以采集用户信息
    public void initEnvByPrivate(Activity activity, EnvCallback callback) {
        // Returns before any callback is stored, so a caller passing a null activity never hears
        // back.
        if (activity == null) {
            GSLogger.e(TAG, "Context cannot be null in initEnvByPrivate");
            return;
        }

        // Fast path after init has finished: the callback runs on the caller's thread, not posted
        // to the main thread as in notifyCallbacks.
        if (initSuccess.get()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Queued before the isInit check, so a second caller that arrives while collection is
        // running is still notified when the first run completes.
        if (callback != null) {
            callbackList.add(callback);
        }

        // Only the first caller continues. A run that ends through the timeout or an error still
        // counts as started and is not retried.
        if (!isInit.compareAndSet(false, true)) {
            return;
        }

        GSLogger.d(TAG, "initEnvByPrivate，初始化获取相关信息，此次初始化在同意隐私协议之后");
        // Monotonic start time shared by the timer and the waiter so that both compute cost_time
        // from the same origin.
        long startTime = System.nanoTime();
        // Scheduled before collection starts, so the 2-second budget also covers the synchronous
        // getNormalEnvInfo work in collectAllEnvInfo.
        setupTimeoutTask(startTime, activity);
        collectAllEnvInfo(activity, startTime);
        GSNetworkChangeMonitor.getInstance().init(activity);
    }

    /**
     * status is the System.nanoTime start value, passed through for cost_time. getNormalEnvInfo
     * runs synchronously on the caller's thread; an exception from it stops the method before any
     * task is submitted, leaving only the timer to complete init.
     */
    private void collectAllEnvInfo(Context context, long status) {

        // 获取机型等信息
        getNormalEnvInfo(context);

        // 获取oaid
        GSLogger.d(TAG, "开始调用oaid");

        // 初始化任务列表
        completedTasks.set(0);
        // Clears leftovers from an earlier run so the waiter blocks only on this run's tasks.
        futures.clear();

        // Every task below runs on a pool thread. Those that need the main looper post their work
        // there and block the pool thread on a latch until the callback arrives.
        futures.add(executor.submit(() -> {
            getOneId(context);
        }));

        // 获取设备传感器信息（主线程）
        futures.add(executor.submit(() -> {
            getSensorInfo(context);
        }));

        // 获取网络和电池信息（主线程）
        futures.add(executor.submit(() -> {
            getNetworkAndBatteryInfo(context);
        }));


        // 根据地区获取OAID或GAID
        GSLogger.d(TAG, "isMainland：" + PackUtils.getInstance().isMainland());
        // Exactly one of the OAID or GAID tasks is added, so the list always holds four futures.
        if (PackUtils.getInstance().isMainland()) {
            futures.add(executor.submit(() -> {
                getOaid(context);
            }));
        } else {
            futures.add(executor.submit(() -> {
                getGaid(context);
            }));
        }

        // Written on the caller's thread after submission, while the pool tasks may still be
        // running; the timeout path writes the same key as well.
        EnvPool.getInstance().setEnvInfo("device_id", BaseDeviceUtils.getDeviceId(context));
        // 统一的完成检查和回调
        checkTasksCompletion(status);
    }

    /**
     * The waiter is submitted to the same executor and calls get() on each future in list order,
     * so it finishes only after the slowest task. An ExecutionException or an interruption leads
     * to callSuccessWithTime instead of processSuccess.
     */
    private void checkTasksCompletion(long status) {
        executor.submit(() -> {
            try {
                // 等待所有任务完成
                for (Future<?> future : futures) {
                    // No timeout is used here, and the tasks themselves await their latches
                    // without a limit. The 2-second timer is what guarantees that callbacks fire
                    // when a latch is never released.
                    future.get();
                }
                // This path leaves the timer scheduled; when it fires it sees initSuccess as true
                // and does nothing.
                processSuccess(status);
            } catch (Exception e) {
                GSLogger.e(TAG, "Error waiting for tasks", e);
                callSuccessWithTime(status);
            } finally {
                // Runs on every path so the list is empty for any later collectAllEnvInfo.
                futures.clear();
            }
        });
    }

    /**
     * Cancelling the previous Timer discards its pending task before a new Timer, with its own
     * background thread, is created.
     */
    private void setupTimeoutTask(long startTime, Context context) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Acts only if the waiter has not yet set initSuccess. It writes device_id again
                // so the key exists even when collectAllEnvInfo has not reached its own write.
                if (!initSuccess.get()) {
                    GSLogger.w(TAG, "EnvUtils initialization timeout");
                    EnvPool.getInstance().setEnvInfo("device_id", BaseDeviceUtils.getDeviceId(context));
                    // Runs on the Timer thread; notifyCallbacks still delivers the callbacks on
                    // the main thread through the handler.
                    callSuccessWithTime(startTime);
                }
            }
        }, TIMEOUT_MS);
    }

    // region [Function Add Desc]获取隐私无关信息

    void getPackInfoWithOutPrivacy(Context context) {
        // A null context writes nothing, so none of the app keys or sdk_linkid exist afterwards.
        if (context == null) {
            GSLogger.e(TAG, "Context is null in getPackInfoWithOutPrivacy");
            return;
        }
        // Besides returning the ID, this call persists it or restores it from SharedPreferences
        // and pushes it back into PackUtils.
        String cpsID = getCurrentCpsID(context);
        GSLogger.d("PackUtils", "当前使用的CPSID：" + cpsID);

        EnvPool.getInstance().setEnvInfo("app_id", BaseDeviceUtils.getAppId());
        EnvPool.getInstance().setEnvInfo("os_type", "android");
        EnvPool.getInstance().setEnvInfo("cpsid", cpsID);
        EnvPool.getInstance().setEnvInfo("app_version", BaseDeviceUtils.getAppVersionName(context));
        EnvPool.getInstance().setEnvInfo("app_version_code", BaseDeviceUtils.getAppVersionCode(context));
        EnvPool.getInstance().setEnvInfo("app_package_name", BaseDeviceUtils.getPackageName(context));
        EnvPool.getInstance().setEnvInfo("language", BaseDeviceUtils.getLanguage());
        EnvPool.getInstance().setEnvInfo("country", BaseDeviceUtils.getSysCountry(context));
        EnvPool.getInstance().setEnvInfo("sdk_uuid", BaseDeviceUtils.getUuid(context));
        // 会话唯一标识：sdk_linkid
        String sdk_linkid = BaseDeviceUtils.String2MD5(UUID.randomUUID().toString()).toLowerCase() + "_" + System.currentTimeMillis();
        // The value is the lowercase MD5 hex of a random UUID, an underscore and the epoch
        // milliseconds, so each call produces a new value.
        EnvPool.getInstance().setEnvInfo("sdk_linkid", sdk_linkid);
    }

    /**
     * A non-empty ID from PackUtils wins and is committed under "cpsid_" plus the channel ID, e.g.
     * "cpsid_7" for channel 7. If it is empty, the stored value is used instead, defaulting to "".
     * Either result is written back to PackUtils.
     */
    public String getCurrentCpsID(Context context) {
        String cpsidkey = "cpsid_" + BaseDeviceUtils.getChannelId();
        String cpsid = PackUtils.getInstance().getCpsId(context);
        if (TextUtils.isEmpty(cpsid)) {
            cpsid = SpUtils.getInstance().getString(context, "airisdk_shared", cpsidkey, "");
        } else {
            SpUtils.getInstance().saveStringWithCommit(context, "airisdk_shared", cpsidkey, cpsid);
        }
        PackUtils.getInstance().setCpsId(cpsid);
        GSLogger.d(TAG, cpsidkey + "当前的应用渠道包的CPSID： " + cpsid);
        return cpsid;
    }

    /**
     * Converts nanoseconds to milliseconds with integer division: a start of 1_000_000_000 and a
     * current value of 1_850_000_000 give 850. initSuccess is set before the notification is
     * posted, so callers arriving meanwhile take the fast path.
     */
    private void processSuccess(long status) {
        long costTime = (System.nanoTime() - status) / 1_000_000;
        GSLogger.d(TAG, "硬件信息获取花费时间： " + costTime + "ms");
        EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(costTime));
        initSuccess.set(true);
        notifyCallbacks();
    }

    /**
     * Used by the timeout and error paths. It does the same work as processSuccess but also
     * cancels the timer, so a call from the waiter stops a timer that has not fired yet.
     */
    private void callSuccessWithTime(long status) {
        initSuccess.set(true);
        long costTime = (System.nanoTime() - status) / 1_000_000;
        GSLogger.d(TAG, "硬件信息获取花费时间： " + costTime + "ms");
        EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(costTime));
        notifyCallbacks();
        cleanupTimer();
    }

    /**
     * Each callback's exception is caught so the remaining callbacks still run. Clearing the list
     * afterwards means each queued callback fires once per notification.
     */
    private void notifyCallbacks() {
        mainHandler.post(() -> {
            for (EnvCallback callback : callbackList) {
                try {
                    callback.onSuccess();
                } catch (Exception e) {
                    GSLogger.e(TAG, "Error notifying callback", e);
                }
            }
            callbackList.clear();
        });
    }

    /**
     * Parses into plain Gson values (maps, lists, strings, doubles) and prints them back with
     * indentation. Numbers come back as doubles, so 1 becomes 1.0.
     */
    public String formatJson(String jsonStr) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Object parsedJson = gson.fromJson(jsonStr, Object.class);
        return gson.toJson(parsedJson);
    }

    // endregion

    // region [Function Add Desc]后台获取耗时信息

    // 对以下数据耗时信息进行初始化并获取赋值
    // 1、电池信息
    // 2、网络信息
    void getNetworkAndBatteryInfo(Context context) {
        // Reads battery data synchronously on the pool thread, using array slots 0, 1 and 3. It
        // then waits on a latch for the network type that is resolved through the main looper.
        try {
            if (context == null) {
                GSLogger.e(TAG, "Context is null in getNetworkAndBatteryInfo");
                return;
            }
            // 1、获取电池电量
            String[] battery = SysDeviceUtils.getBatteryCapacity(context);
            EnvPool.getInstance().setEnvInfo("battery", battery[0]);
            // 2、获取电池状态
            EnvPool.getInstance().setEnvInfo("battery_state", battery[1]);
            // 3、启用状态
            EnvPool.getInstance().setEnvInfo("battery_use_times", battery[3]);

            // 4、获取网络状态
            CountDownLatch latch = new CountDownLatch(1);
            // The latch is released only inside onSuccess. If getNetworkType never calls back,
            // this pool thread stays blocked.
            mainHandler.post(() -> {
                BaseDeviceUtils.getNetworkType(context, new AsynchronousCallback() {
                    @Override
                    public void onSuccess(String... strs) {
                        if (strs != null && strs.length > 0) {
                            GSLogger.d(TAG, "网络状态获取成功");
                            EnvPool.getInstance().setEnvInfo("net_type", strs[0]);
                        }
                        latch.countDown();
                    }
                });
            });
            // Waits without a timeout. An interruption (e.g. from cleanup's shutdownNow) lands in
            // the catch block, and the finally block still counts the task.
            latch.await(); // 等待网络状态获取完成
        } catch (Exception e) {
            GSLogger.e(TAG, "Error in getNetworkAndBatteryInfo", e);
        } finally {
            completedTasks.incrementAndGet();
        }
    }

    // endregion

    // region [Function Add Desc]刷新数据

    /**
     * 刷新电池、VPN 和网络状态等耗时信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    void refreshAsyncDataInfo(Context context, RefreshCallback callback) {
        // Unlike the init tasks, this does not block. Battery and VPN values are written on the
        // caller's thread, and the callback fires later on the main thread once the network type
        // arrives.
        if (context == null) {
            GSLogger.e(TAG, "Context is null in refreshAsyncDataInfo");
            return;
        }

        // 更换成新的数据
        // 电池信息
        String[] battery = SysDeviceUtils.getBatteryCapacity(context);
        EnvPool.getInstance().setEnvInfo("battery", battery[0]);
        EnvPool.getInstance().setEnvInfo("battery_state", battery[1]);
        EnvPool.getInstance().setEnvInfo("battery_use_times", battery[3]);
        // vpn 标识更新
        EnvPool.getInstance().setEnvInfo("vpn", SysDeviceUtils.isVPNConnected(context));
        // 网络状态
        mainHandler.post(() -> {
            BaseDeviceUtils.getNetworkType(context, new AsynchronousCallback() {
                @Override
                public void onSuccess(String... strs) {
                    if (strs != null && strs.length > 0) {
                        GSLogger.d(TAG, "网络状态获取成功");
                        EnvPool.getInstance().setEnvInfo("net_type", strs[0]);
                    }
                    // Called even when strs is null or empty, in which case net_type keeps its
                    // previous value.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        });

    }


    /**
     * Follows the same latch pattern as getNetworkAndBatteryInfo. setSensorInfo runs inside the
     * callback on the main thread before countDown, so the sensor keys are in EnvPool before this
     * future completes.
     */
    void getSensorInfo(Context context) {
        try {
            if (context == null) {
                GSLogger.e(TAG, "Context is null in getSensorInfo");
                return;
            }

            CountDownLatch latch = new CountDownLatch(1);
            mainHandler.post(() -> {
                // 获取设备传感器信息
                MultipleSensorInfoGetter.initSensor(context, new AsynchronousCallback() {
                    @Override
                    public void onSuccess(String... strs) {
                        GSLogger.d(TAG, "传感器获取成功");
                        // 设置传感器信息到环境池中
                        setSensorInfo(context);
                        latch.countDown();
                    }
                });
            });
            latch.await(); // 等待传感器信息获取完成
        } catch (Exception e) {
            GSLogger.e(TAG, "Error in getSensorInfo", e);
        } finally {
            completedTasks.incrementAndGet();
        }
    }

    /**
     * Both onSuccess and onFailed release the latch, so the pool thread continues whichever way
     * the lookup ends, as long as one of them is called.
     */
    void getOaid(Context context) {
        try {
            if (context == null) {
                GSLogger.e(TAG, "Context is null in getOaid");
                return;
            }

            CountDownLatch latch = new CountDownLatch(1);
            GSLogger.d(TAG, "开始获取oaid");
            mainHandler.post(() -> {
                // 获取oaid
                OaidHelper.getInstance().loadOaid(context, new OaidCallback() {
                    @Override
                    public void onSuccess(final String oaid, String ddid, String gdid) {
                        GSLogger.d(TAG, "Oaid获取成功: " + oaid);
                        // A null oaid writes nothing. An ID that isIllegalDeviceId rejects is
                        // stored as "" in EnvPool, but the raw value is still committed to the
                        // "oneId" preferences.
                        if (oaid != null) {
                            if (BaseDeviceUtils.isIllegalDeviceId(oaid)) {
                                EnvPool.getInstance().setEnvInfo("oaid", "");
                            } else {
                                EnvPool.getInstance().setEnvInfo("oaid", oaid);
                            }
                            SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_oaid", oaid);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailed() {
                        GSLogger.d(TAG, "Oaid获取失败");
                        latch.countDown();
                    }
                });
            });
            latch.await(); // 等待oaid获取完成
        } catch (Exception e) {
            GSLogger.e(TAG, "Error in getOaid", e);
        } finally {
            completedTasks.incrementAndGet();
        }

    }

    /**
     * The context is not used; initOneId runs directly on the pool thread, and failures are only
     * logged.
     */
    void getOneId(Context context) {
        try {
            OneIdHelper.getInstance().initOneId();
        } catch (Exception e) {
            GSLogger.e(TAG, "Error in getOneId", e);
        } finally {
            completedTasks.incrementAndGet();
        }

    }


    /**
     * Runs without the main looper or a latch, so the lookup blocks this pool thread directly.
     */
    void getGaid(Context context) {
        try {
            if (context == null) {
                GSLogger.e(TAG, "Context is null in getGaid");
                return;
            }
            GaIdHelper.AdInfo adInfo = GaIdHelper.getAdvertisingIdInfo(context);
            // Writes the same ID under "advertis" and "gaid", overwriting any gaid that
            // getNormalEnvInfo stored earlier, and commits it to the "oneId" preferences.
            if (adInfo != null && adInfo.getId() != null) {

                EnvPool.getInstance().setEnvInfo("advertis", adInfo.getId());
                EnvPool.getInstance().setEnvInfo("gaid", adInfo.getId());

                SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_gaid", adInfo.getId());
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "getGaid error", e);
        } finally {
            completedTasks.incrementAndGet();
        }

    }

    /**
     * Every read here runs synchronously on the caller's thread. Only the GAID lookup is wrapped
     * in try/catch, so an exception from any other read skips the remaining keys and propagates to
     * the caller.
     */
    void getNormalEnvInfo(Context context) {
        if (context == null) {
            GSLogger.e(TAG, "Context is null in getNormalEnvInfo");
            return;
        }
        // 设备机型
        EnvPool.getInstance().setEnvInfo("device_model", BaseDeviceUtils.getDeviceModel());
        // 手机屏幕密度
        EnvPool.getInstance().setEnvInfo("pixel_metric", BaseDeviceUtils.getDisplay(context));
        // 运营商
        EnvPool.getInstance().setEnvInfo("carrier", BaseDeviceUtils.getOperatorAlpha());
        // OS 版本
        EnvPool.getInstance().setEnvInfo("os_version", BaseDeviceUtils.getDeviceVersionRelease());
        // 是否平板
        EnvPool.getInstance().setEnvInfo("is_tablet", BaseDeviceUtils.isTablet());
        // android唯一标识符
        EnvPool.getInstance().setEnvInfo("android_id", BaseDeviceUtils.getAndroidId(context));
        // 开机时间
        EnvPool.getInstance().setEnvInfo("kern_boot_time", BaseDeviceUtils.getBootTime());
        // 系统更新时间
        EnvPool.getInstance().setEnvInfo("kern_update_time", BaseDeviceUtils.getBuildTime());
        // 安装时间
        EnvPool.getInstance().setEnvInfo("installation_time", BaseDeviceUtils.getInstallTime(context));
        // 品牌名称
        EnvPool.getInstance().setEnvInfo("build_brand", BaseDeviceUtils.getDeviceBrand());
        // 是否模拟器
        EnvPool.getInstance().setEnvInfo("is_emulator", BaseDeviceUtils.isEmulator(context));
        // 当前时区
        EnvPool.getInstance().setEnvInfo("timezone", BaseDeviceUtils.getCurrentTimezone(context));
        // 内存存储
        EnvPool.getInstance().setEnvInfo("memory_total", BaseDeviceUtils.getTotalMemory(context));
        // Total and free memory are read as two separate calls, not as one snapshot.
        EnvPool.getInstance().setEnvInfo("memory_free", BaseDeviceUtils.getAvailMemory(context));
        // SD存储
        String[] storage = BaseDeviceUtils.getSDCardMemory();
        // Slot 0 of the storage array is the total and slot 1 the free amount.
        EnvPool.getInstance().setEnvInfo("mobile_storage_total", storage[0]);
        EnvPool.getInstance().setEnvInfo("mobile_storage_free", storage[1]);
        // 电池容量
        String[] battery = BaseDeviceUtils.getBatteryCapacity(context);
        // Uses BaseDeviceUtils' battery reader, which differs from the SysDeviceUtils reader used
        // by the refresh paths; only slot 0 is stored here.
        EnvPool.getInstance().setEnvInfo("battery_capacity", battery[0]);
        // 获取广告标识
        try {
            String gaid = BaseDeviceUtils.getGaid(context);
            if (gaid != null) {
                EnvPool.getInstance().setEnvInfo("gaid", gaid);
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "Error getting GAID", e);
        }

        // 机型特征信息
        EnvPool.getInstance().setEnvInfo("app_name", SysDeviceUtils.getAppName(context));
        EnvPool.getInstance().setEnvInfo("astc_support", SysDeviceUtils.isASTCSupported(context));
        EnvPool.getInstance().setEnvInfo("bright_ness", SysDeviceUtils.getBrightness(context));
        EnvPool.getInstance().setEnvInfo("collect_start_time", SysDeviceUtils.getCurrentTimeMillis());
        EnvPool.getInstance().setEnvInfo("cpu_count", SysDeviceUtils.getCpuNumber());
        EnvPool.getInstance().setEnvInfo("cpu_freq", SysDeviceUtils.getMaxCpuFreq());
        EnvPool.getInstance().setEnvInfo("cpu_model", SysDeviceUtils.getBuildBoard());
        EnvPool.getInstance().setEnvInfo("cpu_type", SysDeviceUtils.getBuildCPU_ABI());
        EnvPool.getInstance().setEnvInfo("cpu_vendor", SysDeviceUtils.getBuildHardware());
        EnvPool.getInstance().setEnvInfo("debugger_running", SysDeviceUtils.processDebugMessage());
        EnvPool.getInstance().setEnvInfo("dev_name", SysDeviceUtils.getBuildDevice());
        EnvPool.getInstance().setEnvInfo("factory", SysDeviceUtils.getBuildManufacturer());
        EnvPool.getInstance().setEnvInfo("ie", SysDeviceUtils.getDefaultBrowser(context));
        EnvPool.getInstance().setEnvInfo("input_list", SysDeviceUtils.getInputMethodList(context));
        EnvPool.getInstance().setEnvInfo("kern_version", SysDeviceUtils.getKernelVersion());
        String[] mncAndMcc = SysDeviceUtils.getOperatorMncAndMcc();
        EnvPool.getInstance().setEnvInfo("mcc", mncAndMcc[0]);
        EnvPool.getInstance().setEnvInfo("mnc", mncAndMcc[1]);
        EnvPool.getInstance().setEnvInfo("mock_position", SysDeviceUtils.getMockLocationState(context));
        EnvPool.getInstance().setEnvInfo("opengl_version", SysDeviceUtils.getGPUInfo(context));
        EnvPool.getInstance().setEnvInfo("permission", SysDeviceUtils.getManifestPermissions(context));
        EnvPool.getInstance().setEnvInfo("process_id", SysDeviceUtils.getMyPid());
        EnvPool.getInstance().setEnvInfo("process_name", SysDeviceUtils.getProcessName());
        EnvPool.getInstance().setEnvInfo("prop_sim_state", SysDeviceUtils.getSimState());
        EnvPool.getInstance().setEnvInfo("radio_version", SysDeviceUtils.getBuildRadioVersion());
        EnvPool.getInstance().setEnvInfo("scale", SysDeviceUtils.getDisplay(context));
        EnvPool.getInstance().setEnvInfo("system_name", SysDeviceUtils.getBuildHost());
        EnvPool.getInstance().setEnvInfo("system_version", SysDeviceUtils.getIncrementalVersion());
        EnvPool.getInstance().setEnvInfo("use_times", SysDeviceUtils.getSystemOpenTime());
        // The refresh path overwrites this key later, so after a refresh it holds the newer value.
        EnvPool.getInstance().setEnvInfo("vpn", SysDeviceUtils.isVPNConnected(context));
        EnvPool.getInstance().setEnvInfo("root", SysDeviceUtils.isDeviceRooted());
        EnvPool.getInstance().setEnvInfo("xposed", SysDeviceUtils.isXposed());
        EnvPool.getInstance().setEnvInfo("build_id", SysDeviceUtils.getBuildID());
        EnvPool.getInstance().setEnvInfo("installation_time_rand", SysDeviceUtils.getInstallationTimeRand(context));
    }

    /**
     * Called on the main thread from the sensor-init callback, after initSensor reports success.
     */
    void setSensorInfo(Context context) {
        if (context == null) {
            GSLogger.e(TAG, "Context is null in setSensorInfo");
            return;
        }
        EnvPool.getInstance().setEnvInfo("gravity_sensor", SysDeviceUtils.getGravity_sensor());
        EnvPool.getInstance().setEnvInfo("acceleration_sensor", SysDeviceUtils.getAcceleration_sensor());
        EnvPool.getInstance().setEnvInfo("gyroscope_sensor", SysDeviceUtils.getGyroscope_sensor());
        EnvPool.getInstance().setEnvInfo("light_sensor", SysDeviceUtils.getLight_sensor());
        EnvPool.getInstance().setEnvInfo("magnetic_sensor", SysDeviceUtils.getMagnetic_sensor());
        EnvPool.getInstance().setEnvInfo("distance_sensor", SysDeviceUtils.getDistance_sensor());
        EnvPool.getInstance().setEnvInfo("linear_acceleration_sensor", SysDeviceUtils.getLinear_acceleration_sensor());
        EnvPool.getInstance().setEnvInfo("rotation_vector_sensor", SysDeviceUtils.getRotation_vector_sensor());
        EnvPool.getInstance().setEnvInfo("temperature_sens", SysDeviceUtils.getTemperature_sens());
        EnvPool.getInstance().setEnvInfo("sensor_info", SysDeviceUtils.getSensor_info(context));
    }

    /**
     * Wraps the caller's callback so that cost_time and the cache are updated first. An immediate
     * second refreshEnvInfo therefore finds a fresh snapshot with a wall-clock timestamp.
     */
    private void refreshData(Context context, RefreshCallback callback) {
        final long startTime = System.nanoTime();
        refreshAsyncDataInfo(context, new RefreshCallback() {
            @Override
            public void onSuccess() {
                long costTime = (System.nanoTime() - startTime) / 1_000_000;
                GSLogger.d(TAG, "硬件信息获取花费时间： " + costTime + "ms");
                EnvPool.getInstance().setEnvInfo("cost_time", String.valueOf(costTime));
                AsyncResult result = new AsyncResult(EnvPool.getInstance().getAllEnvInfo(), System.currentTimeMillis());
                cachedResult.set(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * A null callback or context does nothing. A fresh cache answers synchronously on the caller's
     * thread; otherwise the callback arrives later on the main thread through refreshData.
     */
    public void refreshEnvInfo(Context context, final RefreshCallback refreshCallback) {
        if (refreshCallback == null) {
            GSLogger.e(TAG, "RefreshCallback is null in refreshEnvInfo");
            return;
        }
        if (context == null) {
            GSLogger.e(TAG, "Context is null in refreshEnvInfo");
            return;
        }
        if (isExpired()) {
            refreshData(context, refreshCallback);
        } else {
            refreshCallback.onSuccess();
        }
    }

    /**
     * Uses strict greater-than: with a snapshot stored at 10_000 ms, the cache is still valid at
     * 15_000 and expired at 15_001.
     */
    private boolean isExpired() {
        AsyncResult result = cachedResult.get();
        return result == null || (System.currentTimeMillis() - result.getTimestamp()) > DATA_EXPIRATION_TIME_MS;
    }

    // endregion

    // region [Function Add Desc]EnvPool 存取接口
    public void setEnvInfo(String key, String value) {
        // Null keys are ignored; null values are passed through to EnvPool unchanged.
        if (key != null) {
            EnvPool.getInstance().setEnvInfo(key, value);
        }
    }

    public void setEnvInfo(JSONObject jsonData) {
        if (jsonData != null) {
            EnvPool.getInstance().setEnvInfo(jsonData);
        }
    }

    public String getStringFromEnv(String key, String valueDef) {
        // Delegates to EnvPool; valueDef is whatever EnvPool returns when the key has no value.
        return EnvPool.getInstance().getStringEnv(key, valueDef);
    }
    // endregion

    public void cleanup() {
        // shutdownNow interrupts tasks waiting on latches and permanently stops this singleton's
        // executor; because isInit stays true, initEnvByPrivate does not submit to it again.
        cleanupTimer();
        executor.shutdownNow();
    }

    private void cleanupTimer() {
        // Setting the field to null lets a later setupTimeoutTask skip the cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Both branches only write to the log.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onSuccess(String result) {
            GSLogger.d(TAG, "get location info success: " + result);
        }

        @Override
        public void onFailed(String result) {
            GSLogger.d(TAG, "get location info failed: " + result);
        }
    };

    /**
     * Immutable pair of an EnvPool snapshot and its System.currentTimeMillis time; isExpired
     * compares against the timestamp.
     */
    static class AsyncResult {
        private final JSONObject data;
        private final long timestamp;

        public AsyncResult(JSONObject data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public JSONObject getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
