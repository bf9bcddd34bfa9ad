/*
 * The monitor passes itself, so one listener can serve several monitors and still tell them apart.
 */
package com.priratix.callbacks;

import android.app.Activity;

import com.priratix.util.ActivityMonitor;

/**
 * Asked by an ActivityMonitor, on each tick, to check the activity currently on top.
 */
public interface ActivityCheckListener {
    void checkActivity(ActivityMonitor monitor, Activity activity);
}
