/*
 * Checks that the video player receives one VAST tag per configured provider, in the configured
 * order, with each tag carrying the advertising id. It also checks that a single built tag reports
 * the carrier and network from device state. The first test opens a play task through Backend,
 * reaches the player through two private fields and waits until an ad is available before it reads
 * the ad schedule. The second test calls VastTagBuilder directly and collects the first tag
 * through a listener. Backend.reset after each test keeps backend state from leaking into the next
 * one.
 */
package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.Backend;
import com.priratix.R;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.util.VastTagBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: VAST tags from the config's VAST order and the advertising id, handed to the player. */
@RunWith(RobolectricTestRunner.class)
public class VastTagsTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    /**
     * Reads a private field by name from the runtime class of owner; getDeclaredField only sees
     * fields declared on that exact class, so a field inherited from a superclass would throw
     * NoSuchFieldException instead.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void thePlayerGetsOneTagPerConfiguredVastProviderWithTheAdvertisingId() throws Exception {
        TaskOverviewActivity activity = Backend.openPlayTask("auth0|vast").get();
        // The player is reached through the activity's ad waterfall field and then the waterfall's
        // player wrapper field, so a renamed field fails here before any assertion runs.
        JWPlayerWrapper player = (JWPlayerWrapper) field(field(activity, "adWaterfall"), "jwPlayerWrapper");
        // Polls for up to 10000 ms until an ad is available, so the media item and its ad schedule
        // are set before they are read below.
        Backend.await(player::isAdAvailable, 10000);

        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        List<String> providers = new ArrayList<>();
        // Only the first ad schedule entry is checked; the resolver maps each of its tags back to
        // the provider it was built for, so the collected list must match the configured order
        // entry for entry.
        for (String tag : player.mediaItem.getAdSchedule().get(0).getSource().getTags()) {
            assertTrue(tag, tag.contains("=" + adId));
            providers.add(player.vastResolver.getProvider(tag));
        }
        assertEquals(Arrays.asList("AerservVAST", "Nexage", "Freewheel", "GenesisMedia", "SmartAdRTB", "BrightRoll"), providers);
    }

    @Test
    public void brightRollTagKeepsTheCarrierWholeAndSaysCellWhenWifiIsOnButNotConnected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T Mobility");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A one-element array lets the anonymous listener write the result while the local stays
        // effectively final; onFailure leaves it null, so a failed build shows up as the await
        // below timing out.
        String[] tags = new String[1];
        new VastTagBuilder().buildVastTags(Arrays.asList("BrightRoll"), new ResolvedTagListener<String[]>() {
            public void onSuccess(String[] result) { tags[0] = result[0]; }
            public void onFailure(String message, int statusCode) { }
        });
        Backend.await(() -> tags[0] != null, 10000);

        Uri tag = Uri.parse(tags[0]);
        // getQueryParameter decodes the value, so getting the whole name back means the ampersand
        // inside it was encoded rather than splitting the query.
        assertEquals("AT&T Mobility", tag.getQueryParameter("br_carrier"));
        assertEquals(app.getString(R.string.app_store_url), tag.getQueryParameter("br_appurl"));
        // Wi-Fi is switched on but never connected, so the network type must still come out as
        // cell.
        assertEquals("cell", tag.getQueryParameter("br_network"));
    }
}
