/*
 * Runs an interstitial ad waterfall: initialize() reads the provider order for the chosen mode
 * from the TaskRepository config and creates one wrapper per known provider name. startWaterfall()
 * then walks that order and shows the first wrapper that has an ad while the host activity is in
 * front. Each wrapper reports back through the AdEventListener callbacks. A failure moves on to
 * the next provider after a 2.5 second Handler delay, and so does a finish within ten seconds of
 * the start, but at once; a later finish ends the run as a success after the same delay. The
 * static waterfallTimer has start() called at each attempt and ad event and is read through
 * isTimedOut(). initialize() must run before startWaterfall(), and destroy() tears everything
 * down.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.LinearLayout;

import com.priratix.listeners.AdEventListener;
import com.priratix.listeners.DisplayContentListener;
import com.priratix.offerwall.interstitial.AmazonInterstitialWrapper;
import com.priratix.offerwall.interstitial.AppLovinInterstitialWrapper;
import com.priratix.offerwall.interstitial.HyprMediateWrapper;
import com.priratix.offerwall.interstitial.MillennialMediaWrapper;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.throttling.VideoNetworkThrottle;
import com.priratix.util.ActivityHelper;
import com.priratix.util.ActivityMonitor;
import com.priratix.util.FrozenActivityMonitor;
import com.priratix.util.IntervalTimer;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the AdEventListener of every wrapper it creates, so all network events come
 * back to the callbacks below.
 */
public class InterstitialAdWaterfall implements AdEventListener {
    private final WeakReference<Activity> activityRef;
    private final String placement;
    private final DisplayContentListener displayListener;
    private TaskRepository configManager;
    private WaterfallMode mode;
    private List<String> providerOrder;
    /**
     * Static, so one 35 second timer is shared by every instance; start() is called again at init,
     * at each start, at each network attempt and at each ad event, and isTimedOut() reads it.
     */
    private static IntervalTimer waterfallTimer = new IntervalTimer("frozenWaterfallTimer", 35, TimeUnit.SECONDS);
    /**
     * Gates startWaterfall(); only initialize() sets it and destroy() clears it.
     */
    private boolean initialized = false;
    /**
     * Checked at every step of tryNextNetwork, so clearing it stops the chain even when a delayed
     * retry still fires.
     */
    private boolean waterfallActive = false;
    private ActivityMonitor monitor;

    private YuMeWrapper yuMeWrapper;
    private AerServWrapper aerServWrapper;
    private SpotXWrapper spotXWrapper;
    private AdColonyWrapper adColonyWrapper;
    private TremorWrapper tremorWrapper;
    private InMobiWrapper inMobiWrapper;
    private HyprMediateWrapper hyprMxWrapper;
    private MillennialMediaWrapper millennialMediaWrapper;
    private AppLovinInterstitialWrapper appLovinWrapper;
    private AmazonInterstitialWrapper amazonWrapper;
    private JWPlayerWrapper jwPlayerWrapper;
    private GoogleImaWrapper googleImaWrapper;
    private LinearLayout container;

    /**
     * Last wrapper whose show() was called; resume() forwards to it, and it is not cleared when
     * the ad ends.
     */
    private AdNetworkWrapper activeNetwork;

    /**
     * Selects which provider list getProviderOrder returns in initialize().
     */
    public enum WaterfallMode {
        Preroll,
        PostTask,
        PostTaskWithStaticAds,
        StaticInterstitial
    }

    public InterstitialAdWaterfall(final Activity activity, LinearLayout container, DisplayContentListener displayContentListener, String placement, WaterfallMode waterfallMode) {
        Logger.d("Creating InterstitialAdWaterfall");
        this.activityRef = new WeakReference<>(activity);
        this.displayListener = displayContentListener;
        this.placement = placement;
        this.mode = waterfallMode;
        this.container = container;

        // A null mode or listener throws before the frozen-activity monitor is started.
        if (mode == null) {
            throw new IllegalArgumentException("WaterfallMode must not be null");
        }

        if (displayContentListener == null) {
            throw new IllegalArgumentException("DisplayContentListener must not be null");
        }

        Logger.d("InterstitialAdWaterfall - monitor for frozen activities");
        // stopMonitoring() runs before startMonitoring(60, 1, SECONDS); destroy() stops the
        // monitor and drops the reference.
        monitor = new ActivityMonitor(new FrozenActivityMonitor(activity));
        monitor.stopMonitoring();
        monitor.startMonitoring(60, 1, TimeUnit.SECONDS);

        this.configManager = TaskRepository.getInstance();

        this.initialized = false;
        this.waterfallActive = false;
    }

