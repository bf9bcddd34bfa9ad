/*
 * Checks three groups of formatting helpers. The ParseUserProxy checks cover currency strings and
 * the age read from the current user's birthDate. ageOfUserBorn creates a user with a Parse Date,
 * makes that user current through its session token, and then asks for the age. The
 * TimeLeftFormatter checks fill a three-argument format string with days, hours and minutes, for a
 * future date and a past one. The GeoUtils checks show that distanceMiles does not depend on the
 * order of its endpoints and gives exactly 0 for one point.
 */
package com.priratix.util;

import static org.junit.Assert.assertEquals;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.R;
import com.priratix.model.ParseUserProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: ParseUserProxy's currency formats and age, TimeLeftFormatter and GeoUtils. */
@RunWith(RobolectricTestRunner.class)
public class FormattingHelpersTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private static int ageOfUserBorn(Calendar birth) throws Exception {
        // The Parse Date "iso" string ends in a literal Z, so the formatter must run in UTC or the
        // local time would be mislabelled as UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject birthDate = new JSONObject().put("__type", "Date").put("iso", iso.format(birth.getTime()));
        // become() switches the current user to the new one, so getAge reads this birthDate rather
        // than the previous user's.
        ParseUser.become(Backend.newUser(new JSONObject().put("birthDate", birthDate)).getString("sessionToken"));
        return ParseUserProxy.getAge();
    }

    @Test
    public void currencyFormatsAndAge() throws Exception {
        // 2.5 becomes 2,500: the amount is scaled by 1000 into virtual currency with grouping, and
        // true appends the unit while false leaves it off.
        assertEquals("2,500 points", ParseUserProxy.getAutoFormattedCurrency(2.5, true));
        assertEquals("1,234", ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(1.234, false));
        assertEquals("$2.50", ParseUserProxy.getFormattedCurrencyAsUSD(2.5));

        // No user has been made current yet in this test, and the age is 0 in that case.
        assertEquals(0, ParseUserProxy.getAge());
        Calendar birthdayToday = Calendar.getInstance();
        // Noon keeps the calendar date the same after conversion to UTC for any offset under 12
        // hours, so the birthday stays on today.
        birthdayToday.set(Calendar.HOUR_OF_DAY, 12);
        birthdayToday.add(Calendar.YEAR, -30);
        assertEquals(30, ageOfUserBorn(birthdayToday));
        // With the birthday moved to tomorrow the 30th year is not complete, so the age is 29; a
        // further month on still gives 29.
        birthdayToday.add(Calendar.DATE, 1);
        assertEquals(29, ageOfUserBorn(birthdayToday));
        birthdayToday.add(Calendar.MONTH, 1);
        assertEquals(29, ageOfUserBorn(birthdayToday));
    }

    @Test
    public void timeLeftInDaysHoursAndMinutes() throws Exception {
        // The geofence text takes three arguments, which is what formatTimeUntil fills in.
        long until = System.currentTimeMillis() + 2 * 86400000L + 3 * 3600000L + 4 * 60000L + 30000L;
        // 2 days, 3 h, 4 min and 30 s gives 2, 3, 4: each unit is a remainder and the seconds are
        // dropped. The extra 30 s keeps the minutes at 4 while the test runs.
        assertEquals("2, earn 3 at 4, just around the corner.",
                TimeLeftFormatter.formatTimeUntil(new Date(until), R.string.notification_geofence_text_format));
        long since = System.currentTimeMillis() - 86400000L - 2 * 3600000L - 3 * 60000L - 30000L;
        // A past time gives negative parts in every field rather than zeros; the 30 s margin keeps
        // the minutes at -3 while time passes.
        assertEquals("-1, earn -2 at -3, just around the corner.",
                TimeLeftFormatter.formatTimeUntil(new Date(since), R.string.notification_geofence_text_format));
    }

    @Test
    public void distanceMilesBetweenSanFranciscoAndLosAngeles() {
        // The expected 347.4 has a tolerance of 0.5; swapping the endpoints gives the same result.
        assertEquals(347.4, GeoUtils.distanceMiles(37.7749, -122.4194, 34.0522, -118.2437), 0.5);
        assertEquals(347.4, GeoUtils.distanceMiles(34.0522, -118.2437, 37.7749, -122.4194), 0.5);
        assertEquals(0, GeoUtils.distanceMiles(37.7749, -122.4194, 37.7749, -122.4194), 0);
    }
}
