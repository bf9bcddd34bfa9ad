/*
 * Signs a user in, fetches the served mobile config and waits for it, then checks the
 * VideoNetworkThrottle singleton against that config. The fetch is awaited before Instance() is
 * taken, so every check runs after the config has arrived. The first group of checks maps network
 * keys to backoff strategy classes. The second group shows that daily caps throttle a network once
 * AdNetworkMetrics has counted enough requests or successes. The second group also shows that a
 * key the config does not list is never throttled.
 */
package com.priratix.throttling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.model.MobileConfig;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: VideoNetworkThrottle reads each network's strategy and daily caps from the served config. */
@RunWith(RobolectricTestRunner.class)
public class VideoNetworkThrottleTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @Test
    public void eachConfiguredStrategyIsCreatedAndTheDailyCapsStopANetwork() throws Exception {
        Backend.signIn(new JSONObject().put("auth0_userId", "auth0|throttle"));
        Outcome<MobileConfig> config = new Outcome<>();
        TaskRepository.getInstance().fetchMobileConfig(config);
        config.await();
        VideoNetworkThrottle throttle = VideoNetworkThrottle.Instance();

        assertEquals(NoBackoffStrategy.class, throttle.getBackoffStrategy("JWPlayer").getClass());
        assertEquals(RandomBackoffStrategy.class, throttle.getBackoffStrategy("YuMe").getClass());
        assertEquals(SessionStrategy.class, throttle.getBackoffStrategy("AerServ").getClass());
        assertEquals(BannerBackoffStrategy.class, throttle.getBackoffStrategy("SpotX").getClass());
        // A key the config does not list falls back to NoBackoffStrategy instead of failing.
        assertEquals(NoBackoffStrategy.class, throttle.getBackoffStrategy("Unlisted").getClass());

        AdNetworkMetrics metrics = AdNetworkMetrics.Instance();
        // Caps of 0 throttle the network before anything has been recorded for it.
        assertTrue(throttle.shouldThrottle("InMobi")); // caps of 0
        // Each pass checks before it records, so passes 1 to 5 see 0 to 4 successes and stay open;
        // the check after the loop sees 5 and is throttled.
        for (int i = 0; i < 5; i++) {
            assertFalse(throttle.shouldThrottle("HyprMX"));
            metrics.recordRequestAdSuccess("HyprMX"); // 5 successful requests a day
        }
        assertTrue(throttle.shouldThrottle("HyprMX"));
        // This cap counts plain requests, not successes, so recordRequest alone reaches it: checks
        // 1 to 20 pass and the 21st is throttled.
        for (int i = 0; i < 20; i++) {
            assertFalse(throttle.shouldThrottle("Amazon"));
            metrics.recordRequest("Amazon"); // 20 requests a day
        }
        assertTrue(throttle.shouldThrottle("Amazon"));
        // Caps reached by other networks leave an unlisted key untouched.
        assertFalse(throttle.shouldThrottle("Unlisted"));
    }
}
