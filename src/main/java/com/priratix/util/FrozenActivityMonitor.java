/*
 * Serves as ActivityMonitor's listener. On each tick it records the current activity's class name
 * in a bounded queue of the last 76 names, and treats the screen as frozen once every slot holds
 * that same name. For a listed set of ad activities, it logs a custom analytics event and restarts
 * the process through ProcessPhoenix after metrics are stored. One in-app screen is restarted only
 * once InterstitialAdWaterfall reports a timeout. Any other name only logs a warning. After a
 * restart, the app comes back up at LaunchActivity.
 */
package com.priratix.util;

import android.app.Activity;
import android.content.Intent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.priratix.AppContext;
import com.priratix.callbacks.ActivityCheckListener;
import com.priratix.callback.MetricsStoredCallback;
import com.priratix.activity.LaunchActivity;
import com.priratix.offerwall.video.InterstitialAdWaterfall;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;

import org.apache.commons.collections4.queue.CircularFifoQueue;

import java.lang.ref.WeakReference;

/**
 * A pseudo watchdog
 */
public class FrozenActivityMonitor implements ActivityCheckListener {

    /**
     * Held weakly so the monitor does not keep its creating activity alive. restartApp falls back
     * to the app context once the activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final int frozenThreshold = 75;
    /**
     * Capacity is frozenThreshold+1, which is 76. Adding to a full CircularFifoQueue evicts the
     * oldest entry, so the count can never exceed 76.
     */
    private final CircularFifoQueue<String> recentActivities = new CircularFifoQueue<>(frozenThreshold+1);

    public FrozenActivityMonitor(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void checkActivity(ActivityMonitor monitor, Activity activity) {
        String name = activity.getClass().getName();

        recentActivities.add(name);

        //is the user stuck in the same place for too long?
        int count = 0;
        // Counts the newest name anywhere in the queue. Only when the count equals maxSize are all
        // 76 entries guaranteed to be that name.
        for (String entry : recentActivities) {
            if (name.equals(entry)) {
                count++;
            }
        }

        Logger.d("AdMonitorActivity", name + ", count: " + count);

        // Requires 76 consecutive ticks on the same activity; with a one-second period, that is 76
        // seconds. The condition cannot hold before the queue has filled.
        if (count == recentActivities.maxSize()) {
            Logger.e("There is a frozen activity: " + name + ": " + count);
            switch (name) {
                case "com.aerserv.sdk.view.ASVastInterstitialActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.aerserv.sdk.view.ASVpaidInterstitalActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.priratix.offerwall.video.YuMeAdActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.mibeza.sdk.android.videoad.Playvideo":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.inmobi.rendering.InMobiAdActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.spotxchange.v3.view.SpotXActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.rhythmone.ad.sdk.RhythmOneAdActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                case "com.adcolony.sdk.AdColonyInterstitialActivity":
                    logFrozenEvent(name);
                    restartApp();
                    break;
                //special case: only restart once the waterfall has timed out
                case "com.priratix.activity.TrendingGIFsActivity":
                    if (InterstitialAdWaterfall.isTimedOut()) {
                        Logger.d("restarting: " + name + ": " + count);
                        logFrozenEvent(name);
                        restartApp();
                    }
                    break;
                default:
                    Logger.w("may want to add this case to the rest. " + name);
                    break;
            }
        }
    }

    private void logFrozenEvent(String name) {
        logEventToCrashlytics(name);
    }

    private void logEventToCrashlytics(String name) {
        Answers answers = Answers.getInstance();
        CustomEvent customEvent = new CustomEvent("Frozen Activity");
        customEvent.putCustomAttribute("Activity", name);
        answers.logCustom(customEvent);
    }

    /**
     * The rebirth happens inside the callback, so the restart waits for storeMetrics to report and
     * proceeds whether result is true or false.
     */
    private void restartApp() {
        //store analytics prior to reboot.
        AdNetworkMetrics.Instance().storeMetrics(new MetricsStoredCallback() {
            @Override
            public void onMetricsStored(boolean result) {
                Logger.d("Stored metrics before restart: " + result);
                Intent intent = new Intent(AppContext.getContext(), LaunchActivity.class);
                Activity activity = activityRef.get();
                ProcessPhoenix.triggerRebirth(activity != null ? activity : AppContext.getContext(), intent);
            }
        });
    }
}
