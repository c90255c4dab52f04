/*
 * Collects device, app, locale, memory, storage, battery and network facts as strings through
 * static methods, and resolves a persistent device identifier. The identifier methods share
 * SharedPreferences files ("gs_analytics", "oneId", "resource_cfg") through SpUtils. getUuid and
 * getGaid create a value once and store it. getDeviceId tries a stored id, then EnvPool values,
 * then a timestamp, and writes the winner back to "gs_analytics"/"device_id", where
 * getDeviceIdWithSp finds it on later calls. isIllegalDeviceId is the common filter for every id
 * candidate, and the network type is delivered through AsynchronousCallback because on N and above
 * it comes from a system callback.
 */
package com.fenletix.core.util.env.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.emulator.EmulatorUtils;
import com.fenletix.core.util.env.oaid.GaIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.callback.AsynchronousCallback;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BaseDeviceUtils {

    private static final String TAG = "BaseDeviceUtils";

    /**
     * Exact-match list consulted by isIllegalDeviceId; a candidate equal to any entry is treated
     * as having no usable id.
     */
    public static final String[] ANALYTICS_ILLEGAL_DEVICE_ID = new String[]{
            "000000000unknown",
            "02:00:00:00:00:00",
            "9774d56d682e549c",
            "00000000-0000-0000-0000-000000000000"
    };


    /**
     * Returns "" when the setting is empty, listed, made only of '0' and '-', or when the lookup
     * throws, so callers only need an emptiness check.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (isIllegalDeviceId(androidId)) return "";
            return androidId;
        } catch (Exception e) {
            GSLogger.e(TAG, "getAndroidId error:" + e.getMessage());
            return "";
        }
    }

    /**
     * Creates a "U-"-prefixed random UUID on the first call and stores it with apply under
     * "gs_analytics"/"uuid"; later calls read it back, so the value stays stable until the app's
     * data is cleared.
     */
    public static String getUuid(Context context) {
        String uuid = SpUtils.getInstance().getSp(context, "gs_analytics").getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = "U-" + UUID.randomUUID();
            SpUtils.getInstance().saveStringWithApply(context, "gs_analytics", "uuid", uuid);
        }
        return uuid;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAppId() {
        return PackUtils.getInstance().getAppId();
    }

    public static String getChannelId() {
        return PackUtils.getInstance().getChannelId();
    }

    /**
     * Returns "" when the package lookup throws NameNotFoundException; otherwise returns the
     * declared version name unchanged.
     */
    public static String getAppVersionName(Context context) {
        String ver = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.e(TAG, "getAppVersionName error:" + e.getMessage());
        }
        return ver;
    }


    /**
     * Produces lowercase hex of the MD5 of the UTF-8 bytes, always 32 characters; returns null if
     * the digest or encoding is unavailable, and a null argument throws NullPointerException,
     * which is not caught.
     */
    static String String2MD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            GSLogger.e(TAG, "String2MD5 error:" + e.getMessage());
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so byte 0x0a gives "a"; the prepended "0"
            // makes it "0a" and keeps every byte at two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    public static String getAppVersionCode(Context context) {
        String ver = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // From P the long code is used, which also carries the major version in its high bits;
            // older releases only have the int field. The result is "" if the lookup fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ver = String.valueOf(packageInfo.getLongVersionCode());//版本号
            } else {
                ver = String.valueOf(packageInfo.versionCode);//版本号
            }
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.e(TAG, "getAppVersionCode error:" + e.getMessage());
        }
        return ver;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getBootTime() {
        // Wall-clock now minus milliseconds since boot gives the boot instant in epoch ms, e.g.
        // now 10,000,000 and elapsed 4,000 gives "9996000"; the value moves if the user changes
        // the clock.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }


    public static String getBuildTime() {
        return String.valueOf(android.os.Build.TIME);
    }

    public static String getInstallTime(Context context) {
        // "-1" is returned unchanged when the package lookup fails.
        String time = "-1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            time = String.valueOf(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.e(TAG, "getInstallTime error:" + e.getMessage());
        }
        return time;
    }

    public static String getCurrentTimezone(Context context) {
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving is ignored, and integer division truncates
        // toward zero: +5:30 is 19,800,000 / 3,600,000 = 5, giving "+5"; -3:30 gives "-3". Only
        // values >= 0 get "+", since negatives already carry "-", so UTC gives "+0".
        int valueInHours = tz.getRawOffset() / (60 * 60 * 1000);
        return (valueInHours >= 0 ? "+" : "") + valueInHours;
    }

    public static String getSysCountry(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        Locale sysLocale = null;
        // From N the first entry of the locale list is used, otherwise the single legacy locale;
        // the result is "" when that locale has no country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = cfg.getLocales().get(0);
        } else {
            sysLocale = cfg.locale;
        }
        return sysLocale.getCountry();
    }


    public static String getAvailMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1024 gives KiB with two decimals, e.g.
        // 2,147,483,648 bytes gives "2097152.00"; String.format uses the default locale, so the
        // decimal separator can be a comma.
        return String.format("%.2f", ((double) mi.availMem) / 1024.0);
    }

    public static String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Same unit as getAvailMemory: total bytes / 1024, formatted to two decimals.
        return String.format("%.2f", ((double) mi.totalMem) / 1024.0);
    }

    //获取SD卡内存
    public static String[] getSDCardMemory() {
        // Index 0 holds total and index 1 available space, both in KiB; both stay "0" when
        // external storage is not mounted or any step throws.
        String[] sdCardInfo = new String[]{"0", "0"};
        try {
            boolean sdCardExist = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());
            if (sdCardExist) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long bSize = sf.getBlockSizeLong();
                long bCount = sf.getBlockCountLong();
                long availBlocks = sf.getAvailableBlocksLong();
                // The cast makes the product a double, e.g. 1,000,000 blocks of 4,096 bytes gives
                // 4,096,000,000 / 1024 = "4000000.00".
                sdCardInfo[0] = String.format("%.2f", (bCount * (double) bSize) / 1024.0);
                sdCardInfo[1] = String.format("%.2f", (((double) bSize) * availBlocks) / 1024.0);
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "getSDCardMemory error:" + e.getMessage());
        }
        return sdCardInfo;
    }


    /**
     * Formats the current display metrics as "widthxheight" in pixels, e.g. "1080x2340".
     */
    public static String getDisplay(Context context) {
        String[] displays = new String[]{
                context.getResources().getDisplayMetrics().widthPixels + "",
                context.getResources().getDisplayMetrics().heightPixels + ""
        };
        return displays[0] + "x" + displays[1];
    }

    public static String getOperatorAlpha() {
        // Reads a system property through getProp, falling back to "unknown" when it is absent or
        // the read fails.
        return getProp("gsm.operator.alpha", "unknown");
    }


    public static String getLanguage() {
        // Uses the application held by GSUtils rather than a caller's context, so GSUtils must be
        // initialised before this is called.
        Context context = GSUtils.getInstance().getApplication().getApplicationContext();
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase();
        if (android.os.Build.VERSION.SDK_INT >= 21 && locale.getLanguage().equals("zh")) {
            // && binds tighter than ||: a "zh-Hans" tag, or a tag without "zh-Hant" whose country
            // is CN, gives zh-Hans. For example "zh-CN" gives zh-Hans, while "zh-TW" and
            // "zh-Hant-CN" give zh-Hant.
            if (locale.toLanguageTag().contains("zh-Hans") || !locale.toLanguageTag().contains(
                    "zh-Hant") && locale.getCountry().equals("CN")) {
                language = "zh-Hans";
            } else {
                language = "zh-Hant";
            }
        }
        // 划分旧版本错误的印尼语标识
        if (language.equals("in")) {
            // Older Java locales report Indonesian as "in", so it is mapped to "id".
            return "id";
        }

        return language;
    }


    /**
     * Static and shared by every callback that getNetworkType registers; it is separate from the
     * field of the same name in GSNetworkChangeMonitor.
     */
    private static NetworkCapabilities cachedCapabilities;

    /**
     * Calls back only for a connected wifi network ("WIFI") or a mobile network ("4G", whatever
     * its generation); other types and no connection produce no call, and "Unknown" is sent only
     * when something throws.
     */
    public static void getNetworkTypeWithLowSDK(Context context, AsynchronousCallback callback) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    callback.onSuccess("WIFI");
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    callback.onSuccess("4G");
                }
            }
        } catch (Exception e) {
            callback.onSuccess("Unknown");
        }
    }

    public static String getSDKVersion() {
        // Read from the packaged SDK params, with "2.5.0" as the default when the key is absent.
        return PackUtils.getInstance().getSDKParams().getString("GS_analytics_version", "2.5.0");
    }

    public static String isTablet() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Tests the screen size bucket of the system configuration, so large and xlarge screens
        // give "1" regardless of the app's own resource overrides.
        return ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "1" : "0";
    }


    public static String isEmulator(Context context) {
        return EmulatorUtils.isEmulator(context) ? "1" : "0";
    }

    /**
     * From N on, the callback gives one answer ("Unknown" on loss) and is then unregistered.
     * Below N at most one answer arrives.
     */
    public static void getNetworkType(Context context, AsynchronousCallback networkListener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Answers at once when there is no active network, instead of registering a callback
            // that would wait for one to appear.
            if (connectivityManager.getActiveNetwork() == null) {
                networkListener.onSuccess("Unknown");
                return;
            }
            // The default-network callback gets onAvailable for the current default network, which
            // is where the single answer normally comes from.
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    try {
                        // The capabilities are re-read only when nothing is cached or the
                        // network's current value differs; a null read leaves the cache null and
                        // leads to "Unknown" below.
                        if (cachedCapabilities == null || !cachedCapabilities.equals(connectivityManager.getNetworkCapabilities(network))) {
                            cachedCapabilities = connectivityManager.getNetworkCapabilities(network);
                        }

                        if (cachedCapabilities == null) {
                            networkListener.onSuccess("Unknown");
                        } else if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            networkListener.onSuccess("WIFI");
                        } else if (cachedCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            networkListener.onSuccess("4G");
                        } else {
                            networkListener.onSuccess("Unknown");
                        }
                    } catch (Throwable e) {
                        GSLogger.e(getClass().getSimpleName(), "获取网络格式错误：" + e.getMessage());
                        networkListener.onSuccess("Unknown");
                    }
                    // Unregistering after the first answer gives one result per call; without it
                    // the listener would keep firing on later default-network changes.
                    connectivityManager.unregisterNetworkCallback(this);
                }

                @Override
                public void onLost(Network network) {
                    networkListener.onSuccess("Unknown");
                    connectivityManager.unregisterNetworkCallback(this);
                }

            });
        } else {
            //低版本SDK 用此方法获取
            getNetworkTypeWithLowSDK(context, networkListener);
        }
    }


    /**
     * 读取系统属性，读取失败或为空时返回默认值
     */
    private static String getProp(String key, String defaultValue) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Because get is
            // static, the receiver passed to invoke is ignored.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String s = (String) method.invoke(clazz, key);
            // An empty property counts as missing, and so does any Throwable from the lookup; both
            // give defaultValue.
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        } catch (Throwable t) {
            GSLogger.e(TAG, "getProp error:" + key + "，" + t.getMessage());
        }
        return defaultValue;
    }

    public static String[] getBatteryCapacity(Context mContext) {
        // 电池管理器
        BatteryManager mBatteryManager = (BatteryManager) mContext
                .getSystemService(Context.BATTERY_SERVICE);
        // The slots are [0] capacity percent, [1] status code, [2] charge counter and [3] a
        // derived current figure; below Lollipop all four stay null.
        String[] deviceBatInfo = new String[4];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceBatInfo[0] = mBatteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "";
            deviceBatInfo[1] = mBatteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) + "";
            deviceBatInfo[2] = mBatteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) + "";
            int current = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            int currentNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            if (currentNow != 0) {
                // Integer division of |average| by the instantaneous current, e.g. -500,000 and
                // 250,000 give "2", and a negative current now gives a negative result; a zero
                // current now skips the division and reports |average|.
                deviceBatInfo[3] = Math.abs(current) / currentNow + "";
            } else {
                deviceBatInfo[3] = Math.abs(current) + "";
            }
        }
        return deviceBatInfo;
    }

    public static String getGaid(Context context) {
        // Cached under "oneId"/"one_gaid": only the first call, or a call after an empty value was
        // stored, queries GaIdHelper.
        String one_gaid = SpUtils.getInstance().getString(context, "oneId", "one_gaid", "");
        if (TextUtils.isEmpty(one_gaid)) {
            try {
                one_gaid = GaIdHelper.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                // If the advertising-id lookup throws, the persistent "U-" uuid is stored in its
                // place and returned from then on.
                one_gaid = BaseDeviceUtils.getUuid(context);
            }
            // 存储到sp中
            SpUtils.getInstance().saveStringWithCommit(context, "oneId", "one_gaid", one_gaid);
        }
        return one_gaid;
    }


    static String getDeviceIdWithSp(Context context) {
        String deviceIdWithSp = "";
        // 读取内部sp 保存的device id
        SharedPreferences sp = SpUtils.getInstance().getSp(context, "resource_cfg");
        if (sp != null) {
            // The source key depends on isMainland; a non-empty value there wins and is mirrored
            // into "gs_analytics"/"device_id".
            if (PackUtils.getInstance().isMainland()) {
                deviceIdWithSp = sp.getString("pref.deviceid.key.bf", "");
            } else {
                deviceIdWithSp = sp.getString("analyticshwsdk.deviceid", "");
            }
        }
        if (!TextUtils.isEmpty(deviceIdWithSp)) {
            SpUtils.getInstance().saveStringWithCommit(context, "gs_analytics", "device_id", deviceIdWithSp);
            return deviceIdWithSp;
        } else {
            // Otherwise the previously mirrored value is used, which also holds any id getDeviceId
            // generated and saved, or "" if none exists.
            deviceIdWithSp = SpUtils.getInstance().getString(context, "gs_analytics", "device_id", deviceIdWithSp);
        }
        return deviceIdWithSp;
    }

    public static String getDeviceId(Context context) {

        String deviceIdWithSp = getDeviceIdWithSp(context);
        // The fallback runs only when the stored id is unusable, and each later step runs only
        // while the current candidate is still illegal.
        if (TextUtils.isEmpty(deviceIdWithSp) || isIllegalDeviceId(deviceIdWithSp)) {
            deviceIdWithSp = EnvPool.getInstance().getStringEnv("android_id", "");
            // The order is android_id, then oaid (mainland) or gaid (elsewhere), then sdk_uuid,
            // then a timestamp; e.g. outside the mainland with an empty android_id and an all-zero
            // gaid, sdk_uuid is tried next.
            if (PackUtils.getInstance().isMainland()) {
                if (isIllegalDeviceId(deviceIdWithSp)) {
                    deviceIdWithSp = EnvPool.getInstance().getStringEnv("oaid", "");
                }
            } else {
                if (isIllegalDeviceId(deviceIdWithSp)) {
                    deviceIdWithSp = EnvPool.getInstance().getStringEnv("gaid", "");
                }
            }
            if (isIllegalDeviceId(deviceIdWithSp)) {
                deviceIdWithSp = EnvPool.getInstance().getStringEnv("sdk_uuid", "");
            }
            if (isIllegalDeviceId(deviceIdWithSp)) {
                // The "T-" prefix contains a character other than '0' and '-', so this value
                // always passes isIllegalDeviceId and the method never returns an illegal id.
                deviceIdWithSp = "T-" + System.currentTimeMillis();
            }
            // Saving the chosen id makes getDeviceIdWithSp return it next time, so the fallback
            // chain normally runs only once.
            SpUtils.getInstance().saveStringWithCommit(context, "gs_analytics", "device_id", deviceIdWithSp);
        }
        return deviceIdWithSp;
    }


    /**
     * A null or empty id, an exact match with the list, or an id made only of '0' and '-' is
     * illegal; "0000" and "----" fail, while "0000a" passes.
     */
    public static boolean isIllegalDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return true;
        }
        for (String illegalDeviceId : ANALYTICS_ILLEGAL_DEVICE_ID) {
            if (illegalDeviceId.equals(deviceId)) {
                return true;
            }
        }
        return isDeviceIdAllZero(deviceId);
    }

    /**
     * The local flag becomes true at the first character other than '0' or '-', and the method
     * returns its negation; an empty string therefore returns true, and deviceId must not be null.
     */
    public static boolean isDeviceIdAllZero(String deviceId) {
        boolean isAllZero = false;
        for (int i = 0; i < deviceId.length(); i++) {
            if (deviceId.charAt(i) != '0' && deviceId.charAt(i) != '-') {
                isAllZero = true;
                break;
            }

        }
        return !isAllZero;
    }

    /**
     * Builds length zeros, e.g. 4 gives "0000"; a length of 0 or less gives "". Either result is
     * rejected by isIllegalDeviceId.
     */
    public static String getIllegalContent(int length) {
        StringBuilder illegalContent = new StringBuilder();
        for (int i = 0; i < length; i++) {
            illegalContent.append("0");
        }
        return illegalContent.toString();
    }
}
