/*
 * Holds two tests of the frozen-activity watchdog. The first sets the earlier networks of the
 * PostTask order to no fill and SpotX to freeze, then opens and submits a play task. It steps the
 * main looper until the SpotX SDK activity is started, builds that activity on top, and waits for
 * the next activity start. That start must be a ProcessPhoenix restart into LaunchActivity, with
 * an "Answers" log naming the frozen activity and daily usage metrics that mention SpotX. The
 * second test calls checkActivity directly with a plain Activity and reads the last log line.
 */
package com.priratix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.priratix.Backend;
import com.priratix.R;
import com.priratix.activity.LaunchActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.spotxchange.v3.view.SpotXActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standins.AdStandIns;

/**
 * Job 22: after a submitted task, the PostTask waterfall shows SpotX's ad in the SDK's own
 * activity, which freezes on top; the watchdog the waterfall started restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FrozenActivityMonitorTest {

    @After
    public void tearDown() throws Exception {
        AdStandIns.reset();
        Backend.reset();
    }

    @Test
    public void aFrozenAdActivityOnTopRestartsTheAppIntoLaunchActivity() throws Exception {
        // SpotX is the first network of the PostTask order with an ad.
        for (String noFill : new String[] {"JWPlayer", "YuMe", "AerServ"}) {
            // With no fill from these three, the waterfall moves past them to SpotX.
            AdStandIns.setNoFill(noFill, true);
        }
        AdStandIns.setFrozen("SpotX", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // a device up longer than SpotX's 30 s request interval
        ActivityController<TaskOverviewActivity> overview = Backend.openPlayTask("auth0|frozen");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the networks load while the task is shown

        // Submitting the task is what starts the PostTask waterfall and, with it, the watchdog.
        overview.get().findViewById(R.id.submit_button).performClick();
        Intent[] started = new Intent[1];
        // Each check advances the main looper by 500 ms, so the delays between networks elapse
        // step by step until some activity start is recorded.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the player's ad fails; 2.5 s later SpotX
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        }, 20000);
        assertEquals(SpotXActivity.class.getName(), started[0].getComponent().getClassName());
        // The overview is paused before the SpotX activity is set up, so the SpotX activity
        // becomes the resumed one on top.
        overview.pause();
        // setup() drives the started intent through create, start and resume; the SpotX activity
        // is set to freeze, so it stays on top for the watchdog to see.
        Robolectric.buildActivity(SpotXActivity.class, started[0]).setup();

        // The watchdog starts a minute after the waterfall and checks once a second.
        Backend.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 200000);
        assertEquals(ProcessPhoenix.class.getName(), started[0].getComponent().getClassName());
        // ProcessPhoenix carries the activities to relaunch in this extra; the first must be
        // LaunchActivity.
        List<Intent> next = started[0].getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(LaunchActivity.class.getName(), next.get(0).getComponent().getClassName());
        // The first log under the "Answers" tag names the class of the frozen activity.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains(SpotXActivity.class.getName()));
        // The daily usage metrics were written to default preferences before the restart and
        // include SpotX.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("ad_network_usage_daily_metrics", "")
                .contains("SpotX"));
        overview.destroy();
    }

    @Test
    public void anUnlistedActivityStuckOnTopIsLoggedAsAWarning() {
        // Only checkActivity is exercised here, so the monitor is built with null and no waterfall
        // behind it.
        FrozenActivityMonitor monitor = new FrozenActivityMonitor(null);
        Activity stuck = new Activity();
        // The same activity is passed on every call, so the monitor keeps seeing one activity
        // stuck on top.
        for (int i = 0; i < 76; i++) {
            monitor.checkActivity(null, stuck);
        }
        ShadowLog.LogItem warning = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.WARN, warning.type);
        // The warning ends with the class name of the activity that is not in the monitor's known
        // cases.
        assertEquals("may want to add this case to the rest. android.app.Activity", warning.msg);
    }
}
