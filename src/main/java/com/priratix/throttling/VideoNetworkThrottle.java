/*
 * Chooses throttling for video and interstitial networks from the PREROLL section of the loaded
 * mobile config. getBackoffStrategy builds the backoff strategy named by a network's config, and
 * shouldThrottle compares today's AdNetworkMetrics counts with that network's daily caps. Both
 * look up the network by name through getConfigForNetwork, so a network missing from the config,
 * or no config loaded yet, gets NoBackoffStrategy and is never capped.
 */
package com.priratix.throttling;

import com.priratix.model.MobileConfig;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;

/**
 * Singleton, created on the first call to Instance(). The video and interstitial counterpart of
 * BannerNetworkThrottle: it reads the PREROLL network configs and the metrics kept under the
 * provider's own name.
 */
public class VideoNetworkThrottle {

    private static VideoNetworkThrottle _instance = null;

    /**
     * Fetched once when the singleton is built; the config itself is read again on every call, so
     * a newly loaded config takes effect.
     */
    private TaskRepository repository = TaskRepository.getInstance();

    private VideoNetworkThrottle() {
    }

    public static VideoNetworkThrottle Instance() {
        if (_instance == null) {
            _instance = new VideoNetworkThrottle();
        }
        return _instance;
    }

    /**
     * The strategy is chosen by the network's unfulfilledBackoffStratagy, compared
     * case-insensitively: "banner", "random", "randombanner" and "session". Anything else, or no
     * config, gives NoBackoffStrategy.
     */
    public BackoffStrategyInterface getBackoffStrategy(String network) {
        AdNetworkConfig config = getConfigForNetwork(network);
        // Stays "none" when there is no config or no strategy set, which falls through to
        // NoBackoffStrategy.
        String strategyType = "none";
        if (config != null && config.getUnfulfilledBackoffStratagy() != null) {
            // Lowercased so that, for example, "RandomBanner" in the config matches
            // "randombanner".
            strategyType = config.getUnfulfilledBackoffStratagy().toLowerCase();
        }

        switch (strategyType) {
            case "banner":
                // config cannot be null in any named case, because strategyType changes from
                // "none" only when a config was found.
                return new BannerBackoffStrategy(network, config.getStepIntervalSeconds());

            case "random":
                // The interval values are narrowed to int before they reach the strategy.
                return new RandomBackoffStrategy(network, (int) config.getMinIntervalSeconds(), (int) config.getMaxIntervalSeconds());

            case "randombanner":
                return new RandomBannerBackoffStrategy(network, (int) config.getMinIntervalSeconds(), (int) config.getMaxIntervalSeconds(), (int) config.getStepIntervalSeconds());

            case "session":
                // Besides the random interval bounds in seconds, the session strategy takes its
                // group and session settings from the config, lengths and gaps in minutes.
                return new SessionStrategy(network, (int) config.getMinIntervalSeconds(), (int) config.getMaxIntervalSeconds(),
                        config.getNumUserGroups(), config.getNumSessions(), config.getSessionLengthMinutes(),
                        config.getSessionGapMinutes(), config.getGroupOffsetMinutes());

            default:
                return new NoBackoffStrategy(network);
        }
    }

    /**
     * Unknown networks are never throttled. Reaching either daily cap, successful requests or
     * total requests, blocks the network for the rest of the day.
     */
    public boolean shouldThrottle(String network) {
        AdNetworkConfig config = getConfigForNetwork(network);
        if (config == null) {
            return false;
        }

        AdNetworkMetrics metrics = AdNetworkMetrics.Instance();
        // For example, with a cap of 3 and 3 successful requests today the check is already true,
        // because it uses >=.
        if (metrics.getDailyRequestAdSuccesses(network) >= config.getMaxSuccessfullPlaysPerDayPerDevice()) {
            Logger.d("max successful requests hit for network " + network);
            return true;
        }

        // Checked only when the success cap has not been reached; either cap alone throttles.
        if (metrics.getDailyRequestCount(network) >= config.getMaxResquestsPerDayPerDevice()) {
            Logger.d("max requests hit for network " + network);
            return true;
        }

        return false;
    }

    private AdNetworkConfig getConfigForNetwork(String network) {
        MobileConfig mobileConfig = repository.getMobileConfig();
        if (mobileConfig == null) {
            // Before any config is loaded every network is treated as unknown.
            return null;
        }
        for (AdNetworkConfig config : mobileConfig.getAdNetworkConfig(AdNetworkConfig.NetworkType.Preroll)) {
            // Names match ignoring case, and the first matching entry in the Preroll list wins.
            if (config.getNetworkName().equalsIgnoreCase(network)) {
                return config;
            }
        }

        return null;
    }
}
