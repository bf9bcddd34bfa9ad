/*
 * Checks the banner waterfall's timing and daily caps. Before MainActivity opens, AdStandIns sets
 * which networks have no fill and pre-recorded requests put AppLovin at its daily cap. The
 * activity then opens for a signed-in user with the mobile config loaded. The test advances the
 * main looper's clock and reads AdNetworkMetrics daily counters and the banner container's child
 * count. A second waterfall in Multiple mode then fills its own container.
 */
package com.priratix.offerwall.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.R;
import com.priratix.activity.MainActivity;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.AdStandIns;

/** Job 20: the banner waterfall in MainActivity's banner container. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdWaterfallTest {

    @After
    public void tearDown() throws Exception {
        AdStandIns.reset();
        Backend.reset();
    }

    private MainActivity openMain() throws Exception {
        // The config fetch is awaited before the activity is built, so the waterfall starts with
        // the config already in place.
        Backend.signIn(new JSONObject().put("auth0_userId", "auth0|banners"));
        Outcome<com.priratix.model.MobileConfig> config = new Outcome<>();
        TaskRepository.getInstance().fetchMobileConfig(config);
        config.await();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void advance(int seconds) {
        // idleFor moves the looper clock forward and runs every message due in that span, so
        // delayed retries fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long requests(String network) {
        // Banner counters are keyed by the network name plus "_Banner".
        return AdNetworkMetrics.Instance().getDailyRequestCount(network + "_Banner");
    }

    @Test
    public void singleShowsOneBannerMultipleShowsEachWithBackoffAndDailyCaps() throws Exception {
        AdStandIns.setNoFill("AdMob", true);
        for (int i = 0; i < 100; i++) {
            AdNetworkMetrics.Instance().recordRequest("AppLovin_Banner"); // AppLovin's daily cap is 100 requests
        }
        MainActivity main = openMain();
        LinearLayout single = main.findViewById(R.id.banner_container);
        advance(5);
        assertEquals(1, single.getChildCount());
        assertEquals(1, AdNetworkMetrics.Instance().getDailyRequestAdSuccesses("Amazon_Banner"));
        assertEquals(0, requests("AdMob")); // the banner strategy's first 30 seconds
        // By 60 seconds elapsed, AdMob has made its request and recorded one no-fill failure.
        advance(55);
        assertEquals(1, AdNetworkMetrics.Instance().getDailyRequestAdFailure("AdMob_Banner"));
        advance(40);
        // After 100 seconds in total there is one AdMob request; at 125 seconds there are two.
        assertEquals(1, requests("AdMob")); // 60 seconds after a failure
        advance(25);
        assertEquals(2, requests("AdMob"));
        // Single mode keeps one banner in the container however many retries run.
        assertEquals(1, single.getChildCount());
        assertEquals(0, requests("RhythmOne")); // capped at 0

        LinearLayout multiple = new LinearLayout(main);
        // In Multiple mode each network that fills adds its own view to this container.
        new BannerAdWaterfall(main, multiple, BannerAdWaterfall.DisplayMode.Multiple).start();
        advance(305);
        // Amazon and both AerServ tiers; AppLovin is over its cap, AdMob has no fill
        assertEquals(3, multiple.getChildCount());
        // Still 100, so no AppLovin request went past the cap.
        assertEquals(100, requests("AppLovin"));
    }
}
