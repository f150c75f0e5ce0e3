/*
 * Keeps one process-wide registry of activities as weak references, in the order addActivity
 * registers them, so the last entry is treated as the current screen. getInstance lazily creates
 * the single instance, and the other methods read or prune the shared list. gotoActivity finishes
 * activities above a target class, hasActivity searches by exact class, finishActivity only drops
 * an entry, and appExit ends the process.
 */
package com.sg.drareto.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppManager {

    /**
     * Weak references let a destroyed activity be collected even if it is never removed here; such
     * entries then return null from get() and are skipped by the lookups.
     */
    private List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

    private static AppManager activityManager;

    private AppManager() {
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static AppManager getInstance() {
        if (activityManager == null) {
            synchronized (AppManager.class) {
                if (activityManager == null) {
                    activityManager = new AppManager();
                }
            }
        }
        return activityManager;
    }

    public void addActivity(Activity activity) {
        activityStack.add(new WeakReference<Activity>(activity));
    }

    /**
     * Returns null when the list is empty or when the newest entry's activity has already been
     * collected; it does not fall back to an older entry.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        int count = activityStack.size();
        if (count > 0) {
            WeakReference<Activity> top = activityStack.get(count - 1);
            activity = top.get();
        }
        return activity;
    }

    /**
     * Walks from the newest entry downward, finishing and collecting each live activity until it
     * meets one whose class equals targetClazz exactly, which stays open. Example: with entries A,
     * B, C, D and target B, D then C are finished and B remains on top.
     */
    public void gotoActivity(Class<?> targetClazz) {
        List<WeakReference<Activity>> removeList = new ArrayList<WeakReference<Activity>>();
        try {
            for (int i = activityStack.size() - 1; i > 0; i--) {
                WeakReference<Activity> ref = activityStack.get(i);
                Activity activity = ref.get();
                if (activity != null) {
                    LogUtil.logError(activity.getClass().toString() + " ~ " + targetClazz.toString());
                    if (activity != null && activity.getClass().equals(targetClazz)) {
                        break;
                    }
                    removeList.add(ref);
                    activity.finish();
                }
            }
            // Removal happens after the scan because removing during the indexed loop would shift
            // the positions still to be visited.
            for (WeakReference<Activity> ref : removeList) {
                activityStack.remove(ref);
            }
            removeList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares exact runtime classes, so an instance of a subclass of targetClazz does not count
     * as a match.
     */
    public boolean hasActivity(Class<?> targetClazz) {
        List<WeakReference<Activity>> removeList = new ArrayList<WeakReference<Activity>>();
        try {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> ref = activityStack.get(i);
                Activity activity = ref.get();
                if (activity != null) {
                    LogUtil.logError(activity.getClass().toString() + " ~ " + targetClazz.toString());
                    if (activity != null && activity.getClass().equals(targetClazz)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by identity and removes only that one entry; the activity itself is not finished by
     * this method.
     */
    public void finishActivity(Activity deleteActivity) {
        try {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> ref = activityStack.get(i);
                Activity activity = ref.get();
                if (activity != null && deleteActivity == activity) {
                    LogUtil.logError("remove ok:" + deleteActivity.getClass().toString());
                    activityStack.remove(i);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appExit(Context context) {
        // The kill call targets this app's own package, then System.exit(0) ends the current
        // process with a normal status whatever activities are open.
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
        System.exit(0);
    }
}
