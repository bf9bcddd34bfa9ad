/*
 * Adapts the Google IMA video ad to VideoAdWrapper and adds a full-size player view over the
 * activity's content for it to play in. createAd builds that view hidden; showAd makes it visible
 * just before playback, and the base class's playbackEnded hook hides it again once the ad
 * completes or fails to show. destroyAd releases the SDK ad and detaches the view. Events from the
 * SDK reach the base class through the listener field.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.ImaVideoAd;
import com.google.ads.interactivemedia.v3.api.ImaVideoAdListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.throttling.BackoffStrategyInterface;

/**
 * Google IMA video ads. One request at a time, each one only when the backoff allows it; every
 * outcome goes to the AdEventListener under getName().
 * The ad plays in a player view laid over the activity's content, visible only while it plays.
 */
public class GoogleImaWrapper extends VideoAdWrapper<ImaVideoAd> {
    /**
     * Null until createAd finds a content view, and null again once destroyAd detaches it; every
     * use checks for null first.
     */
    private FrameLayout playerView;

    public GoogleImaWrapper(Activity activity, BackoffStrategyInterface backoffStrategy, AdEventListener callback) {
        super(activity, backoffStrategy, callback);
    }

    @Override
    protected ImaVideoAd createAd(Activity activity) {
        ImaVideoAd ad = new ImaVideoAd(activity);
        ad.setListener(listener);

        // The player view lies over the activity's content and stays hidden until an ad plays.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no content view the ad gets no container, and the visibility calls below then do
        // nothing.
        if (content != null) {
            playerView = new FrameLayout(activity);
            // GONE rather than INVISIBLE, so the view takes no layout space and does not cover the
            // content or catch touches until an ad plays.
            playerView.setVisibility(View.GONE);
            // Added last among the content's children with MATCH_PARENT both ways, so it lays over
            // the whole content area.
            content.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ad.setContainer(playerView);
        }
        return ad;
    }

    @Override
    protected void loadAd(ImaVideoAd ad) {
        ad.load();
    }

    @Override
    protected void showAd(ImaVideoAd ad) {
        // The container is made visible before the SDK starts, so playback never begins inside a
        // hidden view.
        setPlayerVisible(true);
        ad.show();
    }

    @Override
    protected void destroyAd(ImaVideoAd ad) {
        ad.destroy();

        // Only a view that is still attached is removed and forgotten.
        if (playerView != null && playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            playerView = null;
        }
    }

    @Override
    protected void playbackEnded() {
        // The base class calls this on completion and on show failure, before the AdEventListener
        // hears, so the view is already hidden when the listener reacts.
        setPlayerVisible(false);
    }

    /**
     * True while an ad plays in the player view.
     */
    public boolean isPlayerVisible() {
        // False before initialize, after destroy, when no content view was found, and whenever no
        // ad is playing.
        return (playerView != null) && playerView.getVisibility() == View.VISIBLE;
    }

    private void setPlayerVisible(boolean visible) {
        if (playerView != null) {
            playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getName() {
        return "GoogleImaPlayer";
    }

    private ImaVideoAdListener listener = new ImaVideoAdListener() {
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
