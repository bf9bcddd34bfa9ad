package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.Backend;
import com.priratix.R;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.listeners.DisplayContentListener;
import com.priratix.telemetry.AdNetworkMetrics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.AdStandIns;

/** Job 18: the interstitial waterfall, as TaskOverviewActivity runs it after a completed task. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdWaterfallTest {

    @After
    public void tearDown() throws Exception {
        AdStandIns.reset();
        Backend.reset();
    }

    /** Runs the main looper with its clock half a second ahead per round until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        }, 30000);
    }

    @Test
    public void afterACompletedTaskTheProvidersRunInConfigOrderUntilOneAdLastsTenSeconds() throws Exception {
        AdStandIns.setShowFailure("JWPlayer", true);
        for (String noFill : new String[] {"YuMe", "AerServ", "SpotX"}) {
            AdStandIns.setNoFill(noFill, true);
        }
        TaskOverviewActivity activity = Backend.openPlayTask("auth0|ads").get();
        TextView status = activity.findViewById(R.id.task_status);
        java.lang.reflect.Field waterfallField = TaskOverviewActivity.class.getDeclaredField("adWaterfall");
        waterfallField.setAccessible(true);
        awaitPlayer((InterstitialAdWaterfall) waterfallField.get(activity));
        activity.findViewById(R.id.submit_button).performClick();

        runUntil(() -> status.getText().toString().endsWith("HyprMX"));
        assertEquals("Started playing ad for network: HyprMX", status.getText().toString());
        Thread.sleep(10000); // the 10 seconds are counted on the wall clock
        runUntil(() -> !status.getText().toString().contains(" "));
        assertEquals("HyprMX", status.getText().toString());
        assertEquals(1, AdNetworkMetrics.Instance().getPlayFailures("JWPlayer"));
        assertEquals(1, AdNetworkMetrics.Instance().getPlaySuccesses("HyprMX"));
        assertEquals(1, AdNetworkMetrics.Instance().getDailyRequestAdFailure("YuMe"));
    }

    private static List<String> concat(List<String> head, String... tail) {
        List<String> all = new ArrayList<>(head);
        all.addAll(Arrays.asList(tail));
        return all;
    }

    /** The player's ad id comes from a background thread; a run starts once the player's ad is loaded. */
    private static void awaitPlayer(InterstitialAdWaterfall waterfall) throws Exception {
        java.lang.reflect.Field playerField = InterstitialAdWaterfall.class.getDeclaredField("jwPlayerWrapper");
        playerField.setAccessible(true);
        AdNetworkWrapper player = (AdNetworkWrapper) playerField.get(waterfall);
        runUntil(() -> player == null || player.isAdAvailable());
    }

    /** The networks whose ads started, in order, and the name the run ended with. */
    private static List<String> run(TaskOverviewActivity host, InterstitialAdWaterfall.WaterfallMode mode) throws Exception {
        List<String> shown = new ArrayList<>();
        DisplayContentListener listener = new DisplayContentListener() {
            @Override
            public void onWaterfallFinished(String networkName, boolean adShown) {
                shown.add("end:" + networkName);
            }

            @Override
            public void onStatusUpdate(String status) {
                shown.add(status.substring(status.lastIndexOf(' ') + 1));
            }

            @Override
            public void onAdClosed() {
            }
        };
        InterstitialAdWaterfall waterfall = new InterstitialAdWaterfall(host, (LinearLayout) host.findViewById(R.id.ad_container),
                listener, mode.name(), mode);
        waterfall.initialize();
        awaitPlayer(waterfall);
        waterfall.startWaterfall();
        runUntil(() -> shown.size() > 0 && shown.get(shown.size() - 1).startsWith("end:"));
        waterfall.destroy();
        return shown;
    }

    @Test
    public void eachModeTriesItsProvidersInOrderAndAdsUnderTenSecondsEndInNone() throws Exception {
        for (String noFill : new String[] {"AerServ", "SpotX", "Tremor"}) {
            AdStandIns.setNoFill(noFill, true);
        }
        TaskOverviewActivity host = Backend.openPlayTask("auth0|ads").get();
        // The player's ad is named by its VAST tag's provider; the session-strategy networks have no fill; InMobi is capped at 0.
        List<String> video = Arrays.asList("AerservVAST", "YuMe", "HyprMX", "AdColony3", "MillennialMedia", "GoogleImaPlayer");
        List<String> preroll = new ArrayList<>(video);
        preroll.remove("HyprMX");
        assertEquals(concat(preroll, "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.Preroll));
        assertEquals(concat(video, "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.PostTask));
        assertEquals(concat(video, "AppLovin", "Amazon", "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.PostTaskWithStaticAds));
        assertEquals(Arrays.asList("AppLovin", "Amazon", "HyprMX", "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.StaticInterstitial));
    }
}
