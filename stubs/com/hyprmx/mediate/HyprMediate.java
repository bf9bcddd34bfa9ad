// Stand-in for the HyprMX Mediate SDK, as HyprMediateWrapper uses it: initialize() completes after
// a short delay, checkInventory() answers whether an ad can be shown (no when a test sets
// standins.AdStandIns for "HyprMX"), showAd() plays the checked ad and delivers its reward.
package com.hyprmx.mediate;

import android.content.Context;

import standins.AdStandIns;

/**
 * A single shared instance runs the ad flow: initialize posts completion after
 * AdStandIns.loadDelayMillis, checkInventory loads and reports whether an ad is available, and
 * showAd plays it, then delivers a reward of 1 for the stored user id. Out-of-order calls post an
 * error to the listener when one is set.
 */
public class HyprMediate {

    private static HyprMediate instance;

    private final Object token = new Object();
    private HyprMediateListenerWithInit listener;
    private String userId;
    private boolean initialized;
    private boolean inventory;

    private HyprMediate() {
    }

    public static synchronized HyprMediate getInstance() {
        if (instance == null) {
            instance = new HyprMediate();
        }
        return instance;
    }

    /**
     * Starts over with the new listener; the user id may be null for an anonymous user.
     */
    public void initialize(Context context, String apiToken, String userId, HyprMediateListenerWithInit listener) {
        AdStandIns.cancel(token);
        if (apiToken == null || apiToken.isEmpty()) {
            throw new IllegalArgumentException("The API token must not be empty");
        }
        this.listener = listener;
        this.userId = userId;
        this.initialized = false;
        this.inventory = false;
        AdStandIns.post(token, new Runnable() {
            @Override
            public void run() {
                initialized = true;
                HyprMediate.this.listener.hyprMediateInitializationComplete();
            }
        }, AdStandIns.loadDelayMillis);
    }

    public void checkInventory() {
        if (!initialized) {
            error("not initialized");
            return;
        }
        AdStandIns.load("HyprMX", token, new Runnable() {
            @Override
            public void run() {
                inventory = true;
                listener.hyprMediateCanShowAd(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                inventory = false;
                listener.hyprMediateCanShowAd(false);
            }
        });
    }

    public void showAd() {
        if (!inventory) {
            error("no ad to show");
            return;
        }
        inventory = false;
        AdStandIns.play("HyprMX", token, new AdStandIns.Playback() {
            @Override
            public void started() {
                listener.hyprMediateStartedDisplaying();
            }

            @Override
            public void progress(int percent) {
            }

            @Override
            public void ended() {
                listener.hyprMediateRewardDelivered(new HyprMediateReward(userId, 1));
                listener.hyprMediateFinishedDisplaying();
            }

            @Override
            public void failed(String reason) {
                error(reason);
            }
        });
    }

    private void error(final String message) {
        AdStandIns.post(token, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.hyprMediateErrorOccurred(new HyprMediateError(message));
                }
            }
        }, 0);
    }
}
