package com.ralvotix.qita;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calnelor.zgame.ZGameMainActivity;
import com.ralvotix.qita.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part under Robolectric and the Unity game's part, played from a steps
 * file (README). Run by ./play; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        Backend.start();
        Activity activity = Robolectric.buildActivity(ZGameMainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());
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
            idle(0);
        }
    }

    static void step(Activity activity, String line) throws Exception {
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "tap":
                find(activity, p[1]).performClick();
                break;
            case "type":
                ((TextView) find(activity, p[1])).setText(line.split("\\s+", 3)[2]);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                idle(Long.parseLong(p[1]));
                break;
            case "shot":
                System.out.println("screen: " + shot(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Runs the main looper while real and virtual time pass, so replies and timers arrive. */
    static void idle(long ms) throws InterruptedException {
        long left = ms;
        do {
            long slice = Math.min(50, left);
            Thread.sleep(slice);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            left -= slice;
        } while (left > 0);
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
