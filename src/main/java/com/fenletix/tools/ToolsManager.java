/*
 * Collects hardware and software facts about the device into two flat string maps and returns each
 * as a JSON object, either directly or through a background worker that reports to the FENLETIX
 * listener. Each field is read through a small reader callback wrapped by value, contextValue or
 * arrayValue, which turn a thrown error into an empty or "0" fallback, so one failing probe does
 * not stop the rest. Each collected value then passes through env, where a non-empty EnvUtils
 * entry under the given key replaces it. put turns null into an empty string, so the JSON holds
 * only strings.
 */
package com.fenletix.tools;

import android.content.Context;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.fenletix.core.util.env.utils.BaseDeviceUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.SysDeviceUtils;
import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToolsManager {
    /**
     * Shared empty value used as the default for missing, null or failed fields.
     */
    private static final String EMPTY = "";

    /**
     * Result codes handed to the FENLETIX listeners, one success and one failure code for each
     * kind of device info.
     */
    public static final int HARDWARE_DEVICE_INFO_SUCCESS = 30001;
    public static final int SOFTWARE_DEVICE_INFO_SUCCESS = 30002;
    public static final int HARDWARE_DEVICE_INFO_FAILED = 32001;
    public static final int SOFTWARE_DEVICE_INFO_FAILED = 32002;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final ToolsManager INSTANCE = new ToolsManager();

    /**
     * One worker thread shared by both async requests; a second request waits until the first has
     * finished.
     */
    private final ExecutorService deviceInfoExecutor = Executors.newSingleThreadExecutor();

    private ToolsManager() {
    }

    public static ToolsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the hardware map in insertion order, since LinkedHashMap keeps the order of the put
     * calls and the JSON keys come out in that same order.
     */
    public String getHardwareDeviceInfo() {
        // May be null; each contextValue call below then returns its fallback without calling its
        // reader.
        final Context context = getContext();
        final Map<String, String> data = new LinkedHashMap<String, String>();

        // The fallback passed to env is computed before env runs, so every reader here is called
        // even when an EnvUtils value later overrides its result.
        put(data, "device_id", env("device_id", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getDeviceId(context);
            }
        })));
        put(data, "device_model", env("device_model", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getDeviceModel();
            }
        })));
        // Constant unless EnvUtils holds a non-empty os_type.
        put(data, "os_type", env("os_type", "android"));
        put(data, "pixel_metric", env("pixel_metric", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getDisplay(context);
            }
        })));
        // No probe is made for the network type; the field is empty unless EnvUtils supplies one.
        put(data, "net_type", env("net_type", EMPTY));
        put(data, "os_version", env("os_version", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getDeviceVersionRelease();
            }
        })));
        // The map key is brand but the override is looked up under build_brand, so the two names
        // must not be confused when adding overrides.
        put(data, "brand", env("build_brand", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getDeviceBrand();
            }
        })));
        put(data, "memory_total", env("memory_total", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getTotalMemory(context);
            }
        })));
        put(data, "memory_free", env("memory_free", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getAvailMemory(context);
            }
        })));

        // If getSDCardMemory throws, arrayValue gives an empty array and both storage fields below
        // become empty through safeArray's bounds check.
        String[] sdCardMemory = arrayValue(new ArrayReader() {
            @Override
            public String[] read() {
                return BaseDeviceUtils.getSDCardMemory();
            }
        });
        // Index 0 of the storage array is taken as the total and index 1 as the free amount.
        put(data, "mobile_storage_total", env("mobile_storage_total", safeArray(sdCardMemory, 0)));
        put(data, "mobile_storage_free", env("mobile_storage_free", safeArray(sdCardMemory, 1)));

        // Read once and reused for three fields; index 0 feeds battery_capacity, index 2
        // battery_info and index 1 battery_state.
        String[] batteryCapacity = batteryInfo(context);
        put(data, "battery_capacity", env("battery_capacity", safeArray(batteryCapacity, 0)));
        put(data, "acceleration_sensor", env("acceleration_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getAcceleration_sensor();
            }
        })));
        put(data, "battery_info", env("battery_info", safeArray(batteryCapacity, 2)));
        put(data, "battery_state", env("battery_state", safeArray(batteryCapacity, 1)));
        // Uses "0" as fallback, so a null context or a thrown error gives "0", while a null return
        // from the reader gives "" through safe.
        put(data, "bright_ness", env("bright_ness", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getBrightness(context);
            }
        }, "0")));
        put(data, "cpu_count", env("cpu_count", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getCpuNumber();
            }
        })));
        put(data, "cpu_freq", env("cpu_freq", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getMaxCpuFreq();
            }
        })));
        put(data, "cpu_model", env("cpu_model", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildBoard();
            }
        })));
        put(data, "cpu_type", env("cpu_type", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildCPU_ABI();
            }
        })));
        put(data, "cpu_vendor", env("cpu_vendor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildHardware();
            }
        })));
        put(data, "dev_name", env("dev_name", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildDevice();
            }
        })));
        put(data, "distance_sensor", env("distance_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getDistance_sensor();
            }
        })));
        put(data, "factory", env("factory", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildManufacturer();
            }
        })));
        // Always empty and not overridable, since it skips env.
        put(data, "gps_sensor", EMPTY);
        // gpu_name and gpu_type both use the opengl_version override key and the same GPU reader,
        // so they always hold the same value.
        put(data, "gpu_name", env("opengl_version", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getGPUInfo(context);
            }
        })));
        put(data, "gpu_type", env("opengl_version", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getGPUInfo(context);
            }
        })));
        put(data, "gravity_sensor", env("gravity_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getGravity_sensor();
            }
        })));
        put(data, "gyroscope_sensor", env("gyroscope_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getGyroscope_sensor();
            }
        })));
        put(data, "kern_version", env("kern_version", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getKernelVersion();
            }
        })));
        put(data, "light_sensor", env("light_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getLight_sensor();
            }
        })));
        put(data, "linear_acceleration_sensor", env("linear_acceleration_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getLinear_acceleration_sensor();
            }
        })));
        put(data, "magnetic_sensor", env("magnetic_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getMagnetic_sensor();
            }
        })));
        put(data, "prop_sim_state", env("prop_sim_state", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getSimState();
            }
        })));
        put(data, "radio_version", env("radio_version", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildRadioVersion();
            }
        })));
        put(data, "rotation_vector_sensor", env("rotation_vector_sensor", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getRotation_vector_sensor();
            }
        })));
        // Reads SysDeviceUtils.getDisplay, while pixel_metric reads BaseDeviceUtils.getDisplay.
        put(data, "scale", env("scale", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getDisplay(context);
            }
        }, "0")));
        put(data, "sensor_info", env("sensor_info", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getSensor_info(context);
            }
        })));
        // The map key is emulator_info but the override key is is_emulator, the same key the
        // software map uses for its is_emulator field.
        put(data, "emulator_info", env("is_emulator", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.isEmulator(context);
            }
        }, "0")));
        put(data, "system_name", env("system_name", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getBuildHost();
            }
        })));
        put(data, "system_version", env("system_version", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getIncrementalVersion();
            }
        })));
        put(data, "temperature_sens", env("temperature_sens", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getTemperature_sens();
            }
        })));
        put(data, "use_times", env("use_times", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.getSystemOpenTime();
            }
        })));
        // Fixed "0" that no EnvUtils entry can change.
        put(data, "exist_jailbreak_files", "0");
        // All values are non-null strings at this point, so the JSON contains no null fields.
        return JSON.toJSONString(data);
    }

    /**
     * Returns at once and reports through the FENLETIX listener using the hardware codes.
     */
    public void getHardwareDeviceInfoAsync() {
        getDeviceInfoAsync("getHardwareDeviceInfoAsync", HARDWARE_DEVICE_INFO_SUCCESS, HARDWARE_DEVICE_INFO_FAILED, new DeviceInfoProvider() {
            @Override
            public String get() {
                return getHardwareDeviceInfo();
            }
        });
    }

    /**
     * Builds the software map the same way as the hardware one: readers wrapped in fallbacks, env
     * overrides, LinkedHashMap order kept in the JSON.
     */
    public String getSoftwareDeviceInfo() {
        final Context context = getContext();
        final Map<String, String> data = new LinkedHashMap<String, String>();
        // Read before any put so the mcc and mnc fields can index into it later; index 0 is used
        // as mcc and index 1 as mnc.
        final String[] operatorInfo = arrayValue(new ArrayReader() {
            @Override
            public String[] read() {
                return SysDeviceUtils.getOperatorMncAndMcc();
            }
        });

        put(data, "app_id", env("app_id", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getAppId();
            }
        })));
        put(data, "channel", env("channel", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getChannelId();
            }
        })));
        // Like the other env calls with EMPTY, this field only carries a value when EnvUtils holds
        // one.
        put(data, "cpsid", env("cpsid", EMPTY));
        put(data, "app_version", env("app_version", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getAppVersionName(context);
            }
        })));
        put(data, "app_version_code", env("app_version_code", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getAppVersionCode(context);
            }
        })));
        put(data, "carrier", env("carrier", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getOperatorAlpha();
            }
        })));
        put(data, "sdk_version", env("sdk_version", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getSDKVersion();
            }
        })));
        put(data, "app_package_name", env("app_package_name", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getPackageName(context);
            }
        })));
        put(data, "advertis", env("advertis", EMPTY));
        put(data, "android_id", env("android_id", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getAndroidId(context);
            }
        })));
        put(data, "oaid", env("oaid", EMPTY));
        // These fixed fields bypass env, so no EnvUtils entry changes them.
        put(data, "idfv", EMPTY);
        put(data, "caid_new", EMPTY);
        put(data, "caid_new_version", EMPTY);
        put(data, "caid_old", EMPTY);
        put(data, "caid_old_version", EMPTY);
        put(data, "is_jail_broken", "0");
        put(data, "kern_boot_time", env("kern_boot_time", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getBootTime();
            }
        })));
        put(data, "kern_update_time", env("kern_update_time", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getBuildTime();
            }
        })));
        put(data, "installation_time", env("installation_time", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getInstallTime(context);
            }
        })));
        put(data, "token", EMPTY);
        put(data, "login_from", EMPTY);
        put(data, "is_emulator", env("is_emulator", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.isEmulator(context);
            }
        }, "0")));
        put(data, "language", env("language", value(new ValueReader() {
            @Override
            public String read() {
                return BaseDeviceUtils.getLanguage();
            }
        })));
        put(data, "timezone", env("timezone", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getCurrentTimezone(context);
            }
        })));
        // Stored under sys_country but overridden through the key country.
        put(data, "sys_country", env("country", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return BaseDeviceUtils.getSysCountry(context);
            }
        })));
        put(data, "benchmarkLevel", EMPTY);
        put(data, "channel_version", EMPTY);
        put(data, "union_id", EMPTY);
        put(data, "open_id", EMPTY);
        put(data, "h5_param", EMPTY);
        // The map keys keep an underscore while their override keys do not: c_oneid reads coneid
        // and s_oneid reads soneid.
        put(data, "c_oneid", env("coneid", EMPTY));
        put(data, "s_oneid", env("soneid", EMPTY));
        put(data, "app_name", env("app_name", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getAppName(context);
            }
        })));
        put(data, "astc_support", env("astc_support", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.isASTCSupported(context);
            }
        }, "0")));
        put(data, "debugger_running", env("debugger_running", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.processDebugMessage();
            }
        })));
        put(data, "ie", env("ie", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getDefaultBrowser(context);
            }
        })));
        put(data, "input_list", env("input_list", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getInputMethodList(context);
            }
        })));
        // With an empty or short operator array, safeArray returns "" for the missing index.
        put(data, "mcc", env("mcc", safeArray(operatorInfo, 0)));
        put(data, "mnc", env("mnc", safeArray(operatorInfo, 1)));
        put(data, "mock_position", env("mock_position", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getMockLocationState(context);
            }
        }, "0")));
        put(data, "opengl_version", env("opengl_version", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getGPUInfo(context);
            }
        })));
        put(data, "permission", env("permission", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.getManifestPermissions(context);
            }
        })));
        put(data, "vpn", env("vpn", contextValue(context, new ContextReader() {
            @Override
            public String read(Context context) {
                return SysDeviceUtils.isVPNConnected(context);
            }
        }, "0")));
        put(data, "xposed", env("xposed", value(new ValueReader() {
            @Override
            public String read() {
                return SysDeviceUtils.isXposed();
            }
        })));
        // Fixed "0", not overridable through env.
        put(data, "att_open", "0");
        put(data, "odid", EMPTY);
        return JSON.toJSONString(data);
    }

    /**
     * Returns at once and reports through the FENLETIX listener using the software codes.
     */
    public void getSoftwareDeviceInfoAsync() {
        getDeviceInfoAsync("getSoftwareDeviceInfoAsync", SOFTWARE_DEVICE_INFO_SUCCESS, SOFTWARE_DEVICE_INFO_FAILED, new DeviceInfoProvider() {
            @Override
            public String get() {
                return getSoftwareDeviceInfo();
            }
        });
    }

    /**
     * Runs the provider on the single worker thread, so requests run one at a time in submission
     * order. Results reach FENLETIX listeners on that worker thread, not on the caller's thread.
     */
    private void getDeviceInfoAsync(final String methodName,
                                    final int successCode,
                                    final int failCode,
                                    final DeviceInfoProvider provider) {
        deviceInfoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // provider.get() runs fully on the worker thread before the listener is
                    // called, so the listener gets the finished JSON string.
                    FENLETIX.getInstance().onSuccessListenerResult(successCode, methodName, provider.get());
                } catch (Throwable throwable) {
                    // Catching Throwable also routes errors, not just exceptions, to the failure
                    // listener; the message passed on can be null.
                    FENLETIX.getInstance().onFailListenerResult(failCode, methodName, throwable.getMessage());
                }
            }
        });
    }

    /**
     * Prefers the application context from FENLETIX, falling back to the top activity when
     * FENLETIX gives null or throws; the result can still be null.
     */
    private Context getContext() {
        try {
            Context context = FENLETIX.getInstance().getContext();
            if (context != null) {
                // Application context is used when available so the probes do not hold on to a
                // short-lived activity.
                return context.getApplicationContext() == null ? context : context.getApplicationContext();
            }
        } catch (Throwable ignore) {
            // Fall back to the current foreground activity.
        }
        return GSActivityUtils.getTopActivity();
    }

    /**
     * The EnvUtils value wins whenever it is non-empty; for example a stored "xiaomi" under
     * build_brand replaces whatever getDeviceBrand returned, while a stored "" keeps the collected
     * value.
     */
    private String env(String key, String fallback) {
        try {
            String value = EnvUtils.getInstance().getStringFromEnv(key, EMPTY);
            return TextUtils.isEmpty(value) ? safe(fallback) : value;
        } catch (Throwable ignore) {
            // A failure in EnvUtils itself is treated like a missing override.
            return safe(fallback);
        }
    }

    /**
     * Null becomes "", so a null value never lands in the map.
     */
    private void put(Map<String, String> data, String key, String value) {
        data.put(key, safe(value));
    }

    private String[] batteryInfo(Context context) {
        if (context == null) {
            // Four "0" entries keep indexes 0 to 2 readable by safeArray when there is no context.
            return new String[]{"0", "0", "0", "0"};
        }
        try {
            // Returned as is; a null or short array is handled later by safeArray.
            return SysDeviceUtils.getBatteryCapacity(context);
        } catch (Throwable ignore) {
            return new String[]{"0", "0", "0", "0"};
        }
    }

    /**
     * Uses EMPTY as the fallback for a null context or a thrown read.
     */
    private String contextValue(Context context, ContextReader reader) {
        return contextValue(context, reader, EMPTY);
    }

    private String contextValue(Context context, ContextReader reader, String fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            // A null result becomes "" here, not the fallback; only a null context or an exception
            // yields the fallback.
            return safe(reader.read(context));
        } catch (Throwable ignore) {
            return fallback;
        }
    }

    /**
     * Guards against null arrays and out-of-range indexes; for example values of length 1 with
     * index 1 gives "", and a null element also gives "".
     */
    private String safeArray(String[] values, int index) {
        if (values == null || index < 0 || index >= values.length) {
            return EMPTY;
        }
        return safe(values[index]);
    }

    /**
     * Any Throwable from the reader gives "", so a failing probe leaves an empty field instead of
     * aborting the whole map.
     */
    private String value(ValueReader reader) {
        try {
            return safe(reader.read());
        } catch (Throwable ignore) {
            return EMPTY;
        }
    }

    /**
     * On failure returns an empty array rather than null; a null result from the reader itself is
     * passed through unchanged.
     */
    private String[] arrayValue(ArrayReader reader) {
        try {
            return reader.read();
        } catch (Throwable ignore) {
            return new String[0];
        }
    }

    private String safe(String value) {
        return value == null ? EMPTY : value;
    }

    /**
     * Reader for probes that need a Context, used only through contextValue so a null context
     * skips the call.
     */
    private interface ContextReader {
        String read(Context context);
    }

    private interface ValueReader {
        String read();
    }

    private interface ArrayReader {
        String[] read();
    }

    /**
     * Supplies the JSON string that getDeviceInfoAsync passes to the success listener.
     */
    private interface DeviceInfoProvider {
        String get();
    }
}
