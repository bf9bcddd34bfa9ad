// Stand-in for the Google Mobile Ads (AdMob) SDK's banner view, as AdMobBannerWrapper uses it: a
// plain view that loads after a short delay (no fill when a test sets standins.AdStandIns for
// "AdMob"), shows the loaded ad, and reports a tap as the ad opening and leaving the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import standins.AdStandIns;

/**
 * A plain View here, while the Google Mobile Ads AdView is a ViewGroup that holds the ad's own
 * views.
 */
public class AdView extends View {

    private final Object token = new Object();
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loaded && adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Needs the size and the ad unit id set first.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        AdStandIns.load("AdMob", token, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                setVisibility(VISIBLE);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
