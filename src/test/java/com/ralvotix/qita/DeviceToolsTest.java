/*
 * Drives the host app under Robolectric through the tool wrapper's calls and the game's AppTools
 * helpers, and checks each answer against the shadowed Android state. Every test begins with
 * start, which launches the host, clears the helpers' cached activity, initialises the SDK and
 * accepts the agreement if its button is still shown. Tests run in name order (a to e), so only
 * the first one finds that button. Answers that come back as callbacks are read after Host.idle
 * through result and data, which demand exactly one callback with code 0.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.zgame.AppTools;
import com.fenletix.core.oaid.common.OaidImpl;
import com.ralvotix.qita.backend.Backend;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The tool wrapper's jobs, the game's AppTools, the notch and safe-inset rules. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceToolsTest {

    /**
     * Runs once for the whole class, so the backend and the operator property are in place before
     * the first start.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        // a phone with a SIM in each slot; the SDK reads it at its first start
        ShadowSystemProperties.override("gsm.operator.numeric", "46000,46001");
    }

    /**
     * Returns a freshly launched activity with the SDK initialised; Host.init must follow the
     * launch.
     */
    private static Activity start() throws Exception {
        Activity activity = Host.launch();
        // a new process: the game's helpers find the new Unity activity
        java.lang.reflect.Field cached = AppTools.class.getDeclaredField("_unityActivity");
        cached.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes AppTools pick up
        // this test's activity rather than the one from the previous test.
        cached.set(null, null);
        Host.init();
        try {
            // The catch below treats an IllegalStateException from Play.find as the button being
            // gone; the one-second idle lets the init that follows acceptance finish.
            Play.find(activity, "btn_accept").performClick();
            Host.idle(1000);
        } catch (IllegalStateException agreedBefore) {
            // the agreement was accepted in an earlier test of this class
        }
        return activity;
    }

    /**
     * Fails unless exactly one callback was recorded for the pair and its code is 0; the messages
     * carry the raw callback text. Returns the data field as it is: a string for savePicToAlbum, a
     * JSON object for screenShots.
     */
    private static Object result(String wrapper, String method) {
        List<String> got = Host.callbacks(wrapper, method);
        assertEquals(wrapper + " " + method + " " + got, 1, got.size());
        JSONObject result = JSON.parseObject(got.get(0));
        assertEquals(got.get(0), 0, (int) result.getInteger("code"));
        return result.get("data");
    }

    /**
     * Only for answers whose data is an object; a string data value makes this cast throw
     * ClassCastException.
     */
    private static JSONObject data(String wrapper, String method) {
        return (JSONObject) result(wrapper, method);
    }

    /**
     * Checks synchronous tool calls, which return a JSON string or a plain value, then
     * asynchronous ones, which answer by callback, and finally the OAID support check.
     */
    @Test
    public void c_deviceChannelAndIpInfoAnswer() throws Exception {
        Activity activity = start();
        JSONObject device = JSON.parseObject((String) Host.call("tool", "getDeviceInfo", "{}"));
        assertEquals("com.ralvotix.qita", device.getString("appPackageName"));
        assertTrue(device.getString("device_id").startsWith("U-"));
        assertEquals("10500081", JSON.parseObject((String) Host.call("tool", "getChannelInfo", "{}")).getString("appId"));
        assertEquals("en", Host.call("tool", "getSystemLang", "{}"));
        assertEquals(false, Host.call("tool", "isDeviceEmulate", "{}"));
        // The return value is ignored because the answer arrives as a callback, which is read only
        // after the idle.
        Host.call("tool", "getClientIPInfo", "{}");
        Host.idle(500);
        assertEquals("127.0.0.1", data("tool", "getClientIPInfo").getString("ip"));
        assertEquals("robolectric", JSON.parseObject((String) Host.call("tool", "getHardwareDeviceInfo", "{}")).getString("device_model"));
        JSONObject software = JSON.parseObject((String) Host.call("tool", "getSoftwareDeviceInfo", "{}"));
        assertEquals("10500081", software.getString("app_id"));
        // The mcc and mnc come from the first entry of the property set in backend(): "46000"
        // gives "460" and "00".
        assertEquals("460/00", software.getString("mcc") + "/" + software.getString("mnc"));
        // Both asynchronous calls are issued before one shared idle; data then checks each
        // callback list on its own.
        Host.call("tool", "getHardwareDeviceInfoAsync", "{}");
        Host.call("tool", "getSoftwareDeviceInfoAsync", "{}");
        Host.idle(500);
        assertEquals("robolectric", data("tool", "getHardwareDeviceInfoAsync").getString("device_model"));
        assertEquals("com.ralvotix.qita", data("tool", "getSoftwareDeviceInfoAsync").getString("app_package_name"));

        // a ZTE phone on Android 10 serves its OAID through the installed MSA app
        ShadowBuild.setManufacturer("ZTE");
        // SDK_INT is static final, so it is changed through reflection and restored in finally;
        // this keeps the other tests on the original level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            // support needs the lower-cased manufacturer to contain the name set above, and also
            // needs ZTEImpl.isSupport to agree; installing a package with this name is the only
            // other state the test sets up.
            PackageInfo msa = new PackageInfo();
            msa.packageName = "com.mdid.msa";
            shadowOf(activity.getPackageManager()).installPackage(msa);
            assertTrue(new OaidImpl().support(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void b_clipboardBrightnessAndSettings() throws Exception {
        Activity activity = start();
        Host.call("tool", "copyToClipboard", "{\"value\":\"invite-42\"}");
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // A value of 0.3 is applied as given, while 1.5 below ends up as 1.0, as the second assert
        // shows.
        Host.call("tool", "setScreenLight", "{\"value\":\"0.3\"}");
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Host.call("tool", "setScreenLight", "{\"value\":\"1.5\"}");
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Host.call("tool", "openSystemSetting", "{}");
        // Host.outside collects the intents that leave the app, so the last entry is the one just
        // sent.
        Intent settings = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ralvotix.qita", settings.getDataString());
    }

    @Test
    public void d_picturesScreenshotsAndScreenshotWatch() throws Exception {
        Activity activity = start();
        File png = new File(activity.getCacheDir(), "pic.png");
        // Writes an 8 x 8 PNG into the cache directory so that savePicToAlbum has a real image
        // file to copy.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.call("tool", "savePicToAlbum", "{\"imagePath\":\"" + png.getPath() + "\"}");
        assertEquals("保存成功", result("tool", "savePicToAlbum"));

        Host.call("tool", "screenShots", "{}");
        String shot = data("tool", "screenShots").getString("imagePath");
        // A non-zero file length shows that the screenshot was actually written, not just named.
        assertTrue(shot, new File(shot).length() > 0);

        Host.call("tool", "registerScreenShot", "{}");
        Host.call("tool", "registerScreenShot", "{}"); // asked again: still one watch
        // Fakes a system screenshot file appearing; exactly one callback below shows that the
        // second register added no second watch.
        Host.systemScreenshot("Screenshot_20261215.png");
        Host.idle(100);
        assertEquals(1, Host.callbacks("tool", "registerScreenShot").size());
        assertTrue(data("tool", "registerScreenShot").getString("imagePath").endsWith("Screenshots/Screenshot_20261215.png"));
    }

    /** Puts a notch (top centre, 120 x 80 px) on the activity's window, as the system would report it. */
    private static void notch(Activity activity) throws Exception {
        // The cutout has a top inset of 80 and a bounding rect from x 100 to 220 and y 0 to 80. It
        // is set both in a copy of the insets controller state and on the shadowed display, so
        // window insets and display queries both report it. The idle lets the new state be
        // applied.
        View decor = activity.getWindow().getDecorView();
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null);
        InsetsState state = new InsetsState(decor.getViewRootImpl().getInsetsController().getState(), true);
        state.setDisplayCutout(cutout);
        decor.getViewRootImpl().getInsetsController().onStateChanged(state);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(cutout);
        Host.idle(100);
    }

    /**
     * Swaps System.out for a buffer while r runs and the main looper idles, and restores it in
     * finally even if r throws. Keeps only lines starting with UnitySendMessage, each ending in a
     * newline; the result is "" when none were printed.
     */
    private static String unityMessages(Runnable r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            r.run();
            Host.idle(100);
        } finally {
            System.setOut(old);
        }
        StringBuilder sb = new StringBuilder();
        for (String line : out.toString("UTF-8").split("\n")) {
            if (line.startsWith("UnitySendMessage")) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void e_safeInsetAndNotchFollowTheDisplayCutout() throws Exception {
        Activity activity = start();
        // With no cutout all insets are 0 and getNotchFit prints nothing.
        assertEquals("{\"top\":0,\"left\":0,\"bottom\":0,\"right\":0}", Host.call("tool", "getSafeInset", "{}"));
        assertEquals("", unityMessages(AppTools::getNotchFit));

        notch(activity);
        JSONObject inset = JSON.parseObject((String) Host.call("tool", "getSafeInset", "{}"));
        // top is 80 from the cutout's Insets.of(0, 80, 0, 0); left stays 0.
        assertEquals(80, (int) inset.getInteger("top"));
        assertEquals(0, (int) inset.getInteger("left"));
        // x is the rect's width, 220 - 100 = 120, and y its height, 80; w and h come out as -1.
        assertEquals("UnitySendMessage UnityAgent.NativeToUnity {\"command\":\"safeArea\",\"x\":120,\"y\":80,\"w\":-1,\"h\":-1}\n",
                unityMessages(AppTools::getNotchFit));
    }

    @Test
    public void a_appToolsTokenToastCpuQuitAndRestart() throws Exception {
        Activity activity = start();
        String token = AppTools.getActivityToken();
        // The token is 32 characters long and is also stored under "token" in the "zgame"
        // preferences.
        assertEquals(32, token.length());
        assertEquals(token, activity.getSharedPreferences("zgame", 0).getString("token", null));
        AppTools.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        File freq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // Uses the real sysfs value when the machine running the tests can read it, otherwise
        // 1600000.
        int expected = freq.canRead() ? Integer.parseInt(new String(Files.readAllBytes(Paths.get(freq.getPath()))).trim()) : 1600000;
        assertEquals(expected, AppTools.getMaxCpuFreq());

        // The restart schedules an alarm whose saved intent targets the game's main activity, and
        // finishes the current activity.
        AppTools.restartAppliction(2000);
        AlarmManager am = activity.getSystemService(AlarmManager.class);
        Intent relaunch = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.calnelor.zgame.ZGameMainActivity", relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Host.exits counts exit attempts. quitApplication may throw SecurityException when the
        // host refuses; either way the counter must rise by exactly one.
        int exits = Host.exits;
        try {
            AppTools.quitApplication();
        } catch (SecurityException trapped) {
            // the host turned the exit down
        }
        assertEquals(exits + 1, Host.exits);
    }
}
