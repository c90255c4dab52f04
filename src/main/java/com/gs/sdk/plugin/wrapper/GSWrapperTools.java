/*
 * Collects device, app and channel details into JSON strings, and performs device actions for the
 * host: clipboard, window brightness, safe-area insets, screenshots, saving images to the gallery,
 * opening the app settings page and exiting. Synchronous queries return fastjson text. The
 * callback codes come in success/failure pairs: 76/77 for the IP lookup, 74/75 for screenshots and
 * 78/79 for image saving. getDeviceInfo and getChannelInfo share the params field, and each
 * overwrites what the other left. UI-facing calls go through GSActivityUtils.getTopActivity() or
 * the FENLETIX context, so they need an activity to be present.
 */
package com.gs.sdk.plugin.wrapper;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ImageSaveUtil;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.SafeInsetsUtil;
import com.gs.sdk.utils.ScreenshotObserver;
import com.fenletix.core.util.env.location.LocationUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.fenletix.core.util.env.utils.callback.RefreshCallback;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Device, channel and utility calls. Asynchronous results are reported through FENLETIX listener
 * callbacks under fixed codes rather than returned.
 */
public class GSWrapperTools {
    /**
     * Holds the last map built by getDeviceInfo or getChannelInfo; getDeviceInfo stores the
     * caller's own map here and writes into it, so the caller's map gains the added keys too.
     */
    private Map<String, String> params;

    /*** 截屏观察者 */
    private ScreenshotObserver screenshotObserver;


    /**
     * Pretty-prints a JSON object with a four-space indent for logging; text that does not parse
     * as a JSON object is returned exactly as given.
     */
    private String printLog(String data) {
        try {
            JSONObject jsonOb = new JSONObject(data);
            String jsonStr = jsonOb.toString(4);
            data = jsonStr;
        } catch (Exception e) {

        }
        return data;
    }


