/*
 * Splits the milliseconds between now and endDate into whole days, hours and minutes, dropping any
 * seconds, and passes the three ints in that order to the resource's format pattern.
 */
package com.priratix.util;

import android.text.format.DateUtils;

import com.priratix.PriratixApplication;

import java.text.ParseException;
import java.util.Date;

/**
 * Formats the days, hours and minutes remaining until the given date relative to the current device time.
 */

public class TimeLeftFormatter {
    public static String formatTimeUntil(Date endDate, int formattingStringRes) throws ParseException {
        long timeUntil = endDate.getTime() - System.currentTimeMillis();

        // Each step takes the whole units and keeps the remainder: 98,700,000 ms gives 1 day, then
        // 3 hours, then 25 minutes. A date in the past yields negative parts, such as 0, -1 and
        // -30 for ninety minutes ago.
        int days = (int) (timeUntil / DateUtils.DAY_IN_MILLIS);
        timeUntil = timeUntil - days * DateUtils.DAY_IN_MILLIS;
        int hours = (int) (timeUntil / DateUtils.HOUR_IN_MILLIS);
        timeUntil = timeUntil - hours * DateUtils.HOUR_IN_MILLIS;
        int min = (int) (timeUntil / DateUtils.MINUTE_IN_MILLIS);

        return String.format(PriratixApplication.getInstance().getString(formattingStringRes), days, hours, min);
    }
}
