// Stand-in for the Amazon Mobile Ads SDK's interstitial ad, letter-named as
// AmazonInterstitialWrapper calls it: a(listener) sets the listener, a(options) loads, f() says
// whether an ad is loaded, h() shows it. A load fills after a short delay unless a test sets
// standins.AdStandIns for "Amazon"; a shown ad plays and is dismissed at its end.
package com.amazon.device.ads;

import android.content.Context;

import standins.AdStandIns;

public class cl implements e {

    private final Context context;
    private final Object token = new Object();
    private q listener;
    private boolean loading;
    private boolean ready;
    private boolean showing;

    public cl(Context context) {
        this.context = context;
    }

    public void a(q listener) {
        this.listener = listener;
    }

    /**
     * Returns false when a load is already running or an ad is showing.
     */
    public boolean a(ag options) {
        if (loading || showing) {
            return false;
        }
        loading = true;
        AdStandIns.load("Amazon", token, new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                if (listener != null) {
                    listener.a(cl.this, new w("interstitial"));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(cl.this, new m("No ad to fill the request"));
                }
            }
        });
        return true;
    }

    public boolean f() {
        return ready;
    }

    /**
     * Returns whether the ad is shown: false without a loaded ad or when the show fails.
     */
    public boolean h() {
        if (!ready || AdStandIns.showFails("Amazon")) {
            ready = false;
            return false;
        }
        ready = false;
        showing = true;
        AdStandIns.play("Amazon", token, new AdStandIns.Playback() {
            @Override
            public void started() {
            }

            @Override
            public void progress(int percent) {
            }

            @Override
            public void ended() {
                showing = false;
                if (listener != null) {
                    listener.c(cl.this);
                }
            }

            @Override
            public void failed(String reason) {
                ended();
            }
        });
        return true;
    }
}
