/*
 * Owns the banner wrappers for one container and decides which of them show. start() reads the
 * banner order from the mobile config, builds a wrapper for each network that is not throttled,
 * and schedules a repeating refresh on the main looper. destroy() stops the refresh and tears
 * everything down. In between, both the refresh tick and the wrappers' load callbacks lead to
 * show(), which in Single mode keeps at most one wrapper's banner in the container. The running
 * flag is shared by all of these and gates every step.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.priratix.ads.BannerAdCallback;
import com.priratix.model.MobileConfig;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.throttling.BannerNetworkThrottle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the banner networks of the config's banner order in one container. Single shows the first
 * network in the order that has an ad; Multiple shows every network that has one. It is the
 * BannerAdCallback of each wrapper and records their events in AdNetworkMetrics under
 * name + "_Banner", where BannerNetworkThrottle reads them. A throttled network is skipped.
 */
public class BannerAdWaterfall implements BannerAdCallback {

    public enum DisplayMode {
        Single,
        Multiple
    }

    /**
     * How often the shown banners are checked again, so loads the backoff held back get retried.
     */
    private static final long REFRESH_MILLIS = 30 * 1000;

    /**
     * Held weakly so the waterfall does not keep the activity alive. Once the activity is
     * collected, get() returns null, and new wrappers receive that null.
     */
    private final WeakReference<Activity> activityRef;
    private final LinearLayout container;
    private final DisplayMode mode;
    /**
     * Kept in config order; onAdLoaded uses the index in this list as priority.
     */
    private final List<BannerWrapper> wrappers = new ArrayList<>();
    /**
     * The wrapper shown last; only Single mode reads it, to decide whether a newly loaded banner
     * may replace it.
     */
    private BannerWrapper shownWrapper;
    private boolean running = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Checking running here stops the loop even when a tick was already queued as
            // destroy() ran.
            if (running) {
                showBanners();
                handler.postDelayed(this, REFRESH_MILLIS);
            }
        }
    };

    public BannerAdWaterfall(Activity activity, LinearLayout container) {
        this(activity, container, DisplayMode.Single);
    }

    public BannerAdWaterfall(Activity activity, LinearLayout container, DisplayMode mode) {
        if (activity == null || container == null || mode == null) {
            throw new IllegalArgumentException("Activity, container and DisplayMode must not be null");
        }
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.mode = mode;
    }

    /**
     * Builds and initializes a wrapper for each network of the banner order that is not throttled,
     * then shows what is available and checks again every REFRESH_MILLIS. A second call does
     * nothing until destroy().
     */
    public void start() {
        if (running) {
            return;
        }
        MobileConfig config = TaskRepository.getInstance().getMobileConfig();
        if (config == null) {
            Logger.d("BannerAdWaterfall - no mobile config, no banners");
            return;
        }
        // Set before the wrappers init, because onAdLoaded drops every callback while running is
        // false.
        running = true;

        for (String network : config.getBannerProviderOrder(mode)) {
            // A network throttled now gets no wrapper for this whole run, even if its throttle
            // ends later, until destroy() and start() run again.
            if (BannerNetworkThrottle.Instance().shouldThrottle(network)) {
                Logger.d("BannerAdWaterfall - skip throttled network " + network);
                continue;
            }
            BannerWrapper wrapper = createWrapper(network);
            if (wrapper != null) {
                wrappers.add(wrapper);
                wrapper.init();
            }
        }

        // Posted rather than called, so the first check runs after start() returns and each later
        // one follows REFRESH_MILLIS after the one before.
        handler.post(refresh);
    }

    private BannerWrapper createWrapper(String network) {
        Activity activity = activityRef.get();
        BackoffStrategyInterface backoff = BannerNetworkThrottle.Instance().getBackoffStrategy(network);
        // Names must match the config exactly; both AerServ entries use the same wrapper class
        // with a different tier.
        switch (network) {
            case "AdMob":
                return new AdMobBannerWrapper(activity, container, backoff, this);
            case "AppLovin":
                return new AppLovinBannerWrapper(activity, container, backoff, this);
            case "AerServ":
                return new AerServBannerWrapper(activity, container, backoff, this, AerServBannerWrapper.BannerTier.Tier1);
            case "AerServBannerTier2":
                return new AerServBannerWrapper(activity, container, backoff, this, AerServBannerWrapper.BannerTier.Tier2);
            case "Amazon":
                return new AmazonBannerWrapper(activity, container, backoff, this);
            case "RhythmOne":
                return new RhythmOneBannerWrapper(activity, container, backoff, this);
            default:
                Logger.e("BannerAdWaterfall - unknown banner network " + network);
                return null;
        }
    }

    /**
     * Walks the wrappers in order; asking a wrapper whether it has an ad makes it load another one
     * when the backoff allows. Single shows the first one available; Multiple shows each.
     */
    private void showBanners() {
        // Loops over a copy, so a callback that changes the list during show(), as destroy() does
        // by clearing it, cannot cause a ConcurrentModificationException.
        for (BannerWrapper wrapper : new ArrayList<>(wrappers)) {
            // Rechecked on every step, since a wrapper call may end in destroy().
            if (!running) {
                return;
            }
            if (BannerNetworkThrottle.Instance().shouldThrottle(wrapper.getNetworkName())) {
                Logger.d("BannerAdWaterfall - hit network limit for " + wrapper.getNetworkName());
                continue;
            }
            if (wrapper.isAdAvailable()) {
                show(wrapper);
                if (mode == DisplayMode.Single) {
                    return;
                }
            }
        }
    }

    /**
     * Single mode replaces the banner shown before with this one.
     */
    private void show(BannerWrapper wrapper) {
        // Views are cleared only when switching wrappers, so re-showing the same wrapper keeps its
        // view. Multiple mode never clears, and its banners stack in the container.
        if (mode == DisplayMode.Single && shownWrapper != wrapper) {
            container.removeAllViews();
        }
        shownWrapper = wrapper;
        wrapper.show();
    }

    /**
     * Tears every wrapper down and stores the metrics; start() may run again afterwards.
     */
    public void destroy() {
        running = false;
        handler.removeCallbacks(refresh);
        for (BannerWrapper wrapper : wrappers) {
            wrapper.destroy();
        }
        wrappers.clear();
        shownWrapper = null;
        // Passes null because nothing waits for the result of storing.
        AdNetworkMetrics.Instance().storeMetrics(null);
    }

    // banner network callbacks

    @Override
    public void onAdRequested(String networkName) {
        Logger.d("BannerAdWaterfall - onAdRequested: " + networkName);
        // Keys get the "_Banner" suffix, e.g. "AdMob_Banner".
        AdNetworkMetrics.Instance().recordRequest(networkName + "_Banner");
    }

    /**
     * A banner that loads is shown at once: in Single mode only when nothing is shown or it comes
     * before the shown one in the order.
     */
    @Override
    public void onAdLoaded(String networkName) {
        Logger.d("BannerAdWaterfall - onAdLoaded: " + networkName);
        // The success counts even after destroy(), since it is recorded before the running check.
        AdNetworkMetrics.Instance().recordRequestAdSuccess(networkName + "_Banner");
        if (!running) {
            return;
        }
        for (BannerWrapper wrapper : wrappers) {
            // The first wrapper with that name handles the callback; a name with no wrapper is
            // ignored.
            if (wrapper.getNetworkName().equals(networkName)) {
                // Example with the order AdMob, AppLovin, Amazon while AppLovin is shown: AdMob
                // loading (index 0 ≤ 1) replaces it. AppLovin reloading (1 ≤ 1) is shown again.
                // Amazon (2) is not shown.
                if (mode == DisplayMode.Multiple || shownWrapper == null || wrappers.indexOf(wrapper) <= wrappers.indexOf(shownWrapper)) {
                    show(wrapper);
                }
                return;
            }
        }
    }

    @Override
    public void onAdFailed(String networkName) {
        Logger.d("BannerAdWaterfall - onAdFailed: " + networkName);
        AdNetworkMetrics.Instance().recordRequestAdFailure(networkName + "_Banner");
    }

    @Override
    public void onAdClicked(String networkName) {
        Logger.d("BannerAdWaterfall - onAdClicked: " + networkName);
        AdNetworkMetrics.Instance().recordAdClick(networkName + "_Banner");
    }
}
