/*
 * Carries one ad network's pacing settings: the daily request and success caps, the name of the
 * backoff strategy to build when requests go unfilled, interval bounds, and session scheduling
 * values. Fields are set only by the constructors, since the class has no setters.
 * BannerNetworkThrottle takes the banner configs from the repository, matches them by network
 * name, and reads the caps, the strategy name and the step interval.
 */
package com.priratix.throttling;

public class AdNetworkConfig {
    /**
     * Selects which list of configs the repository returns; BannerNetworkThrottle asks for Banner.
     */
    public enum NetworkType {
        Preroll,
        Banner
    }

    /**
     * placementType stores the placement as one of these strings, defaulting to PREROLL, rather
     * than as a NetworkType value.
     */
    public static final String PREROLL = "PREROLL";
    public static final String BANNER = "BANNER";

    private String networkName;
    private int maxResquestsPerDayPerDevice;
    private int maxSuccessfullResquestsPerDayPerDevice;
    private String unfulfilledBackoffStratagy;

    /**
     * These defaults apply only with the no-argument constructor, which leaves networkName and the
     * strategy name null and both caps at zero; the full constructor overwrites every field.
     */
    private String placementType = PREROLL;
    /**
     * Read by BannerNetworkThrottle and handed to a banner strategy as the interval to use after a
     * failed request.
     */
    private long stepIntervalSeconds = 30;

    private long minIntervalSeconds = 30;
    private long maxIntervalSeconds = 60;

    /**
     * Session layout values; the defaults describe two sessions of 480 minutes with 240 minutes
     * between them, for two user groups.
     */
    private int numUserGroups = 2;
    private int numSessions = 2;
    private int sessionLengthMinutes = 480; // 8 hours
    private int sessionGapMinutes = 240;
    private int groupOffsetMinutes = 0;

    public AdNetworkConfig() {
    }

    public AdNetworkConfig(String networkName,
                           int maxResquestsPerDayPerDevice,
                           int maxSuccessfullResquestsPerDayPerDevice,
                           String unfulfilledBackoffStratagy,
                           long stepIntervalSeconds,
                           String placementType,
                           long minIntervalSeconds,
                           long maxIntervalSeconds,
                           int numUserGroups,
                           int numSessions,
                           int sessionLengthMinutes,
                           int sessionGapMinutes,
                           int groupOffsetMinutes) {
        this.networkName = networkName;
        this.maxResquestsPerDayPerDevice = maxResquestsPerDayPerDevice;
        this.maxSuccessfullResquestsPerDayPerDevice = maxSuccessfullResquestsPerDayPerDevice;
        this.unfulfilledBackoffStratagy = unfulfilledBackoffStratagy;
        this.stepIntervalSeconds = stepIntervalSeconds;
        this.placementType = placementType;
        this.minIntervalSeconds = minIntervalSeconds;
        this.maxIntervalSeconds = maxIntervalSeconds;
        this.numUserGroups = numUserGroups;
        this.numSessions = numSessions;
        this.sessionLengthMinutes = sessionLengthMinutes;
        this.sessionGapMinutes = sessionGapMinutes;
        this.groupOffsetMinutes = groupOffsetMinutes;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public int getMaxResquestsPerDayPerDevice() {
        return maxResquestsPerDayPerDevice;
    }

    /**
     * Returns the successful-requests cap, which BannerNetworkThrottle compares against the day's
     * ad successes.
     */
    public int getMaxSuccessfullPlaysPerDayPerDevice() {
        return this.maxSuccessfullResquestsPerDayPerDevice;
    }

    public String getUnfulfilledBackoffStratagy() {
        return this.unfulfilledBackoffStratagy;
    }

    public long getStepIntervalSeconds() {
        return this.stepIntervalSeconds;
    }

    public String getPlacementType() { return this.placementType; }

    public long getMinIntervalSeconds() {
        return minIntervalSeconds;
    }

    public long getMaxIntervalSeconds() {
        return maxIntervalSeconds;
    }

    public int getNumUserGroups() { return numUserGroups; }

    public int getNumSessions() { return numSessions; }

    public int getSessionLengthMinutes() { return sessionLengthMinutes; }

    public int getSessionGapMinutes() { return sessionGapMinutes; }

    public int getGroupOffsetMinutes() { return groupOffsetMinutes; }
}
