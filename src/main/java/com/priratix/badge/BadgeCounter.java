/*
 * Stores each counter under its constant's name in one private preferences file, reached through
 * AppContext.
 */
package com.priratix.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratix.AppContext;

/**
 * Unseen item counts shown as badges, kept in preferences so they survive a restart.
 */
public enum BadgeCounter {
    WITHDRAW_REWARDS,
    MY_TASKS;

    private static final String PREFERENCES_NAME = "priratix_badge_counter";

    public int getCount() {
        // Returns zero until a count is set; renaming a constant orphans the count stored under
        // its old name.
        return getPreferences().getInt(name(), 0);
    }

    public void setCount(int count) {
        // apply writes to disk asynchronously, while a read right after it already sees the new
        // value.
        getPreferences().edit().putInt(name(), count).apply();
    }

    private static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
