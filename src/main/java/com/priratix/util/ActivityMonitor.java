/*
 * Polls the foreground activity on a java.util.Timer and hands each non-null one to an
 * ActivityCheckListener, which decides what to do with it. startMonitoring and stopMonitoring are
 * synchronized and share the volatile monitoring flag. Because of that flag, repeated starts
 * create only one timer, and a stop both clears the flag and cancels the timer. A tick that still
 * runs after the flag drops cancels its own task.
 */
package com.priratix.util;

import android.app.Activity;

import com.priratix.callbacks.ActivityCheckListener;
import com.priratix.telemetry.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Monitor current activity, for the purpose of troubleshooting a potentially frozen state.
 */
public class ActivityMonitor {

    /**
     * Volatile because the timer thread reads it on every tick, while start and stop write it from
     * other threads.
     */
    public volatile boolean monitoring = false;
    private Timer timer;

    private final ActivityCheckListener listener;

    public ActivityMonitor(ActivityCheckListener listener) {
        this.listener = listener;
    }

    public synchronized void startMonitoring(final long initialDelay, final long period, final TimeUnit timeUnit) {
        if (!monitoring) {
            Logger.d("startMonitoringActivity " + initialDelay + ":" + period + " - " + timeUnit);
            monitoring = true;

            timer = new Timer();
            final ActivityMonitor monitor = this;
            // Scheduled at a fixed rate, with both delays first converted to milliseconds. For
            // example, a period of 5 SECONDS becomes 5000.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (monitoring) {
                        Activity activity = ActivityHelper.getCurrentActivity();
                        // A null current activity skips the listener for this tick only; the timer
                        // keeps running.
                        if (activity != null) {
                            try {
                                listener.checkActivity(monitor, activity);
                            } catch (Exception e) {
                                //an uncaught exception here would kill the timer thread
                                Logger.e("Error Monitoring activity.", e);
                            }
                        }
                    } else {
                        // Covers a tick that was already under way when stopMonitoring cancelled
                        // the timer.
                        cancel();
                    }
                }
            }, TimeUnit.MILLISECONDS.convert(initialDelay, timeUnit), TimeUnit.MILLISECONDS.convert(period, timeUnit));
        }
    }

    public synchronized void stopMonitoring() {
        Logger.d("stopMonitoring");
        if (monitoring) {
            monitoring = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
