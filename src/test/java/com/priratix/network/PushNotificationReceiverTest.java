/*
 * Exercises the app's handling of Parse push broadcasts under Robolectric. Each push sends a
 * RECEIVE intent carrying a JSON payload, then runs the main looper. The test then checks the
 * posted notifications, badge counts, preference flags and local broadcasts. A local listener
 * registered before every test records each action with its badge increment, so the two tests can
 * contrast what a logged-out push shows with what a logged-in push forwards. Backend.reset after
 * each test clears server and user state.
 */
package com.priratix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.activity.MainActivity;
import com.priratix.badge.BadgeCounter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 24: Parse pushes delivered to the manifest's PushNotificationBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {

    /**
     * Each entry reads "action:increment", using 0 when the intent has no EXTRA_BADGE_INCREMENT.
     * So "com.priratix.MY_TASK_BADGE:1" means one badge step.
     */
    private final List<String> local = new ArrayList<>();
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only these three actions reach the recorder; local broadcasts with any other action go
        // unrecorded.
        IntentFilter filter = new IntentFilter("com.priratix.WITHDRAW_REWARDS");
        filter.addAction("com.priratix.SHOULD_UPDATE_MY_TASKS");
        filter.addAction("com.priratix.MY_TASK_BADGE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction() + ":" + intent.getIntExtra("EXTRA_BADGE_INCREMENT", 0));
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private void push(String data) {
        // Clearing first means each assertion on local sees only the broadcasts caused by this one
        // push.
        local.clear();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
        // The broadcast is delivered through the main looper, so idling it makes the results
        // visible before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences flags() {
        return app.getSharedPreferences("priratix_app_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void loggedOutPushesNotifyAndCountBadges() {
        // With no current user, type 0 with a message does four things: it posts notification 0
        // opening MainActivity, bumps the withdraw-rewards badge and sets accept_push_came, all
        // without any local broadcast.
        push("{\"type\": 0, \"message\": \"Your task was accepted\"}");
        Notification shown = notifications.getNotification(0);
        assertEquals("Your task was accepted", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, BadgeCounter.WITHDRAW_REWARDS.getCount());
        assertTrue(flags().getBoolean("accept_push_came", false));
        assertTrue(local.isEmpty());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After cancelAll, none of these may post anything: type 0 without a message, unknown type
        // 7, or a payload whose JSON is cut off. The badge stays at 1 and reject_push_came stays
        // false, so the truncated type 1 is not acted on.
        push("{\"type\": 0}");
        push("{\"type\": 7, \"message\": \"other\"}");
        push("{\"type\": 1, \"message\": \"no json");
        assertEquals(0, notifications.size());
        assertEquals(1, BadgeCounter.WITHDRAW_REWARDS.getCount());
        assertFalse(flags().getBoolean("reject_push_came", false));

        // A well-formed type 1 counts a my-tasks badge and sets reject_push_came even without a
        // message, still posting no notification.
        push("{\"type\": 1}");
        assertEquals(1, BadgeCounter.MY_TASKS.getCount());
        assertTrue(flags().getBoolean("reject_push_came", false));
        assertEquals(0, notifications.size());
    }

    @Test
    public void loggedInPushesGoOutAsLocalBroadcasts() throws Exception {
        // From here a backend user is current, and the same payloads are forwarded as local
        // broadcasts instead.
        ParseUser.become(Backend.newUser(null).getString("sessionToken"));

        push("{\"type\": 0, \"message\": \"Your task was accepted\"}");
        // Type 0 sends two broadcasts in this order: withdraw rewards with increment 1, then a
        // tasks refresh with no increment.
        assertEquals(List.of("com.priratix.WITHDRAW_REWARDS:1", "com.priratix.SHOULD_UPDATE_MY_TASKS:0"), local);
        assertTrue(flags().getBoolean("accept_push_came", false));

        push("{\"type\": 1}");
        assertEquals(List.of("com.priratix.MY_TASK_BADGE:1"), local);
        assertTrue(flags().getBoolean("reject_push_came", false));

        // An unknown type still sends a tasks refresh when logged in, though logged out it did
        // nothing.
        push("{\"type\": 7}");
        assertEquals(List.of("com.priratix.SHOULD_UPDATE_MY_TASKS:0"), local);

        // In this test no notification is posted and the stored badge counters are left at zero,
        // so their sum must be 0.
        assertNull(notifications.getNotification(0));
        assertEquals(0, BadgeCounter.WITHDRAW_REWARDS.getCount() + BadgeCounter.MY_TASKS.getCount());
    }
}
