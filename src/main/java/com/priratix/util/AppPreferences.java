/*
 * Stores per-user flags and per-task alert times in one private SharedPreferences file, reached
 * through a lazily created singleton that holds no state of its own. Every call reopens the file
 * through AppContext.getContext(), so AppContext must be ready before any method runs. Writes use
 * apply: the in-memory values change at once, so a read right after sees them, while the disk
 * write finishes in the background.
 */
package com.priratix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratix.AppContext;

import java.util.Date;

/**
 * The signed-in user's app preferences and flags, kept in SharedPreferences.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "priratix_app_preferences";

    private static final String KEY_AUTHORIZED = "authorized";
    private static final String KEY_ACCEPT_PUSH_CAME = "accept_push_came";
    private static final String KEY_REJECT_PUSH_CAME = "reject_push_came";
    private static final String KEY_LOCATION_TRACKING_ENABLED = "location_tracking_enabled";
    /**
     * Combined with a task id to give one key per task, e.g. task id 42 is stored under
     * task_time_42.
     */
    private static final String KEY_TASK_TIME_PREFIX = "task_time_";

    private static AppPreferences instance;

    /**
     * Synchronized so two threads racing on first use cannot create two instances.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Clears every preference, as at sign-out.
     */
    public void resetAll() {
        // Removes every key in this file, all task times included. Other preferences files, such
        // as the one used by SettingsStore, are untouched.
        getPreferences().edit().clear().apply();
    }

    public void setAuthorized(boolean authorized) {
        getPreferences().edit().putBoolean(KEY_AUTHORIZED, authorized).apply();
    }

    public void setAcceptPushCame(boolean came) {
        getPreferences().edit().putBoolean(KEY_ACCEPT_PUSH_CAME, came).apply();
    }

    public void setRejectPushCame(boolean came) {
        getPreferences().edit().putBoolean(KEY_REJECT_PUSH_CAME, came).apply();
    }

    /**
     * @return whether nearby task alerts are wanted; on until turned off
     */
    public boolean isLocationTrackingEnabled() {
        return getPreferences().getBoolean(KEY_LOCATION_TRACKING_ENABLED, true);
    }

    /**
     * @return when the task last alerted the user, the epoch when it never did
     */
    public Date getTaskTime(String taskId) {
        // A missing key reads as 0L, so an unknown task id still yields a Date, never null.
        return new Date(getPreferences().getLong(KEY_TASK_TIME_PREFIX + taskId, 0L));
    }

    public void setTaskTime(String taskId, Date time) {
        // Throws NullPointerException for a null time, because time.getTime() runs before anything
        // is written.
        getPreferences().edit().putLong(KEY_TASK_TIME_PREFIX + taskId, time.getTime()).apply();
    }

    private static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
