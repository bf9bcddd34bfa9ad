// Stand-in for the AppLovin SDK's banner view, as AppLovinBannerWrapper uses it: a plain view
// that loads after a short delay (no fill when a test sets standins.AdStandIns for "AppLovin"),
// shows the loaded ad and reports a tap as a click.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;

import standins.AdStandIns;

/**
 * A plain View in this stub, while the AppLovin SDK's AppLovinAdView is a RelativeLayout that
 * holds the ad's own views.
 */
public class AppLovinAdView extends View {

    private final AppLovinAdSize size;
    private final Object token = new Object();
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd currentAd;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAd != null && clickListener != null) {
                    clickListener.adClicked(currentAd);
                }
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new ad replaces the shown one as soon as it loads.
     */
    public void loadNextAd() {
        AdStandIns.load("AppLovin", token, new Runnable() {
            @Override
            public void run() {
                if (currentAd != null && displayListener != null) {
                    displayListener.adHidden(currentAd);
                }
                currentAd = new AppLovinAd(size);
                if (loadListener != null) {
                    loadListener.adReceived(currentAd);
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(currentAd);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(AppLovinAdService.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        AdStandIns.cancel(token);
        currentAd = null;
    }
}
