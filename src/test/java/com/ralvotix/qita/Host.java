/*
 * Everything is static and shared by all tests in the JVM: launch() clears the callback, activity
 * and intent lists, while the security manager from the static block stays for the whole JVM.
 * Tests move time only through idle(), which in slices of at most 50 ms sleeps real time, advances
 * the main looper's virtual clock and then plays the system's part: telling new network callbacks
 * of the network, building the activities the app started and destroying those that finished.
 * Intents that resolve to this package become activities, with results handed back to their caller
 * through findCaller; all others are kept in outside.
 */
package com.ralvotix.qita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.calnelor.zgame.ZGameMainActivity;
import com.fenletix.web.bridge.BridgeWebView;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.OnGSListener;
import com.ralvotix.qita.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's part of the start, shared by the start (Play) and the tests: the backend, a validated
 * network, the launcher activity, the game's init with a listener that keeps every callback, and
 * the activities the app starts (run as the system would, results handed back), and the parts the
 * system (permission dialog, screenshots) and a web page's script play.
 */
public final class Host {
    /**
     * Entries are "wrapper method result", which callbacks(wrapper, method) splits back apart; the
     * copy-on-write list lets that loop read a snapshot while callbacks are added.
     */
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();
    public static final OnGSListener listener = new OnGSListener() {
        @Override
        public void callback(String wrapper, String method, String result) {
            System.out.println("callback " + wrapper + " " + method + " " + result);
            callbacks.add(wrapper + " " + method + " " + result);
        }
    };
    /**
     * Activities built by runStartedActivities, in start order; findCaller searches them.
     */
    public static final List<Activity> started = new ArrayList<>();
    /**
     * Lifecycle handles of those activities, removed by destroyFinished once their activity
     * finishes.
     */
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The intents for other apps' activities (settings, choosers, ...) that the app started. */
    public static final List<Intent> outside = new CopyOnWriteArrayList<>();

    /** How often the app asked to end the process (System.exit), which the host turns down. */
    public static volatile int exits;

    static {
        // Every permission check passes; only exits whose stack holds a frame from the SDK or game
        // packages are refused, so an exit from any other code goes through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    String c = e.getClassName();
                    if (c.startsWith("com.gs.") || c.startsWith("com.fenletix.") || c.startsWith("com.dranenor.")
                            || c.startsWith("com.calnelor.")) {
                        exits++;
                        System.out.println("app asked to exit (" + status + ")");
                        // The message starts with "exit ", which idle() recognises to swallow the
                        // refusal and keep running.
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    private Host() {
    }

    /** Starts the backend and the launcher activity; the game's init follows when asked. */
    public static ZGameMainActivity launch() throws Exception {
        // The lists are cleared before the new activity is built, so each test's counts start at
        // zero.
        Backend.start();
        callbacks.clear();
        started.clear();
        controllers.clear();
        outside.clear();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A validated Wi-Fi network with internet is attached to the active network, and callbacks
        // registered already are told of it now; later ones are told by answerNetworkCallbacks.
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Network network = cm.getActiveNetwork();
        shadowOf(cm).setNetworkCapabilities(network, nc);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(network);
            cb.onCapabilitiesChanged(network, nc);
        }
        installSystemApps(app);
        // setup() runs create, start and resume; idle(0) then runs one pass of the looper and the
        // helpers.
        ZGameMainActivity activity = Robolectric.buildActivity(ZGameMainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /** The system's part the app reaches: MediaStore, the share chooser and one app taking shares. */
    private static void installSystemApps(Application app) throws Exception {
        // MediaStoreStandIn serves MediaStore's authority, so inserts such as systemScreenshot's
        // reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A chooser and a share target accepting text and images let the app's share intents
        // resolve; both are outside this package, so they end up in outside.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        pm.addActivityIfNotPresent(chooser);
        pm.addActivityIfNotPresent(chat);
        pm.addIntentFilterForActivity(chooser, filter(Intent.ACTION_CHOOSER, null));
        pm.addIntentFilterForActivity(chat, filter(Intent.ACTION_SEND, "text/plain"));
        pm.addIntentFilterForActivity(chat, filter(Intent.ACTION_SEND, "image/*"));
    }

    private static IntentFilter filter(String action, String type) throws Exception {
        IntentFilter f = new IntentFilter(action);
        // Implicit intents only resolve to filters with CATEGORY_DEFAULT.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            f.addDataType(type);
        }
        return f;
    }

    /** The game's init, as Unity calls it. */
    public static void init() throws Exception {
        // The listener collects every callback the SDK sends into callbacks.
        FENLETIX.getInstance().init(new HashMap<String, Object>(), listener);
        idle(300);
    }

    /** The game's call, as Unity makes it. */
    public static Object call(String wrapper, String method, String json) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // A null or empty string counts as "{}"; only the top-level keys are copied, so nested
        // objects stay org.json values.
        org.json.JSONObject o = new org.json.JSONObject(json == null || json.isEmpty() ? "{}" : json);
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            params.put(k, o.get(k));
        }
        // The synchronous result is returned after 300 ms of idling, so callbacks the call
        // triggers are in by then.
        Object result = FENLETIX.getInstance().call(wrapper, method, params);
        idle(300);
        return result;
    }

