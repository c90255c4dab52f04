package com.ralvotix.qita;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;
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
            case "tap":
                (p.length > 2 ? nth(find(activity, p[1]).getRootView(), find(activity, p[1]).getId(), Integer.parseInt(p[2]), new int[1])
                        : find(activity, p[1])).performClick();
                break;
            case "type":
                ((TextView) find(activity, p[1])).setText(line.split("\\s+", 3)[2]);
                break;
            case "back":
                activity.onBackPressed();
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

    /** The view with that id name in the topmost window that has one. */
    static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view shown with id " + idName);
    }

    /** `tap <id> <n>`: the n-th (from 0) shown view with that id in that window, e.g. a list row. */
    static View nth(View v, int id, int n, int[] seen) {
        if (v.isShown() && v.getId() == id && seen[0]++ == n) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = nth(((android.view.ViewGroup) v).getChildAt(i), id, n, seen);
            if (found != null) {
                return found;
            }
        }
        return null;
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
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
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
