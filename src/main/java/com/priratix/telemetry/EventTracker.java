/*
 * Implements all three RecordMetric overloads with empty bodies, so anything recorded through the
 * shared static instance is discarded with no effect.
 */
package com.priratix.telemetry;

import java.util.Map;

public class EventTracker implements RecordMetric {

    public static RecordMetric instance = new EventTracker();

    @Override
    public void recordValue(String eventName) {
        // does nothing
    }

    @Override
    public void recordValue(String eventName, Map<String, String> tags) {
        // does nothing
    }

    @Override
    public void recordValue(String eventName, Map<String, String> tags, Map<String, Number> metrics) {
        // does nothing
    }
}
