package com.ralvotix.qita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.calnelor.zgame.ZGameMainActivity;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.OnGSListener;
import com.ralvotix.qita.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's part of the start, shared by the start (Play) and the tests: the backend, a validated
 * network, the launcher activity, the game's init with a listener that keeps every callback, and
 * the activities the app starts (run as the system would, results handed back).
 */
public final class Host {
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();
    public static final OnGSListener listener = new OnGSListener() {
        @Override
        public void callback(String wrapper, String method, String result) {
            System.out.println("callback " + wrapper + " " + method + " " + result);
            callbacks.add(wrapper + " " + method + " " + result);
        }
    };
    public static final List<Activity> started = new ArrayList<>();

    /** How often the app asked to end the process (System.exit), which the host turns down. */
    public static volatile int exits;

    static {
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
        Backend.start();
        callbacks.clear();
        started.clear();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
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
        ZGameMainActivity activity = Robolectric.buildActivity(ZGameMainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /** The game's init, as Unity calls it. */
    public static void init() throws Exception {
        FENLETIX.getInstance().init(new HashMap<String, Object>(), listener);
        idle(300);
    }

    /** The game's call, as Unity makes it. */
    public static Object call(String wrapper, String method, String json) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        org.json.JSONObject o = new org.json.JSONObject(json == null || json.isEmpty() ? "{}" : json);
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            params.put(k, o.get(k));
        }
        Object result = FENLETIX.getInstance().call(wrapper, method, params);
        idle(300);
        return result;
    }

    /** Runs the main looper while real and virtual time pass, so replies and timers arrive. */
    public static void idle(long ms) throws InterruptedException {
        long left = ms;
        do {
            long slice = Math.min(50, left);
            Thread.sleep(slice);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            } catch (SecurityException e) {
                if (!String.valueOf(e.getMessage()).startsWith("exit ")) {
                    throw e;
                }
                // an exit the host turned down (counted in exits): the app runs on
            }
            runStartedActivities();
            left -= slice;
        } while (left > 0);
    }

    /** The callbacks so far that start with "wrapper method". */
    public static List<String> callbacks(String wrapper, String method) {
        List<String> out = new ArrayList<>();
        for (String c : callbacks) {
            if (c.startsWith(wrapper + " " + method + " ")) {
                out.add(c.substring(wrapper.length() + method.length() + 2));
            }
        }
        return out;
    }

    /** Builds each activity of this app that was started, and hands results back to its starter. */
    static void runStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo info = ri == null ? null : ri.activityInfo;
            if (info == null || !app.getPackageName().equals(info.packageName)) {
                System.out.println("started " + intent);
                continue;
            }
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            Activity caller = findCaller(intent);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("started " + name);
                started.add(a);
                shadowOf(Looper.getMainLooper()).idle();
                if (caller != null && a.isFinishing()) {
                    ShadowActivity sa = shadowOf(a);
                    shadowOf(caller).receiveResult(intent, sa.getResultCode(), sa.getResultIntent());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Activity findCaller(Intent intent) {
        List<Activity> all = new ArrayList<>(started);
        if (com.unity3d.player.UnityPlayer.currentActivity != null) {
            all.add(com.unity3d.player.UnityPlayer.currentActivity);
        }
        for (Activity a : all) {
            ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
            if (r != null && r.intent == intent) {
                shadowOf(a).getNextStartedActivityForResult();
                return a;
            }
        }
        return null;
    }
}
