package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.Backend;
import com.priratix.activity.TaskOverviewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: VAST tags from the config's VAST order and the advertising id, handed to the player. */
@RunWith(RobolectricTestRunner.class)
public class VastTagsTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void thePlayerGetsOneTagPerConfiguredVastProviderWithTheAdvertisingId() throws Exception {
        TaskOverviewActivity activity = Backend.openPlayTask("auth0|vast").get();
        JWPlayerWrapper player = (JWPlayerWrapper) field(field(activity, "adWaterfall"), "jwPlayerWrapper");
        Backend.await(player::isAdAvailable, 10000);

        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        List<String> providers = new ArrayList<>();
        for (String tag : player.mediaItem.getAdSchedule().get(0).getSource().getTags()) {
            assertTrue(tag, tag.contains("=" + adId));
            providers.add(player.vastResolver.getProvider(tag));
        }
        assertEquals(Arrays.asList("AerservVAST", "Nexage", "Freewheel", "GenesisMedia", "SmartAdRTB", "BrightRoll"), providers);
    }
}
