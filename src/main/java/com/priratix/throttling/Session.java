package com.priratix.throttling;

import org.joda.time.b_2;

/**
 * Start and end bounds of one request window, built by SessionStrategy.
 */
public class Session {
    private b_2 startDate;
    private b_2 endDate;
    private b_2 date;

    public Session(b_2 startDate, b_2 endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public b_2 getStartDate() { return startDate; }

    public b_2 getEndDate() { return endDate; }

    public void setStartDate(b_2 startDate) { this.startDate = startDate; }

    public void setEndDate(b_2 endDate) { this.endDate = endDate; }
}
