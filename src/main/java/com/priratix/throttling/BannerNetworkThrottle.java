/*
 * Decides, per banner network, whether to request at all and how to pace requests. Both public
 * methods look the network up case-insensitively among the repository's banner configs.
 * shouldThrottle compares the day's metrics against the config's caps, and getBackoffStrategy
 * builds a new strategy object from the config's strategy name. The instance is created on the
 * first Instance() call and shared after that.
 */
package com.priratix.throttling;

import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;

public class BannerNetworkThrottle {

    private static BannerNetworkThrottle _instance = null;

    private TaskRepository repository = TaskRepository.getInstance();

    private BannerNetworkThrottle() {
    }

    public static BannerNetworkThrottle Instance() {
        if (_instance == null) {
            _instance = new BannerNetworkThrottle();
        }
        return _instance;
    }

    public BackoffStrategyInterface getBackoffStrategy(String network) {
        BackoffStrategyInterface strategy = null;

        // Without a matching config the type stays "none", and the default branch yields
        // NoBackoffStrategy.
        String strategyType = "none";
        long stepInterval = 1800;

        AdNetworkConfig config = getConfigForNetwork(network);
        if (config != null) {
            strategyType = config.getUnfulfilledBackoffStratagy().toLowerCase();
            stepInterval = config.getStepIntervalSeconds();
        }

        // Matching is on the lower-cased name, so "Random" and "RANDOM" both pick the random
        // banner strategy; its bounds are fixed at 30 and 300, and the step is narrowed to int.
        switch (strategyType) {
            case "banner":
                strategy = new BannerBackoffStrategy(network, stepInterval);
                break;

            case "random":
                strategy = new RandomBannerBackoffStrategy(network, 30, 300, (int) stepInterval);
                break;

            default:
                strategy = new NoBackoffStrategy(network);
                break;
        }

        return strategy;
    }

    public boolean shouldThrottle(String network) {
        AdNetworkConfig config = getConfigForNetwork(network);
        if (config == null) {
            return false;
        }

        AdNetworkMetrics metrics = AdNetworkMetrics.Instance();
        // Metrics are keyed by the network name plus "_Banner". The comparison uses >=, so a cap
        // of 10 throttles once the tenth success is recorded.
        if (metrics.getDailyRequestAdSuccesses(network + "_Banner") >= config.getMaxSuccessfullPlaysPerDayPerDevice()) {
            Logger.d("max successful requests hit for network " + network);
            return true;
        }

        if (metrics.getDailyRequestCount(network + "_Banner") >= config.getMaxResquestsPerDayPerDevice()) {
            Logger.d("max requests hit for network " + network);
            return true;
        }

        return false;
    }

    private AdNetworkConfig getConfigForNetwork(String network) {
        for (AdNetworkConfig config : repository.getMobileConfig().getAdNetworkConfig(AdNetworkConfig.NetworkType.Banner)) {
            if (config.getNetworkName().equalsIgnoreCase(network)) {
                return config;
            }
        }

        return null;
    }
}
