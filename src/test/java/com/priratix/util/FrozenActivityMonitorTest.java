package com.priratix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.priratix.Backend;
import com.priratix.activity.LaunchActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.spotxchange.v3.view.SpotXActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 22: the watchdog the interstitial waterfall starts, with an ad activity stuck on top. */
@RunWith(RobolectricTestRunner.class)
public class FrozenActivityMonitorTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @Test
    public void anAdActivityStuckOnTopRestartsTheAppIntoLaunchActivity() throws Exception {
        TaskOverviewActivity host = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
        Robolectric.buildActivity(SpotXActivity.class).setup();
        ActivityMonitor monitor = new ActivityMonitor(new FrozenActivityMonitor(host));
        monitor.startMonitoring(0, 1, TimeUnit.MILLISECONDS); // the waterfall checks once a second
        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        monitor.stopMonitoring();

        assertEquals(ProcessPhoenix.class.getName(), started[0].getComponent().getClassName());
        List<Intent> next = started[0].getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(LaunchActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains(SpotXActivity.class.getName()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).contains("ad_network_usage_daily_metrics"));
    }
}
