/*
 * Wraps a RhythmOne ad view as a banner that loads in the background and is placed inside a host
 * LinearLayout. The constructor checks its collaborators and reads the app id, and init() must run
 * before show() or isAdAvailable(), because it creates the RhythmOneAd, registers one shared
 * listener, builds the request parameters and sends the first request. Each request passes through
 * the loading flag and the backoff strategy. The listener sets adAvailable and loading when the
 * SDK reports a load or an error, and passes the outcome to both the backoff strategy and the
 * BannerAdCallback. show() starts the loaded ad and clears adAvailable, so the next
 * isAdAvailable() call starts a fresh request.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priratix.R;
import com.priratix.ads.BannerAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.ListUtils;
import com.priratix.util.LocationFinder;
import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class RhythmOneBannerWrapper implements BannerWrapper {
    /**
     * Formats the birth date as two-digit month, two-digit day, then four-digit year, so 7 March
     * 1990 becomes 03071990.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");
    /**
     * A weak reference does not keep the activity alive; init() reads it again and destroy()
     * clears it.
     */
    private final WeakReference<Activity> activityRef;
    private final LinearLayout layout;
    /**
     * Captured once from the activity and used by show() to turn dp sizes into pixels.
     */
    private final DisplayMetrics displayMetrics;

    private BackoffStrategyInterface backoffStrategy;
    private BannerAdCallback callback;

    private final String appId;
    private RhythmOneAd rhythmOneAd;
    /**
     * Rebuilt on each init() and passed to every initAd call, so user details are sampled at
     * init() time and not refreshed between later requests.
     */
    private HashMap<String, String> adParams;

    /**
     * True only from an AdLoaded event until the next show(), AdError or init().
     */
    private volatile boolean adAvailable = false;
    /**
     * Blocks overlapping requests; it is set when initAd is issued and cleared only by AdLoaded,
     * AdError or init(), so further requests stay blocked until one of those happens.
     */
    private boolean loading = false;

    private long lastShowTime = 0;

    final Handler handler = new Handler();

    public RhythmOneBannerWrapper(Activity activity, LinearLayout layout, BackoffStrategyInterface strategy, BannerAdCallback callback) {
        Logger.d(getLogTag() + " - Creating RhythmOneBannerWrapper");

        this.activityRef = new WeakReference<>(activity);
        this.layout = layout;
        // The metrics are read before the null checks below, so a null activity fails here with a
        // NullPointerException rather than an IllegalArgumentException.
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.backoffStrategy = strategy;
        this.callback = callback;

        if(this.callback == null) {
            throw new IllegalArgumentException("BannerAdCallback must not be null");
        }

        if(this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if(layout == null) {
            throw new IllegalArgumentException("layout must not be null");
        }

        // Read only after all three checks pass, so invalid arguments throw before any resource
        // lookup.
        appId = activity.getString(R.string.rhythmone_appid);

        Logger.d(getLogTag() + " - appId: " + appId);
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");

        // Each init() restarts the backoff strategy before the first requestAd() below consults
        // it.
        backoffStrategy.init();

        // Resetting both flags lets a re-init go ahead even if an earlier load never reported back
        // and left loading true.
        adAvailable = false;
        loading = false;

        // A fresh RhythmOneAd replaces any earlier one; listeners and parameters are attached to
        // it before requestAd() uses it.
        rhythmOneAd = new RhythmOneAd(activityRef.get());
        addEventListeners();

        buildParams();

        requestAd();
    }

    /**
     * The same eventListener is registered for all fourteen events. Only AdLoaded, AdError and
     * AdClickThru do more than log.
     */
    private void addEventListeners() {
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdLoaded, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdStarted, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdError, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdSkippableStateReturn, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdStopped, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdImpression, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdUserClose, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdClickThru, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdExpanded, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdUnExpanded, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdClosed, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdOpenedLandingPage, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdClosedLandingPage, eventListener);
        rhythmOneAd.addRhythmEventListener(RhythmEvent.AdOpenedExternalApp, eventListener);
    }

    /**
     * Stops the ad and removes its listeners before the reference is dropped. The null check lets
     * destroy() run twice, or before init(), without touching the ad.
     */
    @Override
    public void destroy() {
        Logger.d(getLogTag() + " - destroy");

        if (rhythmOneAd != null) {
            rhythmOneAd.stopAd();
            rhythmOneAd.removeRhythmEventListeners();
            rhythmOneAd = null;
        }

        if(backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        activityRef.clear();
    }

    /**
     * Prefix for every log line, for example "Banner_RhythmOne".
     */
    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    /**
     * Starts a new map on each call, so keys from an earlier init(), such as a location that is no
     * longer known, do not carry over.
     */
    private void buildParams() {
        adParams = new HashMap<>();
        adParams.put("appId", appId);
        adParams.put("placement", "banner");
        adParams.put("fullscreen", String.valueOf(false));
        adParams.put("mediaType", "display");

        addUserParams();
    }

    /**
     * Each value is added only when its source returns non-null, so missing user data just leaves
     * the key out of the request.
     */
    private void addUserParams() {
        // add birthday
        if(ParseUserProxy.getBirthDate() != null) {
            adParams.put("birthday", dateFormat.format(ParseUserProxy.getBirthDate()));
        }

        // add gender
        if(ParseUserProxy.getGender() != null) {
            // Any non-null gender for which isGenderMale() is false is sent as "female".
            adParams.put("gender", ParseUserProxy.isGenderMale() ? "male" : "female");
        }

        Location lastLocation = LocationFinder.getInstance().getLastKnownLocation();
        if(lastLocation != null) {
            // String concatenation gives Java's default double form, so a latitude of 40.5 is sent
            // as "40.5".
            adParams.put("lat", "" + lastLocation.getLatitude());
            adParams.put("lon", "" + lastLocation.getLongitude());
        }
    }

    /**
     * Assumes init() has run, because rhythmOneAd is used without a null check. The view is added
     * to layout only while it has no parent, so later calls just restart the ad and request a
     * layout pass.
     */
    @Override
    public void show() {
        Logger.d(getLogTag() + " - showAd");

        lastShowTime = SystemClock.elapsedRealtime();

        rhythmOneAd.startAd();

        if(rhythmOneAd.getParent() == null) {
            layout.addView(rhythmOneAd);

            // Read after addView because LinearLayout supplies default parameters when a view is
            // added. Those defaults are LinearLayout.LayoutParams, which is why the cast below
            // succeeds.
            ViewGroup.LayoutParams params = rhythmOneAd.getLayoutParams();

            // set width and height of view
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, displayMetrics);
            // The height set above is 56dp in pixels, for example 112 px at a density of 2.0, and
            // the cast drops any fraction. The width fills the layout.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // set view to center and add a top margin of 10dp
            LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams)params;
            // The 10dp top margin becomes 20 px at density 2.0 or 15 px at density 1.5.
            llparams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, displayMetrics), 0, 0);
            llparams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        rhythmOneAd.requestLayout();
        // Cleared while the ad is on screen, so the next isAdAvailable() call asks for its
        // replacement.
        adAvailable = false;
    }

    /**
     * Sends a request only when none is pending and the backoff strategy allows it. stopAd() runs
     * before initAd() so the current ad is stopped before the view loads the next one. A request
     * blocked by backoff is only logged; the callback is not told.
     */
    private void requestAd() {
        if(!loading) {
            if(backoffStrategy.canSendRequest()) {
                Logger.d(getLogTag() + " - request new ad");
                loading = true;
                callback.onAdRequested(getNetworkName());

                rhythmOneAd.stopAd();
                rhythmOneAd.initAd(adParams);
            } else {
                Logger.d(getLogTag() + " - skip requesting new ad");
            }
        } else {
            Logger.d(getLogTag() + " - ad already loading");
        }
    }

    /**
     * Also acts as the refresh trigger. A false answer starts a request, but this call still
     * returns false because the result arrives later through AdLoaded.
     */
    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);

        if (!adAvailable) {
            requestAd();
        }

        return adAvailable;
    }

    @Override
    public String getNetworkName() {
        return "RhythmOne";
    }

    /**
     * AdLoaded and AdError are the only events that touch the flags. Each one clears loading so
     * that requestAd() can run again, and each reports to the backoff strategy before other work.
     */
    private RhythmEventListener eventListener = new RhythmEventListener() {
        @Override
        public void onEvent(RhythmEvent event, HashMap<String, String> params) {
            switch(event) {
                case AdLoaded:
                    Logger.d(getLogTag() + " - AdLoaded, map -> " + ListUtils.mapToString(params));

                    adAvailable = true;
                    loading = false;

                    backoffStrategy.requestSucceeded();
                    callback.onAdLoaded(getNetworkName());
                    break;

                // The callback runs before the flags are reset. A callback that calls
                // isAdAvailable() at this point still sees loading as true, so no new request
                // starts from inside it.
                case AdError:
                    Logger.d(getLogTag() + " - AdError, map -> " + ListUtils.mapToString(params));

                    backoffStrategy.requestFailed();
                    callback.onAdFailed(getNetworkName());

                    adAvailable = false;
                    loading = false;
                    if(params.containsKey("errorCode")) {
                        switch(params.get("errorCode")) {
                            case "AD_SERVER_ERROR":
                                break;
                            case "AD_ALREADY_EXISTS":
                                break;
                        }
                    }

                    break;

                case AdSkippableStateReturn:
                    Logger.d(getLogTag() + " - AdSkippableStateReturn, map -> " + ListUtils.mapToString(params));
                    break;

                case AdStarted:
                    Logger.d(getLogTag() + " - AdStarted, map -> " + ListUtils.mapToString(params));
                    break;

                case AdStopped:
                    Logger.d(getLogTag() + " - AdStopped, map -> " + ListUtils.mapToString(params));
                    break;

                case AdImpression:
                    Logger.d(getLogTag() + " - AdImpression, map -> " + ListUtils.mapToString(params));
                    break;

                case AdUserClose:
                    Logger.d(getLogTag() + " - AdUserClose, map -> " + ListUtils.mapToString(params));
                    break;

                case AdClickThru:
                    Logger.d(getLogTag() + " - AdClickThru, map -> " + ListUtils.mapToString(params));

                    // A click is passed to the callback without changing any state.
                    callback.onAdClicked(getNetworkName());
                    break;

                case AdExpanded:
                    Logger.d(getLogTag() + " - AdExpanded, map -> " + ListUtils.mapToString(params));
                    break;

                case AdUnExpanded:
                    Logger.d(getLogTag() + " - AdUnExpanded, map -> " + ListUtils.mapToString(params));
                    break;

                case AdClosed:
                    Logger.d(getLogTag() + " - AdClosed, map -> " + ListUtils.mapToString(params));
                    break;

                case AdOpenedLandingPage:
                    Logger.d(getLogTag() + " - AdOpenedLandingPage, map -> " + ListUtils.mapToString(params));
                    break;

                case AdClosedLandingPage:
                    Logger.d(getLogTag() + " - AdClosedLandingPage, map -> " + ListUtils.mapToString(params));
                    break;

                case AdOpenedExternalApp:
                    Logger.d(getLogTag() + " - AdOpenedExternalApp, map -> " + ListUtils.mapToString(params));
                    break;

                // Any event not listed above, if delivered, is only logged.
                default:
                    Logger.d(getLogTag() + " - Unhandled Event " + event + " map -> " + ListUtils.mapToString(params));
                    break;
            }
        }
    };
}
