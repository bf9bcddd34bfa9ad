/*
 * Runs the interstitial waterfall both inside a TaskOverviewActivity opened for a play task and as
 * standalone waterfalls. AdStandIns chooses which networks fail to load or show. runUntil steps
 * the main looper half a second at a time until a condition holds, and awaitPlayer first waits,
 * via reflection, for the JW Player wrapper's ad. A DisplayContentListener records each status's
 * last word plus an "end:" entry, so a run's provider order can be compared with a list. Other
 * tests destroy a waterfall mid-retry, clear its activity reference, and drive the static wrappers
 * on their own.
 */
package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.Backend;
import com.priratix.R;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.listeners.AdEventListener;
import com.priratix.listeners.DisplayContentListener;
import com.priratix.offerwall.interstitial.AmazonInterstitialWrapper;
import com.priratix.offerwall.interstitial.AppLovinInterstitialWrapper;
import com.priratix.offerwall.interstitial.HyprMediateWrapper;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.throttling.NoBackoffStrategy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // Each round idles half a second of looper time and then tests the condition;
        // Backend.await repeats rounds until it holds or its 30000 limit is reached.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        }, 30000);
    }

    @Test
    public void afterACompletedTaskTheProvidersRunInConfigOrderUntilOneAdLastsTenSeconds() throws Exception {
        // JWPlayer fails to show and three networks have no fill, so the first ad that plays is
        // HyprMX.
        AdStandIns.setShowFailure("JWPlayer", true);
        for (String noFill : new String[] {"YuMe", "AerServ", "SpotX"}) {
            AdStandIns.setNoFill(noFill, true);
        }
        TaskOverviewActivity activity = Backend.openPlayTask("auth0|ads").get();
        TextView status = activity.findViewById(R.id.task_status);
        // adWaterfall is private, so reflection reads it to wait for the player before submitting.
        java.lang.reflect.Field waterfallField = TaskOverviewActivity.class.getDeclaredField("adWaterfall");
        waterfallField.setAccessible(true);
        awaitPlayer((InterstitialAdWaterfall) waterfallField.get(activity));
        // Submitting the completed task is what starts the waterfall here.
        activity.findViewById(R.id.submit_button).performClick();

        runUntil(() -> status.getText().toString().endsWith("HyprMX"));
        assertEquals("Started playing ad for network: HyprMX", status.getText().toString());
        Thread.sleep(10000); // the 10 seconds are counted on the wall clock
        // A status without a space is the bare network name the run ended with.
        runUntil(() -> !status.getText().toString().contains(" "));
        assertEquals("HyprMX", status.getText().toString());
        assertEquals(1, AdNetworkMetrics.Instance().getPlayFailures("JWPlayer"));
        assertEquals(1, AdNetworkMetrics.Instance().getPlaySuccesses("HyprMX"));
        // YuMe's no-fill is counted once as a request failure.
        assertEquals(1, AdNetworkMetrics.Instance().getDailyRequestAdFailure("YuMe"));
    }

    private static List<String> concat(List<String> head, String... tail) {
        // Copies head so the caller's list is not changed.
        List<String> all = new ArrayList<>(head);
        all.addAll(Arrays.asList(tail));
        return all;
    }

    /** The player's ad id comes from a background thread; a run starts once the player's ad is loaded. */
    private static void awaitPlayer(InterstitialAdWaterfall waterfall) throws Exception {
        java.lang.reflect.Field playerField = InterstitialAdWaterfall.class.getDeclaredField("jwPlayerWrapper");
        playerField.setAccessible(true);
        AdNetworkWrapper player = (AdNetworkWrapper) playerField.get(waterfall);
        // A null player means this waterfall has no JW Player wrapper, and the wait ends at once.
        runUntil(() -> player == null || player.isAdAvailable());
    }

    /** The networks whose ads started, in order, and the name the run ended with. */
    private static List<String> run(TaskOverviewActivity host, InterstitialAdWaterfall.WaterfallMode mode) throws Exception {
        List<String> shown = new ArrayList<>();
        InterstitialAdWaterfall waterfall = new InterstitialAdWaterfall(host, (LinearLayout) host.findViewById(R.id.ad_container),
                recorder(shown), mode.name(), mode);
        waterfall.initialize();
        awaitPlayer(waterfall);
        waterfall.startWaterfall();
        // A run ends once the last recorded entry starts with "end:".
        runUntil(() -> shown.size() > 0 && shown.get(shown.size() - 1).startsWith("end:"));
        // Each run's waterfall is destroyed before the next run reuses the same host.
        waterfall.destroy();
        return shown;
    }

    private static DisplayContentListener recorder(List<String> shown) {
        return new DisplayContentListener() {
            @Override
            public void onWaterfallFinished(String networkName, boolean adShown) {
                shown.add("end:" + networkName);
            }

            @Override
            public void onStatusUpdate(String status) {
                // Keeps the text after the last space: "Started playing ad for network: HyprMX"
                // becomes "HyprMX". A status with no space is kept whole, since lastIndexOf
                // returns -1 and substring starts at 0.
                shown.add(status.substring(status.lastIndexOf(' ') + 1));
            }

            @Override
            public void onAdClosed() {
            }
        };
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
        // Preroll uses the video order without HyprMX.
        preroll.remove("HyprMX");
        assertEquals(concat(preroll, "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.Preroll));
        assertEquals(concat(video, "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.PostTask));
        // PostTaskWithStaticAds tries the video providers first, then AppLovin and Amazon.
        assertEquals(concat(video, "AppLovin", "Amazon", "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.PostTaskWithStaticAds));
        // StaticInterstitial tries AppLovin, then Amazon, then HyprMX.
        assertEquals(Arrays.asList("AppLovin", "Amazon", "HyprMX", "end:none"), run(host, InterstitialAdWaterfall.WaterfallMode.StaticInterstitial));
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void forgetActivity(Object owner) throws Exception {
        // Clearing activityRef makes its get() return null, as it would once the activity has been
        // collected.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField("activityRef");
        field.setAccessible(true);
        ((WeakReference<?>) field.get(owner)).clear();
    }

    @Test
    public void aDestroyedWaterfallDropsItsPendingRetryAndOneWhoseActivityIsGoneEndsInNone() throws Exception {
        AdStandIns.setShowFailure("AppLovin", true);
        TaskOverviewActivity host = Backend.openPlayTask("auth0|ads").get();
        List<String> shown = new ArrayList<>();
        InterstitialAdWaterfall.WaterfallMode mode = InterstitialAdWaterfall.WaterfallMode.StaticInterstitial;
        // This waterfall has no ad container.
        InterstitialAdWaterfall waterfall = new InterstitialAdWaterfall(host, null, recorder(shown), mode.name(), mode);
        waterfall.initialize();
        advance(1);
        waterfall.startWaterfall(); // AppLovin fails to show; the next provider is due in 2.5 s
        advance(1);
        // Destroyed one second before the next provider is due at 2.5 s; the five further seconds
        // show the retry never reports.
        waterfall.destroy();
        advance(5);
        assertEquals(new ArrayList<>(), shown);

        // The same waterfall is reinitialized after destroy.
        waterfall.initialize();
        forgetActivity(waterfall);
        waterfall.startWaterfall();
        // With its activity gone, startWaterfall ends in none at once, before any looper time
        // passes.
        assertEquals(Arrays.asList("end:none"), shown);
        waterfall.destroy();
    }

    @Test
    public void theStaticWrappersReportTheEndOfAShownAdAndAShowWithoutAReadyAd() throws Exception {
        AdStandIns.setStaticAds("AppLovin", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // The proxy records every listener call as "method:first argument", whatever methods
        // AdEventListener declares.
        AdEventListener listener = (AdEventListener) Proxy.newProxyInstance(AdEventListener.class.getClassLoader(),
                new Class<?>[] {AdEventListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + ":" + args[0]);
                    return null;
                });

        HyprMediateWrapper hyprMx = new HyprMediateWrapper(host, new NoBackoffStrategy("HyprMX"), listener);
        hyprMx.initialize();
        advance(1);
        hyprMx.show();
        // Thirteen seconds of looper time let the shown ad run to its end.
        advance(13);
        assertFalse(hyprMx.isAdAvailable()); // the shown ad is used up

        AppLovinInterstitialWrapper appLovin = new AppLovinInterstitialWrapper(host, new NoBackoffStrategy("AppLovin"), listener);
        appLovin.initialize();
        advance(1);
        appLovin.show();
        advance(13);
        assertEquals("onAdFinished:AppLovin", events.get(events.size() - 1)); // closed by the user
        // The result is unused; the call is made just before the activity reference is cleared,
        // and the next second of looper time must then pass without error.
        appLovin.isAdAvailable();
        forgetActivity(appLovin); // the next ad arrives after the activity is gone
        advance(1);

        AmazonInterstitialWrapper amazon = new AmazonInterstitialWrapper(host, new NoBackoffStrategy("Amazon"), listener);
        amazon.initialize();
        // show is called with no looper time passed since initialize, so no ad has loaded yet.
        amazon.show(); // before its ad is ready
        assertEquals("onAdFailure:Amazon", events.get(events.size() - 1));
    }
}
