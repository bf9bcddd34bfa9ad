/*
 * Checks that AdNetworkMetrics keeps its counters across a new instance and that, when the hour
 * rolls over, it sends the finished hour's counts to the backend. Joda time is pinned with
 * DateTimeUtils so that hour and day boundaries fall exactly. The singleton's static field is
 * cleared to force a reload from stored data, and the main looper is idled so the delayed report
 * runs. tearDown restores Joda's system clock and resets the backend.
 */
package com.priratix.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.priratix.Backend;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: ad network metrics, kept across a restart and reported to the backend each hour. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkMetricsTest {

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        Backend.reset();
    }

    @Test
    public void countersOutliveTheInstanceAndAnHoursRolloverSendsTheFinishedHour() throws Exception {
        JSONObject user = Backend.signIn(null);
        long hour = 3600 * 1000L;
        // Rounds now down to a whole multiple of a day in epoch millis, which is midnight UTC,
        // then adds ten hours and one minute; for example, 1.5 days of millis becomes 1 day plus
        // 10:01.
        long start = System.currentTimeMillis() / (24 * hour) * (24 * hour) + 10 * hour + 60 * 1000L; // 10:01 UTC
        DateTimeUtils.setCurrentMillisFixed(start);
        AdNetworkMetrics.Instance().recordRequest("YuMe");
        AdNetworkMetrics.Instance().recordPlaySuccess("YuMe");
        // The counters are stored before the instance is dropped, so the checks below read what
        // was persisted.
        AdNetworkMetrics.Instance().storeMetrics(null);

        Field instance = AdNetworkMetrics.class.getDeclaredField("_instance"); // as after a restart
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(1, AdNetworkMetrics.Instance().getDailyRequestCount("YuMe"));
        assertEquals(1, AdNetworkMetrics.Instance().getPlaySuccesses("YuMe"));

        // Exactly one hour later, the next request falls into a new hour.
        DateTimeUtils.setCurrentMillisFixed(start + hour);
        AdNetworkMetrics.Instance().recordRequest("YuMe");
        // Play successes count per hour and restart at zero, while the request count is daily and
        // keeps the earlier request, giving 2.
        assertEquals(0, AdNetworkMetrics.Instance().getPlaySuccesses("YuMe")); // a new hour
        assertEquals(2, AdNetworkMetrics.Instance().getDailyRequestCount("YuMe"));
        // Idling the main looper for ten minutes lets the report scheduled after the rollover run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // the report's random delay

        // The query filters DeviceNetworkMetrics rows by a pointer to the signed-in user,
        // URL-encoded for the where parameter.
        String where = URLEncoder.encode(new JSONObject().put("user", Backend.pointer("_User", user.getString("objectId"))).toString(), "UTF-8");
        JSONArray[] reports = new JSONArray[1];
        // Polls for up to 20000 ms; a failed request is rethrown unchecked because the lambda
        // cannot throw a checked exception.
        Backend.await(() -> {
            try {
                reports[0] = Backend.parse("GET", "classes/DeviceNetworkMetrics?where=" + where, null, true, null).getJSONArray("results");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return reports[0].length() > 0;
        }, 20000);
        JSONObject report = reports[0].getJSONObject(0).getJSONObject("report");
        // The report covers only the finished hour: one request and one success, without the
        // request made after the rollover.
        assertEquals(1, report.getJSONObject("adMetrics").getInt("AN/YuMe/Requests/Total"));
        assertEquals(1, report.getJSONObject("adMetrics").getInt("AN/YuMe/Plays/Success"));
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId(), report.getString("instanceId"));
    }
}
