/*
 * Mutable start and end instants of one request window; SessionStrategy builds lists of these,
 * saves them through SettingsStore, and tests the current time against each one.
 */
package com.priratix.throttling;

import org.joda.time.DateTime;

public class Session {
    private DateTime startDate;
    private DateTime endDate;
    private DateTime date;

    public Session(DateTime startDate, DateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public DateTime getStartDate() { return startDate; }

    public DateTime getEndDate() { return endDate; }

    public void setStartDate(DateTime startDate) { this.startDate = startDate; }

    public void setEndDate(DateTime endDate) { this.endDate = endDate; }
}
