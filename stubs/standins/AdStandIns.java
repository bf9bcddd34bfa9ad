// Shared helper of the ad SDK stand-ins (AppLovin, Amazon, AdMob, AerServ, RhythmOne, HyprMX, the
// video player, YuMe, SpotX, AdColony, Tremor, InMobi, Millennial Media, Google IMA): the delays,
// the main-looper delivery and the test switches. Only tests set the switches.
package standins;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Network names the switches take: "AppLovin", "Amazon", "AdMob", "AerServ", "RhythmOne",
 * "HyprMX", "JWPlayer", "YuMe", "SpotX", "AdColony", "Tremor", "InMobi", "MillennialMedia",
 * "GoogleIma". A load fills after loadDelayMillis unless the network is set to no fill; a shown ad
 * plays for videoLengthMillis, reporting a quarter of its progress at a time, unless the network
 * is set to fail on show, or to freeze (it starts and then never goes on or ends). A network set
 * to static ads shows ads that are not videos.
 */
public final class AdStandIns {

    public static long loadDelayMillis = 200;
    public static long videoLengthMillis = 12000;

    private static final Set<String> noFill = new HashSet<>();
    private static final Set<String> showFailure = new HashSet<>();
    private static final Set<String> frozen = new HashSet<>();
    private static final Set<String> staticAds = new HashSet<>();
    private static Handler handler;

    private AdStandIns() {
    }

    public static synchronized void setNoFill(String network, boolean value) {
        set(noFill, network, value);
    }

    public static synchronized void setShowFailure(String network, boolean value) {
        set(showFailure, network, value);
    }

    public static synchronized void setFrozen(String network, boolean value) {
        set(frozen, network, value);
    }

    public static synchronized void setStaticAds(String network, boolean value) {
        set(staticAds, network, value);
    }

    private static void set(Set<String> networks, String network, boolean value) {
        if (value) {
            networks.add(network);
        } else {
            networks.remove(network);
        }
    }

    public static synchronized boolean freezes(String network) {
        return frozen.contains(network);
    }

    public static synchronized boolean showsVideo(String network) {
        return !staticAds.contains(network);
    }

    public static synchronized boolean fills(String network) {
        return !noFill.contains(network);
    }

    public static synchronized boolean showFails(String network) {
        return showFailure.contains(network);
    }

    /**
     * Back to the defaults: every network fills and plays, with the default delays.
     */
    public static synchronized void reset() {
        noFill.clear();
        showFailure.clear();
        frozen.clear();
        staticAds.clear();
        loadDelayMillis = 200;
        videoLengthMillis = 12000;
    }

    /**
     * Runs one of the two on the main looper after the load delay, as the switch for the network
     * says. The token lets cancel() drop it.
     */
    public static void load(String network, Object token, Runnable onFill, Runnable onNoFill) {
        post(token, fills(network) ? onFill : onNoFill, loadDelayMillis);
    }

    /**
     * Plays one ad on the main looper: started, progress 25, 50, 75 and 100, then ended; or only
     * failed when the network is set to fail on show; or only started when it is set to freeze.
     */
    public static void play(String network, Object token, final Playback playback) {
        if (showFails(network)) {
            post(token, new Runnable() {
                @Override
                public void run() {
                    playback.failed("playback failed");
                }
            }, 0);
            return;
        }
        post(token, new Runnable() {
            @Override
            public void run() {
                playback.started();
            }
        }, 0);
        if (freezes(network)) {
            return;
        }
        for (int quarter = 1; quarter <= 4; quarter++) {
            final int percent = quarter * 25;
            post(token, new Runnable() {
                @Override
                public void run() {
                    playback.progress(percent);
                    if (percent == 100) {
                        playback.ended();
                    }
                }
            }, videoLengthMillis * quarter / 4);
        }
    }

    public static void post(Object token, Runnable runnable, long delayMillis) {
        mainHandler().postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }

    private static synchronized Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Drops whatever is still pending for the token.
     */
    public static void cancel(Object token) {
        mainHandler().removeCallbacksAndMessages(token);
    }

    /**
     * What a playing ad reports.
     */
    public interface Playback {
        void started();

        void progress(int percent);

        void ended();

        void failed(String reason);
    }
}
