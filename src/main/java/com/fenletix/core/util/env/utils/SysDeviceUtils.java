/*
 * Collects device, system, app and runtime facts and returns each as a string: flags as "1" or
 * "0", lists joined with "|", and most failures falling back to "", "0" or "unknown". Sensor
 * values come from the SensorDataManager singleton, and system properties are read through the
 * reflective getProp helper. The ASTC check passes work from the caller to a shared single-thread
 * executor and then to the main looper, and blocks the caller for at most about 100 ms. Every
 * public method that takes a Context returns its fallback when that Context is null. The only
 * value this class persists is the installation token in getInstallationTimeRand.
 */
package com.fenletix.core.util.env.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES31;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.sensors.SensorDataManager;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SysDeviceUtils {

    private static final String TAG = "SysDeviceUtils";
    private static final String UNKNOWN = "unknown";
    /**
     * The executor has one worker thread, so concurrent isASTCSupported calls run their setup one
     * after another, and a slow earlier task can push a later one past its 100 ms wait.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Formatted with the current pid, for example 1234 gives "/proc/1234/cmdline".
     */
    private static final String PROC_CMDLINE_PATH = "/proc/%d/cmdline";
    private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    /**
     * Each directory is checked for a file named "su" by isDeviceRooted.
     */
    private static final String[] ROOT_CHECK_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
            "/system/sbin/", "/usr/bin/", "/vendor/bin/"};

    /**
     * The sensor getters from here on only forward to the SensorDataManager singleton and return
     * whatever it currently holds.
     */
    public static String getGravity_sensor() {
        return SensorDataManager.getInstance().getGravity_sensor();
    }

    public static String getAcceleration_sensor() {
        return SensorDataManager.getInstance().getAcceleration_sensor();
    }

    public static String getGyroscope_sensor() {
        return SensorDataManager.getInstance().getGyroscope_sensor();
    }

    public static String getLight_sensor() {
        return SensorDataManager.getInstance().getLight_sensor();
    }

    public static String getMagnetic_sensor() {
        return SensorDataManager.getInstance().getMagnetic_sensor();
    }

    public static String getDistance_sensor() {
        return SensorDataManager.getInstance().getDistance_sensor();
    }

    public static String getLinear_acceleration_sensor() {
        return SensorDataManager.getInstance().getLinear_acceleration_sensor();
    }

    public static String getRotation_vector_sensor() {
        return SensorDataManager.getInstance().getRotation_vector_sensor();
    }

    public static String getTemperature_sens() {
        return SensorDataManager.getInstance().getTemperature_sens();
    }

    public static String getSensor_info(Context context) {
        if (context == null) {
            GSLogger.e(TAG, "Context is null in getSensor_info");
            return "";
        }
        return getSensorHardwareInfo(context);
    }

    /**
     * Produces one entry per sensor in the form "type;vendor|", with the type part dropped below
     * API 20. An empty sensor list yields "".
     */
    private static String getSensorHardwareInfo(Context ctx) {
        StringBuilder builder = new StringBuilder();
        SensorManager sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            GSLogger.e(TAG, "SensorManager is null");
            return "";
        }
        
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            // Sensor.getStringType exists only from API 20, so older devices get the vendor alone.
            if (Build.VERSION.SDK_INT >= 20) {
                builder.append(sensor.getStringType()).append(";");
            }
            builder.append(sensor.getVendor()).append("|");
        }
        return builder.toString();
    }

    // 应用相关信息
    public static String getAppName(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getAppName");
            return "";
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            // The label is cast straight to String.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.e(TAG, "Error getting app name", e);
            return "";
        }
    }

    public static String getBrightness(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getBrightness");
            return "0";
        }
        try {
            // SCREEN_BRIGHTNESS is normally in the 0 to 255 range. A missing setting is reported
            // as "0".
            return String.valueOf(Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            GSLogger.e(TAG, "Error getting brightness", e);
            return "0";
        }
    }

    // 电池相关
    public static String[] getBatteryCapacity(Context ctx) {
        // The slots are capacity percent, status code, charge counter, and the derived current
        // value. Any slot not filled keeps "0".
        String[] ret = new String[]{"0", "0", "0", "0"};
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getBatteryCapacity");
            return ret;
        }
        
        // Below API 21 there is no BatteryManager property API, so all four slots stay "0".
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                BatteryManager manager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
                if (manager == null) {
                    return ret;
                }
                ret[0] = String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
                ret[1] = String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS));
                ret[2] = String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
                
                int currentAverageMicros = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                int currentNowMicros = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // Integer division of the absolute average current by the instantaneous current.
                // For example, average -500000 and now 250000 gives 2. When the current-now value
                // is 0, the absolute average is used, which avoids dividing by zero.
                ret[3] = String.valueOf(currentNowMicros != 0 ? Math.abs(currentAverageMicros) / currentNowMicros : Math.abs(currentAverageMicros));
            } catch (Exception e) {
                GSLogger.e(TAG, "Error getting battery info", e);
            }
        }
        return ret;
    }

    // 图形相关
    public static String isASTCSupported(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in isASTCSupported");
            return "0";
        }

        // The lock is shared by the caller, the worker and the main-thread runnable. The
        // two-element array lets the lambdas report the GL ES version check and the ASTC extension
        // check back to the caller.
        final Object lock = new Object();
        final boolean[] support = {false, false};

        try {
            // The worker only posts a runnable to the main looper. The GL work itself runs on the
            // main thread.
            executor.execute(() -> {
                // The worker holds the lock only while it posts. The posted runnable takes the
                // lock again, at the point where it publishes its results.
                synchronized (lock) {
                    try {
                        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> {
                                try {
                                    ConfigurationInfo info = am.getDeviceConfigurationInfo();
                                    String extensions = queryGlExtensions();

                                    synchronized (lock) {
                                        // reqGlEsVersion keeps the major version in the upper 16
                                        // bits, so this comparison requires OpenGL ES 3.0 or
                                        // newer.
                                        support[0] = info.reqGlEsVersion >= 0x30000;
                                        support[1] = extensions != null && extensions
                                                .contains("GL_KHR_texture_compression_astc_ldr");
                                        // Wakes the caller that is waiting below as soon as both
                                        // flags are set.
                                        lock.notifyAll();
                                    }
                                } catch (Exception e) {
                                    GSLogger.e(TAG, "OpenGL operation failed", e);
                                    synchronized (lock) {
                                        lock.notifyAll();
                                    }
                                }
                            });
                        } else {
                            GSLogger.e(TAG, "ActivityManager is null");
                        }
                    } catch (Exception e) {
                        GSLogger.e(TAG, "Error in ASTC check thread", e);
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }
            });

            synchronized (lock) {
                // Waits at most 100 ms. After that the caller reads whatever the flags hold, and
                // any later write by the main-thread runnable no longer affects the result.
                lock.wait(100);
            }
        } catch (InterruptedException e) {
            GSLogger.e(TAG, "ASTC check interrupted", e);
            Thread.currentThread().interrupt();
        }
        GSLogger.e(TAG, "isASTCSupported：" + String.valueOf(support[0] && support[1]));
        // ASTC is reported only when both checks passed. A timeout or any exception leaves both
        // false and yields "0".
        return support[0] && support[1] ? "1" : "0";
    }

    /**
     * Builds a throwaway EGL setup: default display, an ES2-capable config, a context and a 1x1
     * pbuffer surface. It makes them current, reads the extension string, and returns null if any
     * step fails.
     */
    private static String queryGlExtensions() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL versions into version[0] and version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return null;
        }
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            // Asks for one config that can render ES2 and back a pbuffer surface. Only the first
            // match is used.
            int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                return null;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // A context and surface must both exist and be made current before glGetString can
            // return anything.
            if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return null;
            }
            // The string is read before the finally block unbinds and destroys the context.
            return GLES31.glGetString(GLES31.GL_EXTENSIONS);
        } finally {
            // Unbinds first so that the surface and context are no longer current when they are
            // destroyed. The null returns inside the try also pass through this cleanup.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
        }
    }

    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String isVPNConnected(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in isVPNConnected");
            return "0";
        }
        
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "0";
        }
        
        if (Build.VERSION.SDK_INT >= 21) {
            // Returns "1" on the first network whose capabilities include the VPN transport. No
            // networks gives "0".
            Network[] networks = manager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return "1";
                }
            }
        } else {
            // Before API 21 only the legacy NetworkInfo list exists, and a VPN counts only while
            // it is connected or connecting.
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo != null &&
                            networkInfo.getType() == ConnectivityManager.TYPE_VPN &&
                            networkInfo.isConnectedOrConnecting()) {
                        return "1";
                    }
                }
            }
        }
        return "0";
    }

    public static String isDeviceRooted() {
        for (String path : ROOT_CHECK_PATHS) {
            // Builds paths such as "/system/xbin/su". The first one that exists returns "1".
            if (new File(path + "su").exists()) {
                return "1";
            }
        }
        return "0";
    }

    public static String getCpuNumber() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }


    public static String getMaxCpuFreq() {
        try {
            // Runs cat as a child process to read the sysfs file, and reads its standard output.
            ProcessBuilder pb = new ProcessBuilder("/system/bin/cat", CPU_MAX_FREQ_PATH);
            Process process = pb.start();
            
            try (InputStream is = process.getInputStream()) {
                // 限制读取大小
                byte[] buffer = new byte[24];  // 足够存储频率值
                // A single read of at most 24 bytes. Output longer than that, or split across
                // reads, is cut short.
                int read = is.read(buffer);
                
                if (read == -1) return "0";
                
                // trim removes the trailing newline written by cat. Empty output becomes "0".
                String result = new String(buffer, 0, read).trim();
                return TextUtils.isEmpty(result) ? "0" : result;
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "Error getting CPU max freq", e);
            return "0";
        }
    }

    public static String getBuildBoard() {
        return Build.BOARD;
    }

    public static String getBuildCPU_ABI() {
        // From API 21 the first entry of SUPPORTED_ABIS is the device's preferred ABI. Older
        // devices use the single CPU_ABI field.
        return Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static String getBuildHardware() {
        return Build.HARDWARE;
    }


    public static String processDebugMessage() {
        return Debug.isDebuggerConnected() ? "1" : "0";
    }

    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDefaultBrowser(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getDefaultBrowser");
            return UNKNOWN;
        }
        String browser = UNKNOWN;
        // Resolves a bare http VIEW intent with MATCH_DEFAULT_ONLY. When no default browser is
        // set, the resolved activity may be the system chooser rather than a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            browser = resolveInfo.activityInfo.packageName;
        }
        return browser;
    }

    public static String getInputMethodList(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getInputMethodList");
            return "";
        }

        StringBuilder sb = new StringBuilder();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only enabled input methods are listed. Each package name is followed by "|", so two
            // methods give "a|b|".
            List<InputMethodInfo> inputMethodInfos = imm.getEnabledInputMethodList();
            for (InputMethodInfo info : inputMethodInfos) {
                sb.append(info.getPackageName()).append("|");
            }
        }
        return sb.toString();
    }

    // 操作系统版本
    public static String getKernelVersion() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(Runtime.getRuntime().exec("uname -r").getInputStream()))) {
            // readLine returns null when the command prints nothing, so null can be returned here.
            return reader.readLine();
        } catch (IOException e) {
            GSLogger.e(TAG, "Error getting kernel version", e);
            return "";
        }
    }


    public static String[] getOperatorMncAndMcc() {
        // Brackets are removed before the check, so a property value of only "[]" becomes
        // unknown. The value is the MCC (3 digits) then the MNC, one per SIM slot, comma-separated:
        // index 0 is the first slot's MCC, index 1 its MNC.
        String operatorNumeric = getOperatorNumeric().replace("[", "").replace("]", "").split(",")[0];
        // For example "12345,67890" keeps "12345", which splits into MCC "123" and MNC "45".
        // Values of three characters or fewer, or the default "unknown", give "unknown" in both
        // slots.
        boolean known = operatorNumeric.length() > 3 && !UNKNOWN.equals(operatorNumeric);
        return new String[]{
                known ? operatorNumeric.substring(0, 3) : UNKNOWN,
                known ? operatorNumeric.substring(3) : UNKNOWN
        };
    }

    public static String getOperatorNumeric() {
        return getProp("gsm.operator.numeric", UNKNOWN);
    }


    private static String getProp(String property, String defaultValue) {
        String ret = defaultValue;
        try {
            // SystemProperties is not public API, so get(String) is looked up by reflection.
            // Because the method is static, the Class object passed as the receiver is ignored.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(systemProperties, property);
            // An empty property value, like any reflection failure, leaves the default in place.
            if (!TextUtils.isEmpty(value)) {
                ret = value;
            }
        } catch (Throwable e) {
            GSLogger.e(TAG, "Error getting system property " + e.getMessage());
        }
        return ret;
    }

    // 定位相关
    public static String getMockLocationState(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getMockLocationState");
            return "0";
        }
        // Reads the legacy "mock_location" secure setting, with 0 when it is absent.
        return String.valueOf(Settings.Secure.getInt(ctx.getContentResolver(), "mock_location", 0));
    }

    // 获取GPU信息
    public static String getGPUInfo(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getGPUInfo");
            return "";
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the GL ES version string reported in the device configuration.
        return am == null ? "" : am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    // 权限相关
    public static String getManifestPermissions(Context context) {
        if (context == null) {
            GSLogger.e(TAG, "Context is null in getManifestPermissions");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS
            );

            // requestedPermissions is null when the manifest requests none, and the result is then
            // "".
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    sb.append(permission).append("|");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            GSLogger.e(TAG, "Error getting manifest permissions", e);
        }
        return sb.toString();
    }

    // 进程相关
    public static String getMyPid() {
        return String.valueOf(android.os.Process.myPid());
    }

    public static String getProcessName() {
        // From API 33 the platform gives the process name directly. Earlier versions read it from
        // /proc.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                String.valueOf(android.os.Process.myProcessName()) :
                getProcess();
    }


    public static String getProcess() {
        int pid = android.os.Process.myPid();
        String cmdlinePath = String.format(Locale.US, PROC_CMDLINE_PATH, pid);

        // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
        // content. trim then strips the trailing NUL characters, because they are at or below a
        // space.
        try (BufferedReader reader = new BufferedReader(new FileReader(cmdlinePath))) {
            String line = reader.readLine();
            // An empty file, or a read failure, falls back to the "app_package_name" value in
            // EnvPool, or to "unknown" if that is not set.
            return line != null ? line.trim() : EnvPool.getInstance().getStringEnv("app_package_name", UNKNOWN);
        } catch (IOException e) {
            GSLogger.e(TAG, "Error getting process name", e);
            return EnvPool.getInstance().getStringEnv("app_package_name", UNKNOWN);
        }
    }

    public static String getSimState() {
        return getProp("gsm.sim.state", UNKNOWN);
    }

    public static String getBuildRadioVersion() {
        return Build.getRadioVersion();
    }

    public static String getDisplay(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getDisplay");
            return "0";
        }
        return String.valueOf(ctx.getResources().getDisplayMetrics().density);
    }

    public static String getBuildHost() {
        return Build.HOST;
    }

    public static String getBuildID() {
        return Build.ID;
    }

    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getSystemOpenTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String isXposed() {
        // Both helpers only test whether a class of that name loads through this class's loader.
        // Either one succeeding gives "1".
        return (isXposedInstalled() || isXposedHooked()) ? "1" : "0";
    }

    private static boolean isXposedInstalled() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isXposedHooked() {
        try {
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getInstallationTimeRand(Context ctx) {
        if (ctx == null) {
            GSLogger.e(TAG, "Context is null in getInstallationTimeRand");
            return "";
        }
        // The token is stored under "installation_time_rand", so it is created once and every
        // later call returns the same value.
        SharedPreferences sp = SpUtils.getInstance().getSp(ctx, "airisdk_shared");
        String rand = sp.getString("installation_time_rand", "");

        if (TextUtils.isEmpty(rand)) {
            Random random = new Random();
            // nextInt(900000) returns 0 to 899999, so the number always has six digits, from
            // 100000 to 999999.
            int randomNumber = 100000 + random.nextInt(900000); // 6位随机数
            // The token has the form "<install time>_<six digits>".
            rand = BaseDeviceUtils.getInstallTime(ctx) + "_" + randomNumber;
            // apply writes to disk asynchronously, but the in-memory SharedPreferences copy
            // already holds the token for later calls.
            sp.edit().putString("installation_time_rand", rand).apply();
        }
        return rand;
    }


}