    /** What the game's init does in a new process: the SDK's init, which opens the agreement unless accepted. */
    public static void nextStart(Activity activity) throws Exception {
        FENLETIX.getInstance().initSDK(activity, 1);
        idle(300);
    }

    /** The system starts this app's activity by its name, as it starts a launcher; it runs as the others started do. */
    public static void launch(String activityClass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An intent started from the application context needs FLAG_ACTIVITY_NEW_TASK; the idle
        // then builds the activity through runStartedActivities.
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        idle(300);
    }

    /** The system's permission dialog: the user answers the activity's last request. */
    public static void answerPermissions(Activity activity, boolean grant) throws Exception {
        // results starts as zeros, which equals PERMISSION_GRANTED, so only a denial fills the
        // array.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent request = null;
        // The loop keeps the last permission request in outside; if there is none, request stays
        // null.
        for (Intent i : outside) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                request = i;
            }
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer reaches the activity as a result, as the system's permission screen returns
        // it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle(100);
    }

    /** The system's screenshot: a picture saved to MediaStore under Pictures/Screenshots. */
    public static void systemScreenshot(String name) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Screenshots");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The web view of a page (BridgeActivity). */
    public static BridgeWebView webView(Activity page) {
        // The web view is the first child of the container's first child.
        ViewGroup parent = (ViewGroup) ((ViewGroup) page.findViewById(com.gs.webkit.R.id.container)).getChildAt(0);
        return (BridgeWebView) parent.getChildAt(0);
    }

    /**
     * The page's script sends its queued messages (Robolectric's WebView runs none): it signals,
     * the bridge fetches the queue, the page returns it.
     */
    public static void pageSends(BridgeWebView web, String messages) throws Exception {
        // The signal URL must be taken over by the bridge, and the bridge must then evaluate its
        // fetch of the queue; otherwise the test fails.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.SCHEME + "__queue__/0")
                || !"WebViewJavascriptBridge._fetchQueue();".equals(shadowOf(web).getLastEvaluatedJavascript())) {
            throw new IllegalStateException("the bridge did not take the signal and fetch the page's queue");
        }
        // The messages are JSON-quoted because the page's answer arrives as a script string value.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(org.json.JSONObject.quote(messages));
        idle(0);
    }

    /** Runs the main looper while real and virtual time pass, so replies and timers arrive. */
    public static void idle(long ms) throws InterruptedException {
        // idle(120) runs slices of 50, 50 and 20 ms; idle(0) still runs one slice of 0 ms, so the
        // looper and helpers always run once.
        long left = ms;
        do {
            long slice = Math.min(50, left);
            // Sleeping real time too gives work on other threads, such as backend replies, time to
            // arrive.
            Thread.sleep(slice);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            } catch (SecurityException e) {
                if (!String.valueOf(e.getMessage()).startsWith("exit ")) {
                    throw e;
                }
                // an exit the host turned down (counted in exits); the rest of the app runs on
            }
            answerNetworkCallbacks();
            // Network callbacks come first, then new activities are built, then finished ones are
            // destroyed, each slice.
            runStartedActivities();
            destroyFinished();
            left -= slice;
        } while (left > 0);
    }

    /**
     * Weak keys let unregistered callbacks be collected; a callback in the set is never told
     * twice.
     */
    private static final java.util.Set<ConnectivityManager.NetworkCallback> answered =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** As Android does, tells each newly registered network callback of the validated network. */
    static void answerNetworkCallbacks() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        // A copy, since callbacks may register while others run; without capabilities the callback
        // is skipped and tried again next slice.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc != null && answered.add(cb)) {
                cb.onAvailable(network);
                cb.onCapabilitiesChanged(network, nc);
            }
        }
    }

    /** The callbacks so far that start with "wrapper method". */
    public static List<String> callbacks(String wrapper, String method) {
        List<String> out = new ArrayList<>();
        for (String c : callbacks) {
            if (c.startsWith(wrapper + " " + method + " ")) {
                // The prefix "wrapper method " is cut, two spaces included, so only the result
                // remains.
                out.add(c.substring(wrapper.length() + method.length() + 2));
            }
        }
        return out;
    }

    /** Builds each activity of this app that was started, and hands results back to its starter. */
    static void runStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The loop drains all started intents, including ones started by activities it builds in
        // this pass.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo info = ri == null ? null : ri.activityInfo;
            // Unresolved intents and other apps' activities are only recorded, never built.
            if (info == null || !app.getPackageName().equals(info.packageName)) {
                System.out.println("started " + intent + (intent.getData() == null ? "" : " " + intent.getData()));
                outside.add(intent);
                continue;
            }
            // An activity alias names the real class in targetActivity.
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            Activity caller = findCaller(intent);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                controllers.add(c);
                Activity a = c.get();
                System.out.println("started " + name);
                started.add(a);
                // After setup the looper runs once; only an activity finishing by then hands its
                // result back, and a later finish gets none from here.
                shadowOf(Looper.getMainLooper()).idle();
                if (caller != null && a.isFinishing()) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(caller).receiveResult(intent, sa.getResultCode(), sa.getResultIntent());
                }
            } catch (ClassNotFoundException e) {
                // A class of this package that cannot be loaded fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends the lifecycle of started activities that finished, as the system would (their windows go). */
    static void destroyFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            // Finished controllers leave the list first, so each is destroyed only once.
            if (c.get().isFinishing()) {
                controllers.remove(c);
                c.pause().stop().destroy();
                // As ActivityThread does: windows the activity left open (dialogs) go with it.
                android.view.WindowManagerGlobal.getInstance().closeAll(
                        ReflectionHelpers.<android.os.IBinder>getField(c.get(), "mToken"), c.get().getClass().getName(), "Activity");
            }
        }
    }

    /**
     * The activity that started this intent for a result. Robolectric keeps one list of such
     * intents for all activities, so the caller is the one whose startActivityForResult set its
     * mStartedActivity flag (cleared here once its result is on the way).
     */
    private static Activity findCaller(Intent intent) {
        // The Unity activity is searched too and, added last, is checked first in the loop below.
        List<Activity> all = new ArrayList<>(started);
        if (com.unity3d.player.UnityPlayer.currentActivity != null) {
            all.add(com.unity3d.player.UnityPlayer.currentActivity);
        }
        if (all.isEmpty()) {
            return null;
        }
        ShadowActivity.IntentForResult r = shadowOf(all.get(0)).peekNextStartedActivityForResult();
        // The pending request must be this very intent object; otherwise no caller is named.
        if (r == null || r.intent != intent) {
            return null;
        }
        // Takes the request off the shared list, so the next intent sees the next request.
        shadowOf(all.get(0)).getNextStartedActivityForResult();
        // Newest first, so the most recently started activity with the flag set is the caller.
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity a = all.get(i);
            // a finished activity (e.g. the previous sign-in screen) is not the caller
            if (!a.isFinishing() && ReflectionHelpers.<Boolean>getField(a, "mStartedActivity")) {
                ReflectionHelpers.setField(a, "mStartedActivity", false);
                return a;
            }
        }
        return null;
    }
}
