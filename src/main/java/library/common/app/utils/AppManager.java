/*
 * Registered as the application's lifecycle callbacks, it reacts only to creation and destruction,
 * so paused and stopped activities stay in the list. The list keeps creation order, and the single
 * instance and the static list live as long as the process.
 */
package library.common.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities, kept by the application's lifecycle callbacks: the current activity
 * is the last one created that is not yet destroyed, or null when none is. Written in Java so that
 * callers may use the current activity as nullable or not.
 */
public final class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    private static final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public static List<Activity> getActivityStack() {
        // Returns a copy, so callers can keep it while the real list changes.
        return new ArrayList<>(activityStack);
    }

    public void finishAllActivity() {
        // Iterates a copy, so removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : getActivityStack()) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A recreated activity is a new object, so it gets a new entry while the old one is
        // removed on its destruction.
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
