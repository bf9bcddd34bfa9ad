package com.priratix.util;

import com.priratix.PriratixApplication;

import java.text.ParseException;
import java.util.Date;

/**
 * Formats the days, hours and minutes remaining until the given date relative to the current device time.
 */

public class TimeLeftFormatter {
    public static String formatTimeUntil(Date endDate, int formattingStringRes) throws ParseException {
        long timeUntil = endDate.getTime() - System.currentTimeMillis();

        int days = (int) (timeUntil / 86400000L);
        timeUntil = timeUntil - days * 86400000L;
        int hours = (int) (timeUntil / 3600000L);
        timeUntil = timeUntil - hours * 3600000L;
        int min = (int) (timeUntil / 60000L);

        return String.format(PriratixApplication.getInstance().getString(formattingStringRes), days, hours, min);
    }
}
