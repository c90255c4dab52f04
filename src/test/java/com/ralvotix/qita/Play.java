package com.ralvotix.qita;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvotix.qita.backend.Backend;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
        List<String> lines = steps == null ? java.util.Collections.<String>emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(activity, line);
            Host.idle(0);
        }
    }

    static void step(Activity activity, String line) throws Exception {
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "call":
                System.out.println("returned " + Host.call(p[1], p[2], p.length > 3 ? p[3] : "{}"));
                break;
            case "init":
                Host.init();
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
                List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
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
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** As a touch does: a view's own click, else (a list's row) the list's item click. */
    static void tap(View v) {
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
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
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
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Draws every window, the activity first and the dialogs on top, to target/screens. */
    static File shot(String name) throws Exception {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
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
            android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.TOP | android.view.Gravity.START : lp.gravity,
                    root.getWidth(), root.getHeight(), new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
