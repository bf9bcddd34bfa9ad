/*
 * Keeps a weak reference to the activity that is in front. track registers lifecycle callbacks
 * that record each activity as it resumes, and clear the record when that same activity is
 * destroyed. getCurrentActivity reads the record back. track must run before any activity resumes;
 * activities that resume earlier are not seen until the next resume.
 */
package com.priratix.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity that is currently in front, through the application's lifecycle callbacks.
 */
public class ActivityHelper {

    /**
     * Weak, so this static field never keeps a finished activity in memory. It starts empty, so
     * reads before the first resume return null.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        // Returns null before any resume, after the recorded activity is destroyed, or once it has
        // been garbage collected. A paused or stopped activity stays recorded until another one
        // resumes.
        return currentActivity.get();
    }

    public static void track(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the recorded one. An older activity
                // destroyed after a newer one resumed must not erase the newer reference.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }
}
