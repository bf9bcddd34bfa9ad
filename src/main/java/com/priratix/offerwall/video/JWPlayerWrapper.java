/*
 * Adapts the JW Player library to the AdNetworkWrapper interface used by the waterfall. The
 * constructor looks up a FrameLayout by R.id.jwplayer_container, and initialize() adds a new
 * player view to it, prepares mediaItem and asks VastTagBuilder to resolve VAST tags from the
 * config's vast provider order. When tags arrive, vastCallback passes them to loadAds, which
 * builds a "pre" ad break, passes the listeners to the player, calls setup and marks an ad as
 * available. show() then hands mediaItem to the player. The listeners turn player events into
 * AdEventListener calls and show or hide the container as they go.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.i.n;
import com.priratix.R;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.listeners.AdEventListener;
import com.priratix.model.MobileConfig;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.VastTagBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JWPlayerWrapper implements AdNetworkWrapper {

    private final WeakReference<Activity> activityRef;
    private final AdEventListener callback;
    private BackoffStrategyInterface backoffStrategy;
    /**
     * False until loadAds has run and while a show is in progress; the complete and failure
     * listeners set it true again.
     */
    private boolean adAvailable = false;
    /**
     * Reset by each show(); the first failure listener to fire sets it.
     */
    private boolean failureReported = false;

    FrameLayout container;
    com.longtailvideo.jwplayer.a_2 player;
    com.longtailvideo.jwplayer.media.f.d mediaItem;

    /**
     * Resolves the tags for initialize() and later maps an ad tag back to a provider name in
     * resolveAdTag.
     */
    VastTagBuilder vastResolver = new VastTagBuilder();

    /**
     * An empty tag array loads nothing and onFailure is ignored, so in both cases isAdAvailable()
     * stays false and the waterfall skips this wrapper.
     */
    private ResolvedTagListener<String[]> vastCallback = new ResolvedTagListener<String[]>() {
        @Override
        public void onSuccess(String[] tagArray) {
            if (tagArray.length > 0) {
                com.longtailvideo.jwplayer.media.ads.a_2 adSource = new com.longtailvideo.jwplayer.media.ads.a_2(com.longtailvideo.jwplayer.media.ads.f.VAST, tagArray);
                loadAds(adSource);
            }
        }

        @Override
        public void onFailure(String message, int code) {

        }
    };

    public JWPlayerWrapper(Activity activity, BackoffStrategyInterface backoff, AdEventListener callback) {
        Logger.d(getName() + " - Creating JWPlayerWrapper");
        this.activityRef = new WeakReference<>(activity);
        this.backoffStrategy = backoff;
        this.callback = callback;

        // The fields are assigned before these checks, but any null argument still throws before
        // the container lookup.
        if (backoff == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("AdEventListener must not be null");
        }
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        // Null when the activity's layout has no such view; initialize() then does nothing and the
        // wrapper never has an ad.
        container = (FrameLayout) activity.findViewById(R.id.jwplayer_container);
    }

    public void initialize() {
        if (container != null) {
            Logger.d(getName() + " - init");
            player = new com.longtailvideo.jwplayer.a_2(activityRef.get());
            container.addView(player);

            mediaItem = new com.longtailvideo.jwplayer.media.f.d("https://content.jwplatform.com/videos/0LHVHXXP.mp4");

            MobileConfig config = TaskRepository.getInstance().getMobileConfig();
            // Without a config no tags are requested, so loadAds is never reached and
            // isAdAvailable() stays false.
            if (config != null) {
                vastResolver.buildVastTags(config.getVastProviderOrder(), vastCallback);
            }
        } else {
            Logger.d(getName() + " - unable to init, player not found in view");
        }
    }

    /**
     * Runs from vastCallback once tags resolve; player is null only if initialize() has not built
     * it, and then adAvailable stays false.
     */
    private void loadAds(com.longtailvideo.jwplayer.media.ads.a_2 adSource) {
        if (player != null) {
            com.longtailvideo.jwplayer.media.ads.b_2 adBreak = new com.longtailvideo.jwplayer.media.ads.b_2("pre", adSource);
            List<com.longtailvideo.jwplayer.media.ads.b_2> ads = new ArrayList<>();
            ads.add(adBreak);
            mediaItem.a(ads);

            List<com.longtailvideo.jwplayer.media.f.d> mediaItems = new ArrayList<>();
            mediaItems.add(mediaItem);
            com.longtailvideo.jwplayer.e.a_2 config = new com.longtailvideo.jwplayer.e.a_2.a_3().a(mediaItems).a(false).a();

            player.a(adRequestListener);
            player.a(impressionListener);
            player.a(completeListener);
            player.a(errorListener);
            player.a(completedListener); // all ad breaks complete
            player.a(firstFrameListener); // if player fails to play OR ad finished playing
            player.a(playerErrorListener);
            player.a(setupErrorListener); // player received an error on setup
            player.a(beforePlayListener);
            player.a(timeListener);

            player.setup(config);
            // Set right after setup, before any ad has loaded; problems show up later through the
            // listeners.
            adAvailable = true;
        } else {
            Logger.d(getName() + " - Unable to setup jw player");
        }
    }

    @Override
    public void show() {
        // Fails only when initialize() found no container; onAdFailure is then reported at once so
        // the waterfall can go on.
        if ((player != null) && (container != null)) {
            Logger.d(getName() + " - show ad");
            // Cleared so isAdAvailable() is false during the show and the first failure of this
            // show gets reported.
            adAvailable = false;
            failureReported = false;
            player.a(mediaItem);
            player.a();
        } else {
            Logger.d(getName() + " - unable to show ad, null player view/container");
            callback.onAdFailure(getName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getName() + " - isAdAvailable: " + adAvailable);
        return adAvailable;
    }

    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");
        if (player != null) {
            player.c();
        }
    }

    @Override
    public void resume() {
        if (isPlayerVisible()) {
            player.a();
        }
    }

    /**
     * True from the moment impressionListener or beforePlayListener sets the container VISIBLE
     * until a complete or failure listener sets it GONE; resume() acts only while this holds.
     */
    public boolean isPlayerVisible() {
        return (container != null) && (player != null) && container.getVisibility() == View.VISIBLE;
    }

    private com.longtailvideo.jwplayer.i.b.a_2.n adRequestListener = new com.longtailvideo.jwplayer.i.b.a_2.n() {
        @Override
        public void a(com.longtailvideo.jwplayer.i.g adRequestEvent) {
            // Request, impression, complete and error events report the provider resolved from the
            // ad tag, not getName().
            Logger.d(getName() + " - onAdRequest: " + resolveAdTag(adRequestEvent.a()));
            callback.onLoadingAd(resolveAdTag(adRequestEvent.a()));
        }
    };

    private com.longtailvideo.jwplayer.i.b.a_2.h impressionListener = new com.longtailvideo.jwplayer.i.b.a_2.h() {
        @Override
        public void a(com.longtailvideo.jwplayer.i.d adImpressionEvent) {
            Logger.d(getName() + " - onAdImpression: " + resolveAdTag(adImpressionEvent.a()));
            container.setVisibility(View.VISIBLE);
            // Load success is recorded at impression time and is followed at once by onAdStarted.
            callback.onLoadAdFinished(resolveAdTag(adImpressionEvent.a()));
            callback.onAdStarted(resolveAdTag(adImpressionEvent.a()));
        }
    };

    /**
     * This listener is not guarded by failureReported, so it reports a finish even after a guarded
     * failure has fired.
     */
    private com.longtailvideo.jwplayer.i.b.a_2.e completeListener = new com.longtailvideo.jwplayer.i.b.a_2.e() {
        @Override
        public void a(com.longtailvideo.jwplayer.i.c_2 adCompleteEvent) {
            Logger.d(getName() + " - onAdComplete: " + resolveAdTag(adCompleteEvent.a()));
            player.b();
            container.setVisibility(View.GONE);
            // The resolved provider name goes to onAdFinished, which the waterfall uses to pick
            // the next provider.
            callback.onAdFinished(resolveAdTag(adCompleteEvent.a()));
            // Set after the callback, so isAdAvailable() is still false while the waterfall reacts
            // synchronously to onAdFinished.
            adAvailable = true;
        }
    };

    private com.longtailvideo.jwplayer.i.b.a_2.f errorListener = new com.longtailvideo.jwplayer.i.b.a_2.f() {
        @Override
        public void a(String errorTag, String message) {
            Logger.d(getName() + " - onAdError: " + resolveAdTag(errorTag) + ", message: " + message);
            // Recorded only as a load failure; it does not end the show, which is left to the
            // failure listeners.
            callback.onLoadAdFailure(resolveAdTag(errorTag));
        }
    };

    private com.longtailvideo.jwplayer.i.b.b_2.i completedListener = new com.longtailvideo.jwplayer.i.b.b_2.i() {
        @Override
        public void a() {
            // Only logged; no callback is sent.
            Logger.d(getName() + " - completed without playing ad");
        }
    };

    private com.longtailvideo.jwplayer.i.b.b_2.o firstFrameListener = new com.longtailvideo.jwplayer.i.b.b_2.o() {
        @Override
        public void a(int loadTime) {
            // failureReported makes sure that only the first of this, the player error listener
            // and the setup error listener reports a failure per show(). Each of them makes the ad
            // available again.
            if (!failureReported) {
                Logger.d(getName() + " - completed without playing ad. FIRST FRAME");
                failureReported = true;
                player.b();
                container.setVisibility(View.GONE);
                callback.onAdFailure(getName());
                // Set after onAdFailure, so the wrapper reads as unavailable while the waterfall
                // handles the failure; the waterfall's retry comes 2.5 s later.
                adAvailable = true;
            }
        }
    };

    private com.longtailvideo.jwplayer.i.b.b_2.n playerErrorListener = new com.longtailvideo.jwplayer.i.b.b_2.n() {
        @Override
        public void a(n error) {
            // Same guarded failure path as firstFrameListener.
            if (!failureReported) {
                Logger.d(getName() + " - player error");
                failureReported = true;
                player.b();
                container.setVisibility(View.GONE);
                callback.onAdFailure(getName());
                adAvailable = true;
            }
        }
    };

    private com.longtailvideo.jwplayer.i.b.b_2.ah setupErrorListener = new com.longtailvideo.jwplayer.i.b.b_2.ah() {
        @Override
        public void a(String errorMsg) {
            if (!failureReported) {
                Logger.d(getName() + " - player setup error");
                failureReported = true;
                player.b();
                container.setVisibility(View.GONE);
                callback.onAdFailure(getName());
                adAvailable = true;
            }
        }
    };

    private com.longtailvideo.jwplayer.i.b.a_2.v beforePlayListener = new com.longtailvideo.jwplayer.i.b.a_2.v() {
        @Override
        public void a() {
            Logger.d(getName() + " - onBeforePlay");
            container.setVisibility(View.VISIBLE);
        }
    };

    private com.longtailvideo.jwplayer.i.b.a_2.t timeListener = new com.longtailvideo.jwplayer.i.b.a_2.t() {
        @Override
        public void a(com.longtailvideo.jwplayer.i.j adTimeEvent) {
            // The ratio b() / a() times 100, truncated. b() = 15 and a() = 30 give 50. While a()
            // is still 0, the duration is unknown and 0 is reported.
            int percentComplete = adTimeEvent.a() > 0 ? (int)(adTimeEvent.b() / adTimeEvent.a() * 100) : 0;
            Logger.d(getName() + " - onAdTime: " + percentComplete);
            callback.onAdProgress(getName(), percentComplete);
        }
    };

    /**
     * Maps a player ad tag to the provider name known to vastResolver, with getName() as the
     * fallback when vastResolver is null.
     */
    private String resolveAdTag(String tag) {
        if (vastResolver != null) {
            return vastResolver.getProvider(tag);
        }
        return getName();
    }

    @Override
    public String getName() {
        // The waterfall's tryNetwork queries the throttle by this name, and failures are reported
        // under it.
        return "JWPlayer";
    }
}
