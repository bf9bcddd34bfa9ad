/*
 * Wires an IAS tracker and a Moat tracker to one ad and forwards the player's callbacks to them.
 * The constructor sets the static preconfig, builds both trackers with this object as their
 * AdPlayer.Listener, then calls init on each. Start, pause, resume, complete and skip go to both
 * trackers, and Moat always gets the position. Quartiles and volume go to IAS alone, and release
 * ends the sequence.
 */
package com.priratix.examples;

import android.app.Activity;
import android.view.View;

import com.mibeza.sdk.android.videoad.AdPlayer;
import com.mibeza.sdk.android.videoad.DebugLog;
import com.mibeza.sdk.android.videoad.VideoAd;
import com.mibeza.sdk.android.videoad.tracking.IasTracker;
import com.mibeza.sdk.android.videoad.tracking.MoatTracker;
import com.moat.analytics.mobile.trm.b_2;

/**
 * Example: an ad player's part around the verification trackers. It hands both trackers itself
 * as the AdPlayer.Listener that gives them the ad, and reports each step of the ad's life to both.
 * As the hosting SDK does, it turns on the trackers' preconfig first, with the caller's IAS partner id.
 */
public final class AdTrackingExample implements AdPlayer.Listener {

    /**
     * Assigned first in the constructor, before the trackers get this object as listener, so getAd
     * returns the ad even if they ask for it while being built.
     */
    private final VideoAd ad;
    public final IasTracker ias;
    public final MoatTracker moat;

    public AdTrackingExample(Activity activity, VideoAd ad, boolean webViewMode, String iasPartnerId) {
        this.ad = ad;
        // These fields are static and shared by every tracker in the process, so a second instance
        // built later overwrites the partner id for all of them.
        DebugLog.iasPreconfigEnabled = true;
        DebugLog.moatPreconfigEnabled = true;
        DebugLog.iasPartnerId = iasPartnerId;
        ias = new IasTracker(activity, this);
        moat = new MoatTracker(activity, this);
        ias.init(webViewMode);
        moat.init();
    }

    @Override
    public VideoAd getAd() {
        return ad;
    }

    /** The ad's view is on screen and plays from the position. */
    public void onStart(View view, int position) {
        ias.startTracking(view);
        // Moat gets the start position for both position parameters of startTracking, then a start
        // event at that same position.
        moat.startTracking(view, position, position);
        moat.trackEvent(position, b_2.AD_EVT_START);
    }

    public void onPause(int position) {
        ias.fireEvent(IasTracker.AdEvent.Paused);
        moat.trackEvent(position, b_2.AD_EVT_PAUSED);
    }

    public void onResume(int position) {
        ias.fireEvent(IasTracker.AdEvent.Playing);
        moat.trackEvent(position, b_2.AD_EVT_PLAYING);
    }

    public void onQuartile(int quartile) {
        // Maps 1 to the first quartile and 2 to the midpoint; any other value, 3 but also 0 or 4,
        // becomes the third quartile.
        ias.fireEvent(quartile == 1 ? IasTracker.AdEvent.VideoFirstQuartile
                : quartile == 2 ? IasTracker.AdEvent.VideoMidpoint : IasTracker.AdEvent.VideoThirdQuartile);
    }

    public void onVolume(int volume) {
        ias.dispatchEvent(IasTracker.AdEvent.VolumeChanged, volume);
    }

    public void onComplete(int position) {
        ias.fireEvent(IasTracker.AdEvent.Complete);
        moat.trackEvent(position, b_2.AD_EVT_COMPLETE);
    }

    public void onSkip(int position) {
        ias.fireEvent(IasTracker.AdEvent.Skipped);
        moat.trackEvent(position, b_2.AD_EVT_SKIPPED);
    }

    /** The ad is gone; the trackers take no more calls. */
    public void release() {
        ias.release();
        moat.release();
    }
}
