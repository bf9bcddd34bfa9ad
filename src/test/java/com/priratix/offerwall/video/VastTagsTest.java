package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.model.MobileConfig;
import com.priratix.model.PlayTask;
import com.priratix.repository.TaskRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Backend.signIn(new org.json.JSONObject().put("auth0_userId", "auth0|vast"));
        Outcome<MobileConfig> config = new Outcome<>();
        TaskRepository.getInstance().fetchMobileConfig(config);
        config.await();
        Outcome<Object> tasks = new Outcome<>();
        TaskRepository.getInstance().fetchPlayTasks(tasks);
        PlayTask task = tasks.await().<PlayTask>list().get(0);
        TaskOverviewActivity activity = Robolectric.buildActivity(TaskOverviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskOverviewActivity.class).putExtra("EXTRA_TASK_ID", task.getParseId()))
                .setup().get();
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
