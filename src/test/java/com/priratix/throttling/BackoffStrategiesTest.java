/*
 * Exercises the backoff strategies directly on Robolectric's elapsed clock and on a fixed Joda
 * time. Banner and random strategies are measured by how many seconds pass before canSendRequest
 * allows the next request after a failure or a success. The session strategy is checked by which
 * hours on which days it allows. Each strategy is initialised with init before it is asked.
 * secondsUntilAllowed both measures a wait and uses up the allowed request, so each later wait
 * counts from that request.
 */
package com.priratix.throttling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The backoff rules the waterfalls rest on: each strategy's intervals, session windows and skip days. */
@RunWith(RobolectricTestRunner.class)
public class BackoffStrategiesTest {

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        com.priratix.Backend.reset();
    }

    /** Seconds until canSendRequest allows a request, polled once a second (each allowed request restarts the wait). */
    private static int secondsUntilAllowed(BackoffStrategyInterface strategy) {
        // Checks first and only then advances one second, so a result of n means the request was
        // refused at n-1 seconds and allowed at n; the 4000-second cap turns a wait that never
        // ends into a failure.
        for (int seconds = 0; seconds < 4000; seconds++) {
            if (strategy.canSendRequest()) {
                return seconds;
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        throw new AssertionError("never allowed");
    }

    @Test
    public void bannerBackoffWaitsThirtySecondsAndItsStepAfterAFailure() {
        // The elapsed clock starts at 100 s before the strategy is created, so the first request
        // is allowed at once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        BannerBackoffStrategy strategy = new BannerBackoffStrategy("AdMob", 60);
        strategy.init();
        assertTrue(strategy.canSendRequest());
        strategy.requestFailed();
        // After a failure the wait is the 60-second step, refused at 60 s and allowed at 61; after
        // a success it is 30 s, measured as 31.
        assertEquals(61, secondsUntilAllowed(strategy));
        strategy.requestSucceeded();
        assertEquals(31, secondsUntilAllowed(strategy));
    }

    @Test
    public void randomBackoffsDrawTheirWaitsFromTheirWindows() {
        RandomBackoffStrategy random = new RandomBackoffStrategy("YuMe", 30, 120);
        random.init();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(random.canSendRequest());
        for (int i = 0; i < 5; i++) { // waits count from the last allowed request
            random.requestFailed();
            int afterFailure = secondsUntilAllowed(random);
            // Each wait after a failure falls inside the window of 30 to 120 seconds, plus the
            // polling second.
            assertTrue(afterFailure + " s", afterFailure >= 31 && afterFailure <= 121);
            random.requestSucceeded();
            // After a success the wait is at most 31 seconds.
            assertTrue(secondsUntilAllowed(random) <= 31);
        }
        RandomBannerBackoffStrategy banner = new RandomBannerBackoffStrategy("AerServ", 10, 300, 1800);
        banner.init();
        // Uses up the first allowed request, so every failure below is timed from an allowed
        // request.
        secondsUntilAllowed(banner);
        for (int i = 0; i < 5; i++) {
            banner.requestFailed(); // the whole window moves up by the step; its minimum is at least 30 s
            int shifted = secondsUntilAllowed(banner);
            // With a step of 1800 and a window of 10 to 300 whose minimum is raised to 30, a
            // failure waits 1800 plus 30 to 300 seconds, measured as 1831 to 2101.
            assertTrue(shifted + " s", shifted >= 1831 && shifted <= 2101);
        }
        RandomBannerBackoffStrategy narrow = new RandomBannerBackoffStrategy("AerServ", 10, 20, 60);
        narrow.init();
        secondsUntilAllowed(narrow);
        narrow.requestFailed(); // the raised minimum is also the maximum
        // With 10, 20 and 60, raising the minimum to 30 also lifts the 20-second maximum to 30, so
        // the wait is exactly 60 plus 30, measured as 91.
        assertEquals(91, secondsUntilAllowed(narrow));
    }

    /**
     * Pins Joda time to the given day of the month at half past the hour in UTC, and moves the
     * elapsed clock one second so each check runs at a later elapsed time.
     */
    private static void at(int day, int hour) {
        // January 2024 starts on a Monday
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, day, hour, 30, DateTimeZone.UTC).getMillis());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @Test
    public void sessionStrategyAllowsRequestsInsideTodaysWindowsAndNotOnTheGroupsSkipDay() {
        at(1, 9); // signed out: user group 0; on Mondays its two 8-hour windows start at 08:00 and 20:00
        // Two windows of 480 minutes each; the same arguments are used again for the year-end
        // instance.
        SessionStrategy strategy = new SessionStrategy("Tremor", 30, 60, 2, 2, 480, 240, 0);
        strategy.init();
        assertTrue(strategy.canSendRequest());
        at(1, 17);
        // 17:30 falls in the gap between the window ending at 16:00 and the one starting at 20:00.
        assertFalse(strategy.canSendRequest());
        at(1, 21);
        assertTrue(strategy.canSendRequest());
        at(7, 9); // Sunday: group 0's skip day
        assertFalse(strategy.canSendRequest());
        at(2, 9); // Tuesday: the call that recalculates the windows (00:00-08:00, 12:00-20:00) refuses
        assertFalse(strategy.canSendRequest());
        at(2, 10);
        // 10:30 lies between Tuesday's windows, while 13:30 lies inside the second one.
        assertFalse(strategy.canSendRequest());
        at(2, 13);
        assertTrue(strategy.canSendRequest());

        // Windows kept from a year's last day (Tuesday) are recalculated on the next year's first
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 12, 31, 13, 30, DateTimeZone.UTC).getMillis());
        SessionStrategy yearEnd = new SessionStrategy("Tremor", 30, 60, 2, 2, 480, 240, 0);
        yearEnd.init();
        assertTrue(yearEnd.canSendRequest());
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 1, 1, 9, 30, DateTimeZone.UTC).getMillis());
        // The first check on the new year's first day refuses; one elapsed second later the same
        // time is allowed inside that day's first window.
        assertFalse(yearEnd.canSendRequest());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(yearEnd.canSendRequest()); // Wednesday's first window: 08:00-16:00
    }
}