    public void initialize() {
        waterfallTimer.start();

        // Kept for tryNextNetwork, which walks it by index; calling initialize() again re-reads
        // it.
        providerOrder = configManager.getMobileConfig().getProviderOrder(mode);

        // initNetwork skips providers whose wrapper already exists and ignores unknown names, so
        // repeated or unrecognised entries create nothing extra.
        for (String provider : providerOrder) {
            initNetwork(provider);
        }

        this.initialized = true;
        Logger.d("InterstitialAdWaterfall - init complete");
    }

    /**
     * Each case builds its wrapper only while its field is null, with this object as listener and
     * the provider's backoff strategy from VideoNetworkThrottle; tryNetwork also calls it to
     * rebuild a missing wrapper.
     */
    private void initNetwork(String provider) {
            BackoffStrategyInterface backoffStrategy = VideoNetworkThrottle.Instance().getBackoffStrategy(provider);
            switch (provider) {
                case "YuMe":
                    if (yuMeWrapper == null) {
                        // This provider is built through a static createInstance/getInstance pair,
                        // and it is the only one handed the container, before initialize().
                        YuMeWrapper.createInstance(activityRef.get(), backoffStrategy, this);
                        yuMeWrapper = YuMeWrapper.getInstance();

                        if (container != null) {
                            yuMeWrapper.setContainer(container);
                        }
                        yuMeWrapper.initialize();
                    }
                    break;

                case "AerServ":
                    // Also needs isSupported(); when that is false no wrapper exists, and
                    // tryNetwork calls initNetwork again on each pass.
                    if (AerServWrapper.isSupported() && aerServWrapper == null) {
                        aerServWrapper = new AerServWrapper(activityRef.get(), backoffStrategy, this);
                        aerServWrapper.initialize();
                    }
                    break;

                case "SpotX":
                    if (spotXWrapper == null) {
                        spotXWrapper = new SpotXWrapper(activityRef.get(), backoffStrategy,this);
                        spotXWrapper.initialize();
                    }
                    break;

                case "AdColony3":
                    if (adColonyWrapper == null) {
                        adColonyWrapper = new AdColonyWrapper(activityRef.get(), backoffStrategy, this);
                        adColonyWrapper.initialize();
                    }
                    break;

                case "Tremor":
                    if (tremorWrapper == null) {
                        tremorWrapper = new TremorWrapper(activityRef.get(), backoffStrategy, this);
                        tremorWrapper.initialize();
                    }
                    break;

                case "InMobi":
                    if (inMobiWrapper == null) {
                        inMobiWrapper = new InMobiWrapper(activityRef.get(), backoffStrategy, this);
                        inMobiWrapper.initialize();
                    }
                    break;

                case "HyprMX":
                    if (hyprMxWrapper == null) {
                        hyprMxWrapper = new HyprMediateWrapper(activityRef.get(), backoffStrategy, this);
                        hyprMxWrapper.initialize();
                    }
                    break;

                case "MillennialMedia":
                    if (millennialMediaWrapper == null) {
                        millennialMediaWrapper = new MillennialMediaWrapper(activityRef.get(), backoffStrategy, this);
                        millennialMediaWrapper.initialize();
                    }
                    break;

                case "AppLovin":
                    if (appLovinWrapper == null) {
                        appLovinWrapper = new AppLovinInterstitialWrapper(activityRef.get(), backoffStrategy, this);
                        appLovinWrapper.initialize();
                    }
                    break;

                case "Amazon":
                    if (amazonWrapper == null) {
                        amazonWrapper = new AmazonInterstitialWrapper(activityRef.get(), backoffStrategy, this);
                        amazonWrapper.initialize();
                    }
                    break;

                case "JWPlayer":
                    if (jwPlayerWrapper == null) {
                        jwPlayerWrapper = new JWPlayerWrapper(activityRef.get(), backoffStrategy, this);
                        jwPlayerWrapper.initialize();
                    }
                    break;

                case "GoogleImaPlayer":
                    if (googleImaWrapper == null) {
                        googleImaWrapper = new GoogleImaWrapper(activityRef.get(), backoffStrategy, this);
                        googleImaWrapper.initialize();
                    }
                    break;
            }
    }

