/*
 * Tracks activities through weak references so the SDK never keeps one alive. setTopActivity
 * records the current activity and also prunes dead or finishing ones from the list, which
 * finishAllActivities and finishActivity then walk. All list access is synchronized on the class,
 * while getTopActivity reads the single reference without locking.
 */
package com.gs.sdk.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's view of the app's activities: the one last created, started or resumed
 * (FENLETIX.setApplication feeds it) and the live ones, to finish them.
 */
public class GSActivityUtils {

    /**
     * Weak, so getTopActivity returns null before any activity is set or after it is collected.
     */
    private static WeakReference<Activity> topActivity;
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public static synchronized void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
        boolean known = false;
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Pruning runs on every call, so the list holds only live, non-finishing activities
            // plus the one just set. For example, with A finishing and B live, setTopActivity(B)
            // leaves only B.
            if (a == null || (a != activity && a.isFinishing())) {
                it.remove();
            } else if (a == activity) {
                known = true;
            }
        }
        if (!known) {
            activities.add(new WeakReference<>(activity));
        }
    }

    public static synchronized void finishAllActivities() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // Cleared after finishing so the same entries are not finished twice. Activities seen
        // later are added again through setTopActivity.
        activities.clear();
    }

    /**
     * The callers exit the process themselves, so the flag changes nothing here.
     */
    public static void finishAllActivities(boolean isKillProcess) {
        finishAllActivities();
    }

    /**
     * Finishes every live activity of that class (or a subclass).
     */
    public static synchronized void finishActivity(Class<?> cls) {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && cls.isInstance(a) && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void startActivity(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        getTopActivity().startActivity(intent);
    }
}
