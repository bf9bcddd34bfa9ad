/*
 * Follows MainActivity's geofencing from the permission grant to the notification. A shadow of
 * LocationManager stores each proximity alert's PendingIntent with its centre and radius in a
 * static map, which the tests read and tearDown clears. fire sends an alert's intent with an
 * entering flag and idles the main looper so ProximityIntentReceiver handles it. The tests check
 * that alerts wait for the location grant, and which entering, exiting or disabled cases post or
 * withhold notification 1008 and keep or remove the alert.
 */
package com.priratix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.repository.TaskRepository;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 25: MainActivity's proximity alerts for nearby work tasks, once the location is granted, reach ProximityIntentReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceTest.ProximityLocationManager.class)
public class GeofenceTest {

    /** Robolectric's LocationManager keeps no proximity alerts; this one keeps them by their intent. */
    @Implements(LocationManager.class)
    public static class ProximityLocationManager extends ShadowLocationManager {
        /**
         * Static so tests can reach it without the shadow instance. It outlives each test, hence
         * the clear in tearDown, and it keeps insertion order.
         */
        static final Map<PendingIntent, double[]> alerts = new LinkedHashMap<>();

        @Implementation
        protected void addProximityAlert(double latitude, double longitude, float radius, long expiration,
                PendingIntent intent) {
            // The expiration is not kept. The array holds latitude, longitude and the radius
            // widened to double, in that order.
            alerts.put(intent, new double[] {latitude, longitude, radius});
        }

        @Implementation
        protected void removeProximityAlert(PendingIntent intent) {
            // Removing by the same PendingIntent key lets a test see that an alert was
            // unregistered.
            alerts.remove(intent);
        }
    }

    @After
    public void tearDown() throws Exception {
        ProximityLocationManager.alerts.clear();
        Backend.reset();
    }

    private static void fire(PendingIntent alert, boolean entering) throws Exception {
        // The entering extra uses the key of LocationManager.KEY_PROXIMITY_ENTERING and is filled
        // into the alert's saved intent when it is sent.
        alert.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra("entering", entering));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs Ann in at the market, where two work tasks are near. */
    private static Application signInAtTheMarket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParseUser.become(Backend.newUser(new JSONObject().put("firstName", "Ann")).getString("sessionToken"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7849);
        here.setLongitude(-122.4074);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix sits exactly at one task's point, so that task's alert can be
        // told apart by its coordinates later.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return app;
    }

    @Test
    public void withoutTheLocationGrantMainActivityAsksAndRegistersOnceGranted() throws Exception {
        Application app = signInAtTheMarket();
        // Denied after sign-in but before MainActivity starts, so the activity's first check finds
        // no location grant.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The tasks load without any alert appearing, which shows that registration waits on the
        // grant rather than on the tasks.
        Backend.await(() -> TaskRepository.getInstance().getWorkTasks() != null, 20000);
        assertTrue(ProximityLocationManager.alerts.isEmpty());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Two GRANTED results, one for each permission the activity asked for here.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // At least two alerts, one per nearby work task.
        Backend.await(() -> ProximityLocationManager.alerts.size() >= 2, 20000);
    }

    @Test
    public void enteringANearbyWorkTaskNotifiesOnceAWeek() throws Exception {
        Application app = signInAtTheMarket();

        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(() -> ProximityLocationManager.alerts.size() >= 2, 20000);
        PendingIntent market = null;
        PendingIntent other = null;
        for (Map.Entry<PendingIntent, double[]> alert : ProximityLocationManager.alerts.entrySet()) {
            // An alert counts as the market one only if its centre equals the device's fix
            // exactly. Every other alert ends up in other, the last one winning if there are more.
            boolean isMarket = alert.getValue()[0] == 37.7849 && alert.getValue()[1] == -122.4074;
            market = isMarket ? alert.getKey() : market;
            other = isMarket ? other : alert.getKey();
            assertEquals(MainActivity.GEOFENCE_RADIUS_METERS, alert.getValue()[2], 0);
        }
        // Each alert's saved intent names its task by the same extra that the overview activity
        // reads.
        String taskId = shadowOf(market).getSavedIntent().getStringExtra("EXTRA_TASK_ID");
        String otherId = shadowOf(other).getSavedIntent().getStringExtra("EXTRA_TASK_ID");

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        fire(market, true);
        Notification shown = notifications.getNotification(1008);
        assertEquals("Ann, earn 2,500 points at Bean There Coffee, just around the corner.",
                shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TaskOverviewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(taskId, opens.getStringExtra("EXTRA_TASK_ID"));
        // Notifying removes the alert that fired, while the other alert stays registered.
        assertFalse(ProximityLocationManager.alerts.containsKey(market));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // None of these four events may post: the market's second entry, an exit, a broadcast with
        // no task id, and an entry while the tracking preference is off.
        fire(market, true);
        fire(other, false);
        app.sendBroadcast(new Intent(app, ProximityIntentReceiver.class).putExtra("entering", true));
        shadowOf(Looper.getMainLooper()).idle();
        app.getSharedPreferences("priratix_app_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("location_tracking_enabled", false).commit();
        fire(other, true);
        assertNull(notifications.getNotification(1008));
        // A suppressed entry keeps its alert, unlike a notified one.
        assertTrue(ProximityLocationManager.alerts.containsKey(other));

        app.getSharedPreferences("priratix_app_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("location_tracking_enabled", true).commit();
        // With tracking back on, the same alert notifies and opens the other task.
        fire(other, true);
        assertEquals(otherId, shadowOf(notifications.getNotification(1008).contentIntent).getSavedIntent()
                .getStringExtra("EXTRA_TASK_ID"));
    }
}
