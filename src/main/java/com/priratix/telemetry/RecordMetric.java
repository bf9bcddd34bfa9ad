package com.priratix.telemetry;

import java.util.Map;

/**
 * Records a named value, optionally with string dimensions and numeric metrics.
 */
public interface RecordMetric {
    public void recordValue(String metricName);

    public void recordValue(String metricName, Map<String, String> dimensions);

    public void recordValue(String metricName, Map<String, String> dimensions, Map<String, Number> metrics);
}
