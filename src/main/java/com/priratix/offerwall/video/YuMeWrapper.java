/*
 * Adapts the YuMe SDK ad to VideoAdWrapper and keeps one wrapper in a static field: createInstance
 * builds it and getInstance hands it out. A caller sets the layout the ad should play in with
 * setContainer, then calls initialize(), whose createAd passes that layout to the SDK. Load, show
 * and destroy are forwarded to the SDK, and the listener field passes each SDK event to the
 * matching protected ad...() method.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.widget.LinearLayout;

import com.yume.android.sdk.YuMeAd;
import com.yume.android.sdk.YuMeAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * YuMe video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 * One instance at a time, made by createInstance; the ad plays inside the container it is given.
 */
public class YuMeWrapper extends VideoAdWrapper<YuMeAd> {
    /**
     * Null until createInstance runs; getInstance then returns whichever wrapper was built last.
     */
    private static YuMeWrapper instance;

    private LinearLayout container;

    /**
     * Private, so createInstance is the only way to build one.
     */
    private YuMeWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    /**
     * Replaces the current instance; getInstance() returns it from then on.
     */
    public static void createInstance(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        instance = new YuMeWrapper(activity, backoffStrategy, callback);
    }

    public static YuMeWrapper getInstance() {
        return instance;
    }

    /**
     * Must come before initialize(), which hands the container to the ad.
     */
    public void setContainer(LinearLayout container) {
        // Only kept here; it reaches the ad when createAd runs, so a later call has no effect on
        // an ad already made.
        this.container = container;
    }

    @Override
    protected YuMeAd createAd(Activity activity) {
        YuMeAd ad = new YuMeAd(activity);
        ad.setListener(listener);
        // Without a container the ad is made with none set.
        if (container != null) {
            ad.setContainer(container);
        }
        return ad;
    }

    @Override
    protected void loadAd(YuMeAd ad) {
        ad.load();
    }

    @Override
    protected void showAd(YuMeAd ad) {
        ad.show();
    }

    @Override
    protected void destroyAd(YuMeAd ad) {
        ad.destroy();
    }

    @Override
    public String getName() {
        // Read by the base constructor before this class's fields are initialized, so it stays a
        // constant.
        return "YuMe";
    }

    private YuMeAdListener listener = new YuMeAdListener() {
        @Override
        public void onLoaded() {
            adLoaded();
        }

        @Override
        public void onLoadFailed(String reason) {
            adLoadFailed(reason);
        }

        @Override
        public void onStarted() {
            adStarted();
        }

        @Override
        public void onProgress(int percent) {
            adProgress(percent);
        }

        @Override
        public void onCompleted() {
            adCompleted();
        }

        @Override
        public void onShowFailed(String reason) {
            adShowFailed(reason);
        }
    };
}
