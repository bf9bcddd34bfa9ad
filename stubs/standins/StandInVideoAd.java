// Shared body of the video SDK stand-ins behind the video wrappers (YuMe, AerServ video, SpotX,
// AdColony, Tremor, InMobi, Millennial Media, Google IMA): one ad at a time, loaded and played
// through AdStandIns.
package standins;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * load() asks for an ad and tells the listener whether it filled; show() plays a loaded ad,
 * inside the container when one is set (as a plain view that is removed at the end).
 */
public class StandInVideoAd {

    /**
     * What the ad reports, always on the main looper.
     */
    public interface Listener {
        void onLoaded();

        void onLoadFailed(String reason);

        void onStarted();

        void onProgress(int percent);

        void onCompleted();

        void onShowFailed(String reason);
    }

    private final String network;
    private final Context context;
    private final Object token = new Object();
    private Listener listener;
    private ViewGroup container;
    private View adView;
    private boolean loading;
    private boolean ready;
    private boolean playing;

    protected StandInVideoAd(Context context, String network) {
        this.context = context;
        this.network = network;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void load() {
        if (loading || ready || playing) {
            return;
        }
        loading = true;
        AdStandIns.load(network, token, new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onLoadFailed("no fill");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void show() {
        if (!ready) {
            AdStandIns.post(token, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShowFailed("no ad loaded");
                    }
                }
            }, 0);
            return;
        }
        ready = false;
        playing = true;
        playbackStarted(context);
        if (container != null) {
            adView = new View(context);
            container.addView(adView);
        }
        AdStandIns.play(network, token, new AdStandIns.Playback() {
            @Override
            public void started() {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void progress(int percent) {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }

            @Override
            public void ended() {
                stopPlaying();
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void failed(String reason) {
                stopPlaying();
                if (listener != null) {
                    listener.onShowFailed(reason);
                }
            }
        });
    }

    /**
     * A shown ad starts playing; an SDK that plays its ads in its own activity opens it here.
     */
    protected void playbackStarted(Context context) {
    }

    /**
     * The playing ad ended, failed or was destroyed.
     */
    protected void playbackStopped() {
    }

    private void stopPlaying() {
        if (playing) {
            playbackStopped();
        }
        playing = false;
        if (adView != null && container != null) {
            container.removeView(adView);
        }
        adView = null;
    }

    public void destroy() {
        AdStandIns.cancel(token);
        stopPlaying();
        loading = false;
        ready = false;
        listener = null;
    }
}
