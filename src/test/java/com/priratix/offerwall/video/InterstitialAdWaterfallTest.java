package com.priratix.offerwall.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.R;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.model.PlayTask;
import com.priratix.repository.TaskRepository;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.AdStandIns;

/** Job 18: the PostTask interstitial waterfall that TaskOverviewActivity runs after a completed task. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdWaterfallTest {

    @After
    public void tearDown() throws Exception {
        AdStandIns.reset();
        Backend.reset();
    }

    private TaskOverviewActivity openPlayTask() throws Exception {
        Backend.signIn(new JSONObject().put("auth0_userId", "auth0|ads"));
        TaskRepository.getInstance().fetchMobileConfig(new Outcome<>());
        Outcome<Object> tasks = new Outcome<>();
        TaskRepository.getInstance().fetchPlayTasks(tasks);
        PlayTask task = tasks.await().<PlayTask>list().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOverviewActivity.class)
                .putExtra("EXTRA_TASK_ID", task.getParseId());
        return Robolectric.buildActivity(TaskOverviewActivity.class, intent).setup().get();
    }

    @Test
    public void triesProvidersInConfigOrderUntilAnAdRunsLongEnough() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AdStandIns.setNoFill("JWPlayer", true);
        AdStandIns.setNoFill("YuMe", true);
        TaskOverviewActivity activity = openPlayTask();
        TextView status = activity.findViewById(R.id.task_status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t0 = System.currentTimeMillis(); java.util.Date d0 = new java.util.Date();
        activity.findViewById(R.id.submit_button).performClick();
        Backend.await(() -> status.getText().length() > 0, 20000);
        for (int i = 0; i < 60 && !status.getText().toString().matches("\\w+"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("STATUS " + status.getText());
        }
        System.out.println("TIME " + (System.currentTimeMillis() - t0) + " " + (new java.util.Date().getTime() - d0.getTime()));
        assertEquals("AerServ", status.getText().toString());
    }
}
