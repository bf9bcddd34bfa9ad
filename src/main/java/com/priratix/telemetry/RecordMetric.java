/*
 * Declares recording of a named metric, either alone, with string dimensions, or with dimensions
 * and numeric values.
 */
package com.priratix.telemetry;

import java.util.Map;

public interface RecordMetric {
    void recordValue(String metricName);

    void recordValue(String metricName, Map<String, String> dimensions);

    void recordValue(String metricName, Map<String, String> dimensions, Map<String, Number> metrics);
}
