/*
 * A data holder with setters only. NetworkApi.reportNetworkMetrics hands it to the REST adapter,
 * whose Gson converter reads the private fields directly. The field names are therefore the JSON
 * keys, and renaming one changes what the backend receives.
 */
package com.priratix.model;

import org.joda.time.DateTime;

import java.util.Map;

/**
 * One hour of ad network counters for this device, sent to the backend as JSON.
 */
public class DeviceNetworkMetrics {

    private DateTime dateTime;
    /**
     * Counts for the hour this object covers, keyed by counter name.
     */
    private Map<String, Long> adMetrics;
    private String instanceId;
    private String osVersion;
    private String manufacturer;
    private String model;
    private String buildFingerprint;

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setAdMetrics(Map<String, Long> adMetrics) {
        this.adMetrics = adMetrics;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBuildFingerprint(String buildFingerprint) {
        this.buildFingerprint = buildFingerprint;
    }
}
