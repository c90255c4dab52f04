/*
 * Runs the app under Robolectric and plays a steps file line by line. step maps each line's first
 * word to Host, the backend routes, a bridge message to the open page, or a reflective call made
 * the way Unity's Java bridge would. The tests share its helpers: find and tap reach views across
 * windows, and windows orders window roots as the window manager does. find only takes shown views
 * and searches from the topmost window down, so a dialog's view wins over one under it.
 */
package com.ralvotix.qita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnelor.zgame.AppTools;
import com.fenletix.web.BridgeActivity;
import com.fenletix.web.bridge.BridgeWebView;
import com.ralvotix.qita.backend.AgreementRoutes;
import com.ralvotix.qita.backend.AnalyticsRoutes;
import com.ralvotix.qita.backend.AntiRoutes;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.BillingRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Android's part under Robolectric and the Unity game's part, played from a steps
 * file (README). Run by ./play (JUnitCore, which ends the process: the app's timers keep
 * threads alive); not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void play() throws Exception {
        Activity activity = Host.launch();
        System.out.println("started " + activity.getClass().getName());
        Host.init();
        String steps = System.getProperty("steps");
        // Without -Dsteps the list is empty and only launch and init run.
        List<String> lines = steps == null ? java.util.Collections.<String>emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Blank and "#" lines never reach step, and Host.idle(0) follows every line before the
            // next is read.
            step(activity, line);
            Host.idle(0);
        }
    }

    static void step(Activity activity, String line) throws Exception {
        // At most four fields, so a call's JSON, the fourth, keeps its spaces; page, unity and
        // type split again into three to keep all text after the second word.
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "call":
                // {imagePath} stands for the imagePath of the last callback that carried one.
                String json = p.length > 3 ? p[3].replace("{imagePath}", String.valueOf(lastImagePath())) : "{}";
                System.out.println("returned " + Host.call(p[1], p[2], json));
                break;
            case "init":
                Host.init();
                break;
            case "nextstart":
                Host.nextStart(activity);
                break;
            case "backend":
                backend(p[1], p.length > 2 ? p[2] : null);
                break;
            case "page":
                page(p[1], p.length > 2 ? line.split("\\s+", 3)[2] : "");
                break;
            case "grant":
            case "deny":
                // grant and deny share one branch; the word itself picks the answer.
                Host.answerPermissions(activity, p[0].equals("grant"));
                break;
            case "result":
                // The other app's activity started last (e.g. the share chooser) ends; its result goes to the caller.
                shadowOf(activity).receiveResult(Host.outside.get(Host.outside.size() - 1),
                        p[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            case "syshot":
                Host.systemScreenshot("Screenshot_" + System.currentTimeMillis() + ".png");
                break;
            case "unity":
                // Without arguments unity gets an empty array, which matches only methods with no
                // parameters.
                unity(p[1], p.length > 2 ? line.split("\\s+", 3)[2].split("\\s+") : new String[0]);
                break;
            case "launch":
                Host.launch(p[1]);
                break;
            case "tap":
                tap(find(activity, p[1]));
                break;
            case "type":
                // {sms} stands for the last SMS code the backend sent.
                ((TextView) find(activity, p[1])).setText(line.split("\\s+", 3)[2]
                        .replace("{sms}", String.valueOf(com.ralvotix.qita.backend.SignInRoutes.lastSmsCode)));
                break;
            case "back":
                // As the system does: the back key goes to the topmost window (a dialog, if one shows).
                List<View> roots = windows();
                // windows() sorts system windows last, so a toast on top is the view that receives
                // the key.
                View top = roots.get(roots.size() - 1);
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                Host.idle(Long.parseLong(p[1]));
                break;
            case "shot":
                System.out.println("screen: " + shot(p[1]));
                break;
            default:
                // An unknown word stops the run with an exception rather than being skipped.
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** The backend's side, as the other party sets it (README, "Start"). */
    static void backend(String setting, String value) throws Exception {
        switch (setting) {
            case "paid": // the payer scans the last order's code and pays
                BillingRoutes.markPaid(BillingRoutes.lastOrderId());
                break;
            case "secondsLeft": // the play time the last logged-in user has left
                List<String> logins = Host.callbacks("platform", "login");
                // The user id is read from the newest login callback at data.data.userId; with no
                // login reported, get(-1) throws.
                AntiRoutes.setSecondsLeft(new JSONObject(logins.get(logins.size() - 1))
                        .getJSONObject("data").getJSONObject("data").getString("userId"), Long.parseLong(value));
                break;
            case "minorStrategyLimit":
                AntiRoutes.minorStrategyLimit = Integer.parseInt(value);
                break;
            case "serverVersion":
                AgreementRoutes.setServerVersion(value);
                break;
            case "refuseNext":
                AnalyticsRoutes.refuseNext.set(Integer.parseInt(value));
                break;
            case "failNext":
                AnalyticsRoutes.failNext.set(Integer.parseInt(value));
                break;
            default:
                throw new IllegalArgumentException("unknown backend setting: " + setting);
        }
    }

    /** The pages whose load Play reported finished (Robolectric's engine reports none). */
    private static final Set<WebView> loaded = Collections.newSetFromMap(new WeakHashMap<>());

    /** The open page's script sends its bridge a message, which it does once the page has loaded. */
    static void page(String handler, String data) throws Exception {
        Activity page = null;
        for (Activity a : Host.started) {
            // The loop keeps the last started BridgeActivity that is not finishing, so the newest
            // page gets the message; if there is none, page stays null.
            page = a instanceof BridgeActivity && !a.isFinishing() ? a : page;
        }
        BridgeWebView web = Host.webView(page);
        // add is true only the first time, so onPageFinished is sent once per WebView; the weak
        // map lets closed pages be released.
        if (loaded.add(web)) {
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        }
        // The message is a one-element JSON array of {handlerName, data}, passed as text.
        Host.pageSends(web, new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data)).toString());
    }

    /**
     * As Unity's AndroidJavaClass / AndroidJavaObject: "method" is the game's helper AppTools's,
     * "class.method" that class's public method, static or on its getInstance(); int, boolean or
     * text arguments.
     */
    static void unity(String name, String[] args) throws Exception {
        int dot = name.lastIndexOf('.');
        // With no dot, dot is -1 and substring(dot + 1) is the whole name, looked up on AppTools;
        // "a.b.C.m" gives class a.b.C and method m.
        Class<?> cls = dot < 0 ? AppTools.class : Class.forName(name.substring(0, dot));
        for (Method m : cls.getMethods()) {
            // The first public method with that name and argument count is called; overloads of
            // equal count are not told apart.
            if (m.getName().equals(name.substring(dot + 1)) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    // Only int and boolean parameters are converted; every other parameter is
                    // passed the String as is.
                    values[i] = type == int.class ? Integer.valueOf(args[i])
                            : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                }
                Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                        : cls.getMethod("getInstance").invoke(null);
                try {
                    System.out.println("returned " + m.invoke(target, values));
                } catch (InvocationTargetException e) {
                    // A SecurityException thrown by the method is swallowed; any other cause is
                    // rethrown in its InvocationTargetException.
                    if (!(e.getCause() instanceof SecurityException)) {
                        throw e;
                    }
                    // an exit the host turned down
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments");
    }

    /** The imagePath (as JSON text) of the last callback that carried one. */
    static String lastImagePath() {
        String path = null;
        Pattern imagePath = Pattern.compile("\"imagePath\":\"([^\"]*)\"");
        for (String c : Host.callbacks) {
            Matcher m = imagePath.matcher(c);
            // Callbacks are scanned in order and a callback without a path leaves the last one
            // found, so the newest match wins.
            path = m.find() ? m.group(1) : path;
        }
        return path;
    }

    /** As a touch does: a view's own click, else (a list's row) the list's item click. */
    static void tap(View v) {
        // A view with no click listener of its own inside an AdapterView is clicked through the
        // list at its position, so the list's item listener runs.
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** The view with that id name in the topmost window that has one; "name#n": the n-th (from 0) of a list's. */
    static View find(Activity activity, String idName) {
        String[] at = idName.split("#");
        int id = activity.getResources().getIdentifier(at[0], "id", activity.getPackageName());
        List<View> roots = windows();
        // Windows are searched from the top: the first window holding more than n shown matches
        // answers, e.g. "row#2" needs three shown rows in one window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new java.util.ArrayList<>();
            collect(roots.get(i), id, found);
            int n = at.length > 1 ? Integer.parseInt(at[1]) : 0;
            if (found.size() > n) {
                return found.get(n);
            }
        }
        throw new IllegalStateException("no view shown with id " + idName);
    }

    private static void collect(View v, int id, List<View> out) {
        // isShown needs every ancestor visible, so views under a hidden group are never collected
        // though the walk still visits them.
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * The windows from the bottom up, as the window manager orders them: each activity's together
     * (in the order the first of them was added), its own window under its dialogs; system windows
     * (toasts) on top.
     */
    static List<View> windows() {
        List<View> roots = new java.util.ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        List<Object> tokens = new java.util.ArrayList<>();
        for (View root : roots) {
            // indexOf below finds the first window with a token, so all of one activity's windows
            // share the index of its first.
            tokens.add(((WindowManager.LayoutParams) root.getLayoutParams()).token);
        }
        roots.sort(java.util.Comparator.comparingInt(root -> {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // System windows all get group tokens.size(), after every activity. The base
            // application window gets group*2 and other windows group*2+1, e.g. an activity at
            // index 0 sorts to 0 and its dialog to 1. List.sort is stable, so equal keys keep the
            // window manager's order.
            int group = lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? tokens.size() : tokens.indexOf(lp.token);
            return group * 2 + (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1);
        }));
        return roots;
    }

    /** Draws every window in the window manager's order (windows()) to target/screens. */
    static File shot(String name) throws Exception {
        List<View> roots = windows();
        // The bottom window sets the bitmap size; Math.max(1, …) keeps createBitmap from a zero
        // size before layout.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Windows are placed as the window manager would: by their gravity and offset.
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
            android.graphics.Rect at = new android.graphics.Rect();
            // A gravity of 0 is treated as top-start; Gravity.apply places the window's size
            // inside the bitmap, offset by lp.x and lp.y.
            android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.TOP | android.view.Gravity.START : lp.gravity,
                    root.getWidth(), root.getHeight(), new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    lp.x, lp.y, at);
            // save and restore undo each translate, so every window is placed from the bitmap's
            // origin.
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        // mkdirs creates target/screens when missing; existing files with the same name are
        // overwritten.
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
