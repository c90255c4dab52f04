/*
 * Drives the host app under Robolectric through push, runtime permissions, system share and
 * platform calls that no plugin serves, checking each JSON answer (code and data) the game
 * receives. Every test begins with start(), which launches and initialises the host and taps the
 * agreement button only while it is still on screen, because the tests of this class share one app
 * state. Answers are read with last(), the newest callback of a wrapper and method. Static fields
 * on JPushInterface, JPushUPSManager and PushRoutes are read or set to observe and steer push and
 * token binding. NAME_ASCENDING fixes the run order from a_ to e_.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.PushRoutes;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

/** Push, permissions, share and the platform calls no plugin serves. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushShareTest {

    /**
     * Runs once before the first test, so every test of the class uses the same started Backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Play.find throwing IllegalStateException for the agreement button is the only failure that
     * is swallowed; any other exception from launch, init or the click still fails the test.
     */
    private static Activity start() throws Exception {
        Activity activity = Host.launch();
        Host.init();
        try {
            Play.find(activity, "btn_accept").performClick();
            // Gives the work that follows acceptance a second of idle time before the test makes
            // its own calls.
            Host.idle(1000);
        } catch (IllegalStateException agreedBefore) {
            // the agreement was accepted in an earlier test of this class
        }
        return activity;
    }

    /** The last callback of wrapper.method: its code and data. */
    private static JSONObject last(String wrapper, String method) {
        // Answers are kept in arrival order; asserting on the size first turns "no answer" into a
        // readable failure instead of an index exception.
        List<String> got = Host.callbacks(wrapper, method);
        assertTrue(wrapper + " " + method + " never answered", got.size() > 0);
        // Only the newest answer is parsed, so a method called several times in one test is judged
        // by its latest call alone.
        return JSON.parseObject(got.get(got.size() - 1));
    }

    @Test
    public void b_pushTokenTopicsAliasAndNotificationSwitch() throws Exception {
        Activity activity = start();
        Host.call("push", "registerApns", "{}");
        JSONObject token = last("push", "registerApns");
        assertEquals(0, (int) token.getInteger("code"));
        assertEquals("stub-jpush-token", token.getJSONObject("data").getString("token"));
        // registerApns also asks for POST_NOTIFICATIONS; the request is read from the activity
        // shadow and is left unanswered until answerPermissions below.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Host.call("push", "isNotificationEnabled", "{}");
        // Before that permission request is answered, isEnable is 0; answering it with a grant
        // turns it to 1.
        assertEquals(0, (int) last("push", "isNotificationEnabled").getJSONObject("data").getInteger("isEnable"));
        Host.answerPermissions(activity, true);
        Host.call("push", "isNotificationEnabled", "{}");
        assertEquals(1, (int) last("push", "isNotificationEnabled").getJSONObject("data").getInteger("isEnable"));

        // The empty topic is dropped, so only "news" and "sale" become tags.
        Host.call("push", "subscribeRemoteTopics", "{\"topics\":[\"news\",\"sale\",\"\"]}");
        assertEquals(Set.of("news", "sale"), JPushInterface.tags);
        // Unsubscribing removes only the topics named and leaves "news" in place.
        Host.call("push", "unsubscribeRemoteTopics", "{\"topics\":[\"sale\"]}");
        assertEquals(Set.of("news"), JPushInterface.tags);
        Host.call("push", "setAlias", "{\"alias\":\"hero\"}");
        assertEquals("hero", JPushInterface.alias);
        Host.call("push", "deleteAlias", "{}");
        assertNull(JPushInterface.alias);

        // returnCode is put back to 0 straight after the call and before the assertion, so a
        // failed assertion cannot leave later registrations failing; a return code of -1 is
        // answered with 2300.
        JPushUPSManager.returnCode = -1;
        Host.call("push", "registerApns", "{}");
        JPushUPSManager.returnCode = 0;
        assertEquals(2300, (int) last("push", "registerApns").getInteger("code"));
    }

    @Test
    public void a_afterLoginTheTokenIsBoundToTheUser() throws Exception {
        Activity activity = start();
        // The token is registered before login so that login has a token to bind to the new user.
        Host.call("push", "registerApns", "{}");
        Host.call("platform", "login", "{}");
        Host.idle(1500);
        // The privacy box is ticked before the login button is tapped; after the wait the
        // real-name page is filled in.
        Play.find(activity, "supreme_all_privacy_checkbox").performClick();
        Play.find(activity, "supreme_shanyan_login_button").performClick();
        Host.idle(1500);
        ((TextView) Play.find(activity, "supreme_real_name_name_edittext")).setText("张三");
        ((TextView) Play.find(activity, "supreme_real_name_id_edittext")).setText("110101199003074514");
        Play.find(activity, "supreme_real_name_login_button").performClick();
        Host.idle(2000);
        // The user id sits two levels deep, in data.data of the login answer.
        String userId = last("platform", "login").getJSONObject("data").getJSONObject("data").getString("userId");
        // PushRoutes.tokens maps a user id to the push token the backend received for it; login
        // alone binds the token.
        assertEquals("stub-jpush-token", PushRoutes.tokens.get(userId));

        // bindGameUserId binds the same token again under the id the game passes.
        Host.call("push", "bindGameUserId", "{\"userId\":\"game-7\"}");
        Host.idle(1000);
        assertEquals("stub-jpush-token", PushRoutes.tokens.get("game-7"));

        Host.call("platform", "bindAccount", "{}");
        Host.idle(1000);
        Play.find(activity, "supreme_bind_phone_close_image").performClick();
        Host.idle(300);
        // Closing the bind-phone dialog with its close image answers bindAccount with 1500.
        assertEquals(1500, (int) last("platform", "bindAccount").getInteger("code"));
    }

    @Test
    public void c_permissionGrantedDeniedAndSettings() throws Exception {
        Activity activity = start();
        // checkPermission returns its result directly from Host.call rather than through a
        // callback.
        assertEquals(false, Host.call("permission", "checkPermission", "{\"permission_name\":\"android.permission.CAMERA\"}"));
        Host.call("permission", "request", "{\"permissions\":[{\"permission_name\":\"android.permission.CAMERA\"}]}");
        Host.answerPermissions(activity, true);
        JSONObject granted = last("permission", "request");
        assertEquals(0, (int) granted.getInteger("code"));
        // A granted request answers 0 and lists each permission with its granted flag.
        assertEquals(true, granted.getJSONObject("data").getJSONArray("permissions").getJSONObject(0).getBoolean("granted"));
        assertEquals(true, Host.call("permission", "checkPermission", "{\"permission_name\":\"android.permission.CAMERA\"}"));

        Host.call("permission", "request", "{\"permissions\":[{\"permission_name\":\"android.permission.CAMERA\"},"
                + "{\"permission_name\":\"android.permission.RECORD_AUDIO\"}]}");
        // Both permissions go into one system request, so the one result below answers them
        // together.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // The shadow application denies RECORD_AUDIO as well, so the permission state agrees with
        // the result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Builds the result a permission activity returns: the asked names with 0
        // (PERMISSION_GRANTED) for CAMERA and PERMISSION_DENIED for RECORD_AUDIO.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, PackageManager.PERMISSION_DENIED});
        // The request is the newest intent in Host.outside; handing it back with receiveResult
        // completes that request.
        Intent request = Host.outside.get(Host.outside.size() - 1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        Host.idle(100);
        // One denied permission in the request is enough for the answer to be 1900.
        assertEquals(1900, (int) last("permission", "request").getInteger("code"));

        // openSetting starts an intent whose data is the package: URI of this app.
        Host.call("permission", "openSetting", "{}");
        assertEquals("package:com.ralvotix.qita", Host.outside.get(Host.outside.size() - 1).getDataString());

        // While push's notification request is pending, Android answers a request with empty
        // arrays: nothing granted.
        int answers = Host.callbacks("permission", "request").size();
        // Starts the notification request that stays pending while the camera request is made.
        Host.call("push", "registerApns", "{}");
        Host.call("permission", "request", "{\"permissions\":[{\"permission_name\":\"android.permission.CAMERA\"}]}");
        // The count is compared with the one taken before the two calls, so exactly one new answer
        // must arrive.
        assertEquals(answers + 1, Host.callbacks("permission", "request").size());
        assertEquals(1900, (int) last("permission", "request").getInteger("code"));
    }

    /** The chooser the app started last, after the user picked a target and came back. */
    private static Intent chosen(Activity activity) throws Exception {
        // The chooser must be the newest outside intent; anything started after it would make this
        // assertion fail.
        Intent chooser = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A RESULT_OK with no data stands for the user picking a target and returning; the idle
        // lets the share answer be posted.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle(100);
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent is what the
        // caller checks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void d_linkAndImageSharesOpenTheChooserAndAnswer() throws Exception {
        Activity activity = start();
        // a share result with no share of this process in progress
        FENLETIX.getInstance().onActivityResult(3330, Activity.RESULT_CANCELED, null);
        Host.idle(100);
        // Even a result that belongs to no share in progress is answered once.
        assertEquals(1, Host.callbacks("share", "share").size());

        Host.call("share", "share", "{\"shareType\":\"system\",\"contentUrl\":\"https://example.com/a\",\"extension\":\"x1\"}");
        assertEquals("https://example.com/a", chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        JSONObject link = last("share", "share");
        assertEquals(0, (int) link.getInteger("code"));
        // The answer's data is a JSON string holding only extension and shareType; contentUrl is
        // not echoed back.
        assertEquals("{\"extension\":\"x1\",\"shareType\":\"system\"}", link.getString("data"));

        File file = new File(activity.getExternalFilesDir(null), "card.png");
        // An empty file is enough; only its path is shared.
        new FileOutputStream(file).close();
        Host.call("share", "share", "{\"shareType\":\"system\",\"imagePath\":\"" + file + "\"}");
        Uri image = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image travels as a content URI of this provider authority, not as the file path.
        assertEquals("com.ralvotix.qita.systemshareprovider", image.getAuthority());
        // Three share answers by now: the stray result, the link and the image.
        assertEquals(3, Host.callbacks("share", "share").size());

        // The picture shared is the one at the path given, not another of the same name.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "album.png");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The same ContentValues are reused, so the second insert differs only in having no
        // RELATIVE_PATH.
        row.remove(MediaStore.MediaColumns.RELATIVE_PATH);
        Uri album = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File picture = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/album.png");
        Host.call("share", "share", "{\"shareType\":\"system\",\"imagePath\":\"" + picture + "\"}");
        // Both rows are named album.png, and the Pictures path given must resolve to the second
        // row rather than the Downloads one.
        assertEquals(album, chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        Host.call("share", "share", "{\"contentUrl\":\"https://example.com/a\"}");
        // With no shareType the share is answered 2502.
        assertEquals(2502, (int) last("share", "share").getInteger("code"));
    }

    @Test
    public void e_platformCallsNoPluginServesAndRestart() throws Exception {
        start();
        Host.call("platform", "showEvaluate", "{}");
        assertEquals(2200, (int) last("platform", "showEvaluate").getInteger("code"));
        // hasEvaluateEnable returns its result directly; showEvaluate answers 2200 through a
        // callback.
        assertEquals(false, Host.call("platform", "hasEvaluateEnable", "{}"));
        // products is itself a JSON string holding an array, so it is escaped inside the params;
        // the answer is 1001.
        Host.call("platform", "queryProductDetails", "{\"products\":\"[\\\"p1\\\"]\"}");
        assertEquals(1001, (int) last("platform", "queryProductDetails").getInteger("code"));
        int before = Host.callbacks.size();
        Host.call("taptap", "showAchievement", "{}");
        // The total callback count is unchanged, so showAchievement on taptap answers nothing at
        // all.
        assertEquals(before, Host.callbacks.size());

        int exits = Host.exits;
        Host.call("platform", "restartApp", "{}");
        // The wait lets restartApp record one exit and start ZGameMainActivity, the newest entry
        // in Host.started.
        Host.idle(600);
        assertEquals(exits + 1, Host.exits);
        assertEquals("com.calnelor.zgame.ZGameMainActivity", Host.started.get(Host.started.size() - 1).getClass().getName());
    }
}
