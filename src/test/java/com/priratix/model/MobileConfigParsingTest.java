/*
 * Builds MobileConfig directly from maps shaped like the backend's response, starting from the
 * five keys that required() supplies. The tests check what the getters return when optional keys
 * are absent, when the network config string is malformed, and when placement types differ in
 * letter case.
 */
package com.priratix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priratix.Backend;
import com.priratix.offerwall.video.InterstitialAdWaterfall.WaterfallMode;
import com.priratix.throttling.AdNetworkConfig.NetworkType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MobileConfig from the backend's map: optional keys keep their defaults, a malformed network config is dropped. */
@RunWith(RobolectricTestRunner.class)
public class MobileConfigParsingTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private static Map<String, Object> required() {
        // A fresh map per call, so one test's additions never reach the other.
        Map<String, Object> map = new HashMap<>();
        map.put("shouldForceUpgrade", false);
        map.put("acorns_per_dollar", 1000.0);
        map.put("min_withdraw_amount", 5.0);
        map.put("signup_bonus", 0.5);
        map.put("video_provider_order", List.of("YuMe", "HyprMX"));
        return map;
    }

    @Test
    public void optionalKeysKeepTheirDefaultsAndAMalformedNetworkConfigIsDropped() {
        Map<String, Object> map = required();
        // Truncated JSON drops the whole network config rather than reading part of it, so even
        // the unfiltered query with null comes back empty.
        map.put("video_network_config", "[{\"networkName\": ");
        MobileConfig config = new MobileConfig(map);

        assertTrue(config.getAdNetworkConfig(null).isEmpty());
        assertTrue(config.getProviderOrder(WaterfallMode.StaticInterstitial).isEmpty());
        assertTrue(config.getVastProviderOrder().isEmpty());
        // Only the post-task mode with static ads returns video_provider_order. The static
        // interstitial and VAST orders stay empty without keys of their own.
        assertEquals(List.of("YuMe", "HyprMX"), config.getProviderOrder(WaterfallMode.PostTaskWithStaticAds));
        // 8 and 0 are the defaults for these two optional keys, which the map leaves out.
        assertEquals(8, config.getGifPlaySeconds());
        assertEquals(0, config.getAcornsPerBonusVideo());
    }

    @Test
    public void networksAreFilteredByPlacementTypeWhateverItsCase() {
        Map<String, Object> map = required();
        // Placement types are given in lower case and in capitalised case, and each matches its
        // enum constant. The Banner query returns just the one entry.
        map.put("video_network_config", "[{\"networkName\": \"YuMe\", \"placementType\": \"preroll\"},"
                + " {\"networkName\": \"AdMob\", \"placementType\": \"Banner\"}]");
        MobileConfig config = new MobileConfig(map);

        assertEquals("YuMe", config.getAdNetworkConfig(NetworkType.Preroll).get(0).getNetworkName());
        assertEquals("AdMob", config.getAdNetworkConfig(NetworkType.Banner).get(0).getNetworkName());
        assertEquals(1, config.getAdNetworkConfig(NetworkType.Banner).size());
    }
}