    /**
     * Adds the device, app and user fields to the given map and returns the whole map as JSON,
     * including any keys the caller put in beforehand; missing environment values default to "".
     */
    public String getDeviceInfo(Map<String, String> params) {
        this.params = params;
        // Environment flags arrive as "1" or "0", with "0" as the default, so a missing flag is
        // reported as "false".
        if (EnvUtils.getInstance().getStringFromEnv("is_emulator", "0").equals("1")) {
            this.params.put("isEmulator", "true");
        } else {
            this.params.put("isEmulator", "false");
        }
        if (EnvUtils.getInstance().getStringFromEnv("is_tablet", "0").equals("1")) {
            this.params.put("isTablet", "true");
        } else {
            this.params.put("isTablet", "false");
        }
        if (EnvUtils.getInstance().getStringFromEnv("root", "0").equals("1")) {
            this.params.put("isDeviceRooted", "true");
        } else {
            this.params.put("isDeviceRooted", "false");
        }
        this.params.put("coneid", EnvUtils.getInstance().getStringFromEnv("coneid", ""));
        this.params.put("soneid", EnvUtils.getInstance().getStringFromEnv("soneid", ""));
        this.params.put("androidId", EnvUtils.getInstance().getStringFromEnv("android_id", ""));
        this.params.put("sdkVersionName", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        this.params.put("sdkVersionCode", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        this.params.put("manufacturer", EnvUtils.getInstance().getStringFromEnv("factory", ""));
        this.params.put("appPackageName", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        this.params.put("appName", EnvUtils.getInstance().getStringFromEnv("app_name", ""));
        this.params.put("appVersionName", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        this.params.put("appVersionCode", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        this.params.put("platform_uid", FENLETIX.getInstance().getUtResult().getSdkUserID());
        this.params.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
        this.params.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));
        this.params.put("user_id", FENLETIX.getInstance().getUtResult().getUserId());
        this.params.put("device_id", EnvUtils.getInstance().getStringFromEnv("device_id", ""));
        this.params.put("android_id", EnvUtils.getInstance().getStringFromEnv("android_id", ""));
        this.params.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
        this.params.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        this.params.put("deviceModel", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        this.params.put("isConnectVPN", EnvUtils.getInstance().getStringFromEnv("vpn", ""));
        this.params.put("user_type", "FENLETIX");
        this.params.put("net_type", EnvUtils.getInstance().getStringFromEnv("net_type", ""));
        this.params.put("battery_capacity", EnvUtils.getInstance().getStringFromEnv("battery_capacity", ""));
        // Wi-Fi or mobile signal strength on a 0 to 100 scale from getWifiPower, stored as text.
        this.params.put("net_intensity", String.valueOf(getWifiPower(FENLETIX.getInstance().getContext())));

        LogUtils.d("设备信息结果：【" + printLog(JSON.toJSONString(params)) + "】");

        // The refresh is started only after the map is built, and its callback only logs, so the
        // returned JSON holds the values cached before this refresh.
        EnvUtils.getInstance().refreshEnvInfo(FENLETIX.getInstance().getContext(), new RefreshCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("设备信息刷新成功");
            }
        });
        return JSON.toJSONString(params);
    }

    /**
     * Replaces the shared params map with a fresh one, so the map from an earlier getDeviceInfo
     * call is no longer held here.
     */
    public String getChannelInfo() {
        params = new HashMap<>();

        params.put("appId", FENLETIX.getInstance().getAppID());
        params.put("appKey", FENLETIX.getInstance().getAppKey());
        params.put("channelId", FENLETIX.getInstance().getCurrChannel());
        params.put("subChannel", FENLETIX.getInstance().getAdChannel());
        params.put("humeChannel", FENLETIX.getInstance().getHumeChannel());
        params.put("channel", FENLETIX.getInstance().getChannelName());
        params.put("channelVersion", FENLETIX.getInstance().getChannelVersion());

        return JSON.toJSONString(params);
    }


    /**
     * Returns 100 when the environment reports "4G"; otherwise it converts the current Wi-Fi RSSI
     * to a 0 to 100 level. Any other net_type value, including an empty one, takes the Wi-Fi path.
     */
    private int getWifiPower(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfos = wm.getConnectionInfo();
        int signalLevel = wiFiInfos.getRssi();

        String netType = EnvUtils.getInstance().getStringFromEnv("net_type", "");
        if (netType.equals("4G")) {
            return 100;//移动网络认为信号强度为100
        }
        //wifi接入情况
        int levelNums = 101;//100个level
        // On API 14 and later the platform's calculateSignalLevel is used. Older versions map RSSI
        // linearly between -100 dBm (0) and -55 dBm (100): -70 gives (-70 + 100) × 100 / 45 =
        // 66.67, truncated to 66.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            signalLevel = wiFiInfos.getRssi();
            // 提高兼容性
            return WifiManager.calculateSignalLevel(signalLevel, levelNums);
        } else {
            //解决无信号时的level 返回 -1
            if (signalLevel <= -100) {
                return 0;
            }
            if (signalLevel >= -55) {
                return 100;
            }
            // 通过dbm与百分比转换公式转换成百分比
            return (int) ((float) (signalLevel - -100) * 100 / (float) (-55 - -100));
        }
    }

    /**
     * 获取设备的安全区域 单位px
     *
     * @return
     */
    public String getSafeInset() {
        // Insets are measured on the current top activity, so the result depends on which activity
        // is in front.
        Rect rects = SafeInsetsUtil.getSafeInsets(GSActivityUtils.getTopActivity());
        com.alibaba.fastjson.JSONObject msg = new com.alibaba.fastjson.JSONObject();
        msg.put("left", rects.left);
        msg.put("right", rects.right);
        msg.put("top", rects.top);
        msg.put("bottom", rects.bottom);
        return msg.toJSONString();
    }


    /**
     * 获取系统语言
     *
     * @return
     */
    public String getSystemLang() {
        return EnvUtils.getInstance().getStringFromEnv("language", "");
    }


    /**
     * 获取公网IP
     */
    public void getClientIPInfo() {
        // A reply that parses as a JSON object is passed on under code 76. A reply that fails to
        // parse is sent raw under code 77, and a lookup failure sends its message under 77 as
        // well.
        LocationUtils.getInstance().getClientIPInfo(new LocationCallback() {
            @Override
            public void onSuccess(String ipInfo) {
                try {
                    FENLETIX.getInstance().onSuccessListenerResult(76, "method_tools", JSON.parseObject(ipInfo));
                } catch (Throwable e) {
                    FENLETIX.getInstance().onFailListenerResult(77, "method_tools", ipInfo);
                }
            }

            @Override
            public void onFailed(String msg) {
                FENLETIX.getInstance().onFailListenerResult(77, "method_tools", msg);
            }
        });
    }

    /**
     * 复制文本到剪切板
     *
     * @param params
     */
    public void copyToClipboard(HashMap<String, String> params) {
        // Only the "value" entry is copied, under the label "ClipboardManager"; if the clipboard
        // service is unavailable, the copy is skipped without any report.
        ClipboardManager cmb = (ClipboardManager) FENLETIX.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("ClipboardManager", params.get("value"));

        if (cmb != null) {
            cmb.setPrimaryClip(clip);
        }
    }

    /**
     * 设置屏幕亮度 范围从 0 到 1 的浮点数
     *
     * @param params
     */
    public void setScreenLight(HashMap<String, String> params) {
        // Without a "value" key nothing happens. The value is clamped to 0 to 1, so "1.5" becomes
        // 1 and "-0.2" becomes 0; a non-numeric value throws NumberFormatException, which the
        // outer catch only logs.
        if (!params.containsKey("value")) {
            return;
        }
        try {
            float brightness = Float.parseFloat(Objects.requireNonNull(params.get("value")));
            LogUtils.d("设置屏幕亮度：" + brightness);
            if (brightness < 0) {
                brightness = 0;
            } else if (brightness > 1) {
                brightness = 1;
            }
            LogUtils.d("设置屏幕亮度,最终亮度：" + brightness);
            // 获取当前 Activity 的窗口
            Window window = GSActivityUtils.getTopActivity().getWindow();
            // 获取当前的布局参数
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 设置屏幕亮度
            layoutParams.screenBrightness = brightness;
            // 应用新的布局参数
            window.setAttributes(layoutParams);
            // 如果需要修改系统亮度（需要适配低版本）
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below Android 6.0 the system-wide setting is also written, scaled to 0 to 255,
                // so 0.5 becomes (int) 127.5 = 127. A missing WRITE_SETTINGS permission surfaces
                // as SecurityException and is only logged.
                try {
                    Settings.System.putInt(GSActivityUtils.getTopActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
                } catch (SecurityException e) {
                    LogUtils.d("设置屏幕亮度失败：" + e.getMessage());
                }
            }
        } catch (Throwable e) {
            LogUtils.d("设置屏幕亮度失败：" + e.getMessage());
        }

    }

    /**
     * 判断设备是否为模拟器
     *
     * @return
     */
    public boolean isDeviceEmulate() {
        // Reads the same cached flag that getDeviceInfo reports as isEmulator.
        return EnvUtils.getInstance().getStringFromEnv("is_emulator", "0").equals("1");
    }

    /**
     * 保存图片到相册
     *
     * @param params 参数
     */
    public void savePicToAlbum(HashMap<String, String> params) {
        // An empty or missing path returns without any listener callback.
        String imagePath = params.get("imagePath");
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File file = new File(imagePath);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // that result is passed on to the save methods as is.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Android 10 and later insert through MediaStore with no permission check. Versions 6.0 to
        // 9 need WRITE_EXTERNAL_STORAGE already granted; otherwise they report code 79 without
        // requesting it. Older versions write the file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToGallery(bitmap);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FENLETIX.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveImageLegacy(bitmap);
            } else {
                FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "权限还没有申请");
            }
        } else {
            saveImageLegacy(bitmap);

        }
    }


    /**
     * 监听截屏  监听内容提供者中的多媒体数据库
     */
    public void registerScreenShot() {
        /*** 创建Handler */
        Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. Any observer from an earlier call is
        // unregistered before a new one replaces it in the field.
        if (screenshotObserver != null) {
            GSActivityUtils.getTopActivity().getContentResolver().unregisterContentObserver(screenshotObserver);
        }
        /*** 创建ContentObserver */
        screenshotObserver = new ScreenshotObserver(handler,GSActivityUtils.getTopActivity());
        // 注册内容观察者
        GSActivityUtils.getTopActivity()
                .getContentResolver()
                .registerContentObserver(
                        // 指定要观察的内容URI
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        // 指定是否观察后代，true表示观察
                        true,
                        // 指定观察者
                        screenshotObserver
                );
    }

    /**
     * 主动截屏
     */
    public void screenShots() {
        //获取当前Activity的decorview，状态栏，通知栏，标题栏，内容显示栏都包括在内
        View view = FENLETIX.getInstance().getContext().getWindow().getDecorView();
        //设置允许当前的view缓存
        view.setDrawingCacheEnabled(true);
        //获取缓存的bitmap图像，不设置该选项无法得到图片
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        //使用完成后关闭缓存，否则影响程序的正常绘图等事件
        view.setDrawingCacheEnabled(false);
        // The bitmap comes from the decor view's drawing cache and is saved as JPEG at quality 80.
        // Success reports code 74 with {"imagePath": path}; a null URI or an error while resolving
        // the path reports code 75 with an empty message.
        Uri imageUri = ImageSaveUtil.saveAlbum(GSActivityUtils.getTopActivity(), bitmap, Bitmap.CompressFormat.JPEG, 80, true);
        if (imageUri != null) {
            try {
                JSONObject msg = new JSONObject();
                String filePath = ImageSaveUtil.getRealFilePath(GSActivityUtils.getTopActivity(), imageUri);
                msg.put("imagePath", filePath);
                FENLETIX.getInstance().onSuccessListenerResult(74, "method_screenshot", msg.toString());
            } catch (Throwable e) {
                FENLETIX.getInstance().onFailListenerResult(75, "method_screenshot", "");
            }
        } else {
            FENLETIX.getInstance().onFailListenerResult(75, "method_screenshot", "");
        }
    }

    /**
     * All activities are finished first, then System.exit(0) ends the process, so no code after
     * this call runs.
     */
    public void exitApp() {
        //关闭当前全部Activity,并杀进程
        GSActivityUtils.finishAllActivities(true);
        System.exit(0);
    }

    /**
     * 打开系统权限设置界面
     */
    public void openSystemSetting() {
        // Opens the app-details settings page for this package; FLAG_ACTIVITY_NEW_TASK is added
        // because Android requires it when the start comes from a non-activity context.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + FENLETIX.getInstance().getContext().getPackageName()));
        FENLETIX.getInstance().getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /* ====================  保存图片 ============================================================================*/


    private void saveImageToGallery(Bitmap bitmap) {
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond produce the same display name.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // On Android 10 and later the entry goes under Pictures and is marked pending, which hides
        // it from other apps until IS_PENDING is cleared after the bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver resolver = FENLETIX.getInstance().getContext().getContentResolver();
        Uri uri = null;
        OutputStream outputStream = null;

        try {
            // 1. 插入图片信息
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // 2. 写入图片文件
            if (uri != null) {
                outputStream = resolver.openOutputStream(uri);
                if (outputStream != null) {
                    // Written at full JPEG quality 100, while the screenshot path uses 80.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }

                // Android 10+ 需要更新IS_PENDING状态
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                    // Clearing IS_PENDING publishes the image. The same ContentValues object is
                    // reused, so it is emptied first and the update touches only that column.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                }
                // The success message here is "保存成功", while saveImageLegacy sends an empty message
                // under the same code 78.
                FENLETIX.getInstance().onSuccessListenerResult(78, "method_tools", "保存成功");
            } else {
                FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
            }

        } catch (Throwable e) {
            // A failure during insert, write or update is logged and reported as code 79; the
            // finally block closes the stream in every case.
            LogUtils.d("保存失败," + FENLETIX.getInstance().printErrorInfo(e));
            FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
        } finally {
            // 3. 关闭输出流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.d("保存失败," + FENLETIX.getInstance().printErrorInfo(e));
                }
            }
        }
    }

    private void saveImageLegacy(Bitmap bitmap) {
        // Writes straight into the shared public Pictures directory, which on Android 6.0 to 9
        // relies on the permission that savePicToAlbum checks.
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(picturesDir, fileName);

        FileOutputStream fileOutputStream = null;
        try {
            // 写入文件
            fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();

            // 通知系统图库更新
            MediaScannerConnection.scanFile(FENLETIX.getInstance().getContext(), new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

            // The media scan is requested before success is reported so that the gallery can index
            // the file; it runs asynchronously, with no completion callback.
            FENLETIX.getInstance().onSuccessListenerResult(78, "method_tools", "");
        } catch (Throwable e) {
            LogUtils.d("保存失败," + FENLETIX.getInstance().printErrorInfo(e));
            FENLETIX.getInstance().onFailListenerResult(79, "method_tools", "保存失败");
        } finally {
            // 关闭文件流
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                    LogUtils.d("保存失败," + FENLETIX.getInstance().printErrorInfo(e));
                }
            }
        }
    }

}