    public void startWaterfall() {
        // Set before the checks and cleared again on the skip path, so a skipped start leaves the
        // waterfall inactive.
        waterfallActive = true;

        // Without initialize() or with the activity not in front, the listener gets
        // onWaterfallFinished("none", false) at once and no provider is tried.
        if (!initialized || !isActivityInForeground()) {
            Logger.d("InterstitialAdWaterfall - skip waterfall");
            waterfallActive = false;
            displayListener.onWaterfallFinished("none", false);
        } else {
            Logger.d("InterstitialAdWaterfall - startWaterfall");
            waterfallTimer.start();
            AdNetworkMetrics.Instance().recordWaterfallAttempt();
            // onAdFinished measures play time against this to choose between success and moving
            // on.
            startTime = new Date();
            // An empty name makes tryNextNetwork begin at index 0.
            tryNextNetwork("");
        }
    }

    /**
     * Tries providers one after another by recursion until one is shown or the list ends; after a
     * show it returns, and the chain resumes from the ad callbacks.
     */
    private void tryNextNetwork(String previousProvider) {
        if (!waterfallActive)
            return;

        // With order [A, B, C]: "" gives 0 (A); "B" gives indexOf 1 + 1 = 2 (C); "C" gives 3, past
        // the end. A name not in the list gives -1 + 1 = 0, so the walk starts over from the first
        // provider.
        int index = (previousProvider != null && previousProvider.isEmpty()) ? 0 : providerOrder.indexOf(previousProvider) + 1;

        // Past the last provider no ad was shown in this pass, so the run ends as ("none", false).
        if (index > providerOrder.size() - 1) {
            Logger.d("InterstitialAdWaterfall - failed to play an ad");
            waterfallActive = false;
            displayListener.onWaterfallFinished("none", false);
            return;
        }

        String currentProvider = providerOrder.get(index);

        Logger.d(String.format("InterstitialAdWaterfall - tryNextNetwork(%1$s:%2$d) ie (%3$s)", previousProvider, index, currentProvider));

        boolean attemptedShowingNetworkAd = tryShowingNetwork(currentProvider);
        // False means nothing was shown (wrapper missing, throttled, no ad, or activity not in
        // front), so the next provider is tried at once without waiting for a callback.
        if (!attemptedShowingNetworkAd) {
            tryNextNetwork(currentProvider);
        }
    }

    /**
     * Reads the shared static timer, so it reflects the latest attempt or ad event of any
     * instance.
     */
    public static boolean isTimedOut() {
        return waterfallTimer.checkElapsed();
    }

    /**
     * Maps a provider name to its wrapper field; an unknown name is logged and returns false, so
     * the walk skips it.
     */
    synchronized private boolean tryShowingNetwork(String providerName) {
        boolean attemptedShowingNetworkAd;

        switch (providerName) {
            case "YuMe":
                attemptedShowingNetworkAd = tryNetwork(yuMeWrapper, "YuMe");
                break;
            case "AerServ":
                attemptedShowingNetworkAd = tryNetwork(aerServWrapper, "AerServ");
                break;
            case "SpotX":
                attemptedShowingNetworkAd = tryNetwork(spotXWrapper, "SpotX");
                break;
            case "AdColony3":
                attemptedShowingNetworkAd = tryNetwork(adColonyWrapper, "AdColony3");
                break;
            case "Tremor":
                attemptedShowingNetworkAd = tryNetwork(tremorWrapper, "Tremor");
                break;
            case "InMobi":
                attemptedShowingNetworkAd = tryNetwork(inMobiWrapper, "InMobi");
                break;
            case "HyprMX":
                attemptedShowingNetworkAd = tryNetwork(hyprMxWrapper, "HyprMX");
                break;
            case "MillennialMedia":
                attemptedShowingNetworkAd = tryNetwork(millennialMediaWrapper, "MillennialMedia");
                break;
            case "AppLovin":
                attemptedShowingNetworkAd = tryNetwork(appLovinWrapper, "AppLovin");
                break;
            case "Amazon":
                attemptedShowingNetworkAd = tryNetwork(amazonWrapper, "Amazon");
                break;
            case "JWPlayer":
                attemptedShowingNetworkAd = tryNetwork(jwPlayerWrapper, "JWPlayer");
                break;
            case "GoogleImaPlayer":
                attemptedShowingNetworkAd = tryNetwork(googleImaWrapper, "GoogleImaPlayer");
                break;
            default:
                attemptedShowingNetworkAd = false;
                Logger.e("InterstitialAdWaterfall - Network does not exist yet. " + providerName);
                break;
        }

        return attemptedShowingNetworkAd;
    }

