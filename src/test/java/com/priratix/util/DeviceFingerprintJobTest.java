/*
 * Holds two tests of DeviceInfo. The first starts the background task for a signed-in user, polls
 * the backend's DeviceFingerprint class for a row pointing at that user, and compares the stored
 * report with the instance id and the stored fingerprint's OS release. The second builds one
 * DeviceInfo without a last known location and one with a GPS fix. It shows that computeSignature
 * leaves the location out, gives 44 characters, changes with the signed-in user and is empty with
 * no user.
 */
package com.priratix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.iid.InstanceID;
import com.parse.ParseUser;
import com.priratix.Backend;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the device fingerprint sent to /devicefingerprint, and its signature. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @Test
    public void theFingerprintIsSentWithTheInstanceIdAndTheUser() throws Exception {
        String userId = Backend.signIn(null).getString("objectId");
        DeviceInfo.startBackgroundTask();

        // The where clause is JSON matching the user pointer, URL-encoded so it can ride in the
        // query string.
        String where = URLEncoder.encode(new JSONObject().put("user", Backend.pointer("_User", userId)).toString(), "UTF-8");
        // The lambda cannot assign a local variable, so it writes its result into this one-element
        // array for the lines after the wait.
        JSONArray[] stored = new JSONArray[1];
        // The condition is true only once at least one stored row comes back; 20000 is the limit
        // handed to Backend.await while the background task does its work.
        Backend.await(() -> {
            try {
                stored[0] = Backend.parse("GET", "classes/DeviceFingerprint?where=" + where, null, true, null).getJSONArray("results");
            } catch (Exception e) {
                // The query throws checked exceptions, so they are wrapped in an unchecked
                // AssertionError to leave the lambda.
                throw new AssertionError(e);
            }
            return stored[0].length() > 0;
        }, 20000);
        JSONObject report = stored[0].getJSONObject(0).getJSONObject("report");
        assertEquals(InstanceID.getInstance(context).getId(), report.getString("clientId"));
        assertEquals(SettingsStore.getDeviceFingerprint(context).getOsRelease(), report.getString("osRelease"));
    }

    @Test
    public void theSignatureLeavesTheLocationOutAndIsKeyedByTheUser() throws Exception {
        Backend.signIn(null);
        // This instance is built before the shadow location manager has a provider or a fix, so it
        // has no location.
        DeviceInfo nowhere = new DeviceInfo(context, "client");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7849);
        here.setLongitude(-122.4074);
        LocationManager manager = context.getSystemService(LocationManager.class);
        // Enabling the GPS provider and giving it a last known fix is what lets the second
        // DeviceInfo pick up the coordinates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DeviceInfo located = new DeviceInfo(context, "client");

        String signature = located.computeSignature();
        // The signatures match even though only the located instance carries latitude (checked on
        // the next line), so the location is not part of the signed data.
        assertEquals(nowhere.computeSignature(), signature);
        assertEquals(37.7849, new JSONObject(located.toJson()).getDouble("latitude"), 0);
        // 32 bytes take 11 Base64 groups of 4 characters, 44 in all with one '=' pad; trim drops
        // any line break the encoder appends.
        assertEquals(44, signature.trim().length()); // Base64 of a 32-byte HMAC-SHA256

        // A second signIn makes a different user current, and the signature changes with that
        // user.
        Backend.signIn(null);
        assertNotEquals(signature, located.computeSignature());
        ParseUser.logOut();
        // With no current user the signature is the empty string rather than an exception.
        assertEquals("", located.computeSignature());
    }
}