    /**
     * Forwards to the last wrapper shown and does nothing before any show.
     */
    public void resume() {
        if (activeNetwork != null) {
            activeNetwork.resume();
        }
    }

    /**
     * Clears initialized, so a later startWaterfall() reports "none" until initialize() runs
     * again. Ends the run and drops a pending retry. Every wrapper is destroyed and nulled, so
     * initialize() would build new ones.
     */
    public void destroy() {
        AdNetworkMetrics.Instance().storeMetrics(null);
        // A null token matches every pending callback and message on this Handler.
        handler.removeCallbacksAndMessages(null);
        waterfallActive = false;

        if (monitor != null) {
            monitor.stopMonitoring();
            monitor = null;
        }

        this.initialized = false;

        destroyNetwork(yuMeWrapper);
        yuMeWrapper = null;

        destroyNetwork(aerServWrapper);
        aerServWrapper = null;

        destroyNetwork(spotXWrapper);
        spotXWrapper = null;

        destroyNetwork(adColonyWrapper);
        adColonyWrapper = null;

        destroyNetwork(tremorWrapper);
        tremorWrapper = null;

        destroyNetwork(inMobiWrapper);
        inMobiWrapper = null;

        destroyNetwork(amazonWrapper);
        amazonWrapper = null;

        destroyNetwork(millennialMediaWrapper);
        millennialMediaWrapper = null;

        destroyNetwork(appLovinWrapper);
        appLovinWrapper = null;

        destroyNetwork(hyprMxWrapper);
        hyprMxWrapper = null;

        destroyNetwork(jwPlayerWrapper);
        jwPlayerWrapper = null;

        destroyNetwork(googleImaWrapper);
        googleImaWrapper = null;
    }

    /**
     * Null-safe because wrappers exist only for providers that initNetwork built.
     */
    private void destroyNetwork(AdNetworkWrapper network) {
        if (network != null) {
            network.destroy();
        }
    }

    /**
     * Restarts the shared timer first, then returns true only when the wrapper exists, is not
     * throttled, has an ad and the activity is in front; in that case it becomes activeNetwork
     * before show() is called.
     */
    private boolean tryNetwork(AdNetworkWrapper network, String providerName) {
        waterfallTimer.start();
        boolean attemptedShowingNetworkAd = false;

        if (network == null) {
            // A missing wrapper is rebuilt through initNetwork but still counts as not shown for
            // this pass, so the walk moves on.
            Logger.e("InterstitialAdWaterfall - tryNetwork: null interface for provider: " + providerName + ". Re-initilizing provider interface but shouldn't need to do this.");
            initNetwork(providerName);
            return false;
        }

        // The throttle is queried by the wrapper's own getName(), not by the provider string from
        // the list.
        if (VideoNetworkThrottle.Instance().shouldThrottle(network.getName())) {
            Logger.d("InterstitialAdWaterfall - Hit network limit for provider: " + providerName + ". Skip requesting ads for remainder of the day.");
            return false;
        }

        // Foreground is rechecked for each provider, since a failed ad's retry reaches here 2.5
        // seconds after the check in startWaterfall().
        if (network.isAdAvailable() && isActivityInForeground()) {
            activeNetwork = network;
            network.show();
            attemptedShowingNetworkAd = true;
        } else {
            Logger.d("InterstitialAdWaterfall - No ad available/unable to play ad for network: " + network.getName());
        }

        return attemptedShowingNetworkAd;
    }

    /**
     * Compares class names, not instances, so another instance of the same Activity class on top
     * also counts as in front; a cleared weak reference or no current activity gives false.
     */
    synchronized private boolean isActivityInForeground() {
        Activity currentActivity = ActivityHelper.getCurrentActivity();
        Activity activity = activityRef.get();

        boolean topActivity = false;
        if ((currentActivity != null) && (activity != null)) {
            String activityName = activity.getClass().getName();
            Logger.d("InterstitialAdWaterfall - isActivityInForeground - currentActivity.getClass().getName(): " + currentActivity.getClass().getName());
            Logger.d("InterstitialAdWaterfall - isActivityInForeground - activityName: " + activityName);
            if (currentActivity.getClass().getName().equals(activityName)) {
                topActivity = true;
            }
        }

        Logger.d("InterstitialAdWaterfall - isActivityInForeground: " + topActivity);

        // A visible player in googleImaWrapper counts as not in front, so no other network is
        // shown over it.
        boolean result = topActivity && !isGoogleImaActive();

        Logger.d("InterstitialAdWaterfall - isActivityInForeground and google ima player not visible: " + result);

        return result;
    }

    /**
     * False when that wrapper was never built or has been destroyed.
     */
    synchronized private boolean isGoogleImaActive() {
        if (googleImaWrapper == null) {
            return false;
        }

        return googleImaWrapper.isPlayerVisible();
    }

    // ad network callbacks

    @Override
    public void onAdStarted(String providerName) {
        String toastMessage = "onAdStarted: " + providerName;
        Logger.i(toastMessage);
        Logger.toast(activityRef.get(), toastMessage);

        waterfallTimer.start();

        // Only a status message; the run goes on from onAdFinished or onAdFailure.
        displayListener.onStatusUpdate("Started playing ad for network: " + providerName);
    }

    @Override
    public void onAdProgress(String providerName, int percentComplete) {
        Logger.i("InterstitialAdWaterfall - watching network(" + providerName + ") " + percentComplete + "% complete.");

        waterfallTimer.start();
    }

    @Override
    public void onAdFinished(String providerName) {
        String toastMessage = "onAdFinished: " + providerName;
        waterfallTimer.start();
        Logger.i(toastMessage);
        Logger.toast(activityRef.get(), toastMessage);
        // Success counters are recorded on every finish, even when the short-play branch below
        // goes on to another provider.
        AdNetworkMetrics.Instance().recordWaterfallSuccess();

        AdNetworkMetrics.Instance().recordPlaySuccess(providerName);

        // onAdClosed fires on both finish and failure, before the waterfall decides what comes
        // next.
        displayListener.onAdClosed();

        // Seconds since startWaterfall(), truncated: 9,999 ms gives 9, so the walk goes on at
        // once; 12,000 ms gives 12, so the run ends as a success after 2.5 s. startTime is only
        // set in startWaterfall().
        long diffInSec = (new Date().getTime() - startTime.getTime()) / DateUtils.SECOND_IN_MILLIS;
        if (diffInSec >= 10) {
            retryAfterBackoff(providerName, true);
        } else {
            tryNextNetwork(providerName);
        }
    }

    @Override
    public void onAdFailure(String providerName) {
        String toastMessage = "onAdFailure: " + providerName;
        waterfallTimer.start();
        Logger.i(toastMessage);
        Logger.toast(activityRef.get(), toastMessage);

        AdNetworkMetrics.Instance().recordPlayFailure(providerName);

        displayListener.onAdClosed();

        // Waits 2.5 s on the handler, then resumes the walk after this provider.
        retryAfterBackoff(providerName, false);
    }

    @Override
    public void onLoadingAd(String providerName) {
        // The load callbacks only feed metrics and never move the waterfall.
        Logger.d("onLoadingAd: " + providerName);
        AdNetworkMetrics.Instance().recordRequest(providerName);
    }

    @Override
    public void onLoadAdFinished(String providerName) {
        Logger.toast(activityRef.get(), "onLoadAdFinished: " + providerName);
        AdNetworkMetrics.Instance().recordRequestAdSuccess(providerName);
    }

    @Override
    public void onLoadAdFailure(String providerName) {
        Logger.d("onLoadAdFailure: " + providerName);
        AdNetworkMetrics.Instance().recordRequestAdFailure(providerName);
    }

    @Override
    public void onLoadSkipped(String providerName) {
        Logger.d("onLoadSkipped: " + providerName);
        AdNetworkMetrics.Instance().recordRequestAdSkipped(providerName);
    }

    /**
     * Defers the outcome by 2500 ms on handler: success clears waterfallActive and reports
     * onWaterfallFinished(network, true); failure calls tryNextNetwork(network), which returns at
     * once if the run was ended in the meantime.
     */
    private void retryAfterBackoff(final String network, final boolean success) {
        Runnable networkBackoffTimer = new Runnable() {
            @Override
            public void run() {
                Logger.d("InterstitialAdWaterfall - networkBackoffTimer fired. " + network);

                if (success) {
                    Logger.d("InterstitialAdWaterfall - networkBackoffTimer: ad finished successfully.");
                    waterfallActive = false;
                    displayListener.onWaterfallFinished(network, true);
                } else {
                    Logger.d("InterstitialAdWaterfall - networkBackoffTimer: ad failed, continue ad network waterfall.");
                    tryNextNetwork(network);
                }
            }
        };

        handler.postDelayed(networkBackoffTimer, 2500);
    }

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the delayed
     * runnables run there and that thread needs a Looper.
     */
    final Handler handler = new Handler();
    private Date startTime;
}
