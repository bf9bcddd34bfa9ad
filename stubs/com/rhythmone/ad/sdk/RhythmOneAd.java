// Stand-in for the RhythmOne SDK's ad view, as RhythmOneBannerWrapper uses it: a plain view.
// initAd(params) loads an ad for the params after a short delay (AdLoaded, or AdError with an
// errorCode when a test sets standins.AdStandIns for "RhythmOne"), startAd() shows it, stopAd()
// stops it, and a tap on a started ad is a click-through.
package com.rhythmone.ad.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standins.AdStandIns;

public class RhythmOneAd extends View {

    private final Map<RhythmEvent, List<RhythmEventListener>> listeners = new EnumMap<>(RhythmEvent.class);
    private final Object token = new Object();
    private HashMap<String, String> adParams;
    private boolean loading;
    private boolean loaded;
    private boolean started;

    public RhythmOneAd(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (started) {
                    send(RhythmEvent.AdClickThru, new HashMap<String, String>());
                }
            }
        });
    }

    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList<RhythmEventListener>());
        }
        listeners.get(event).add(listener);
    }

    public void removeRhythmEventListeners() {
        listeners.clear();
    }

    /**
     * A second initAd while an ad is loading or loaded is refused with AD_ALREADY_EXISTS; stopAd()
     * first.
     */
    public void initAd(HashMap<String, String> params) {
        if (loading || loaded) {
            sendError("AD_ALREADY_EXISTS");
            return;
        }
        if (params == null || params.get("appId") == null) {
            sendError("MISSING_APP_ID");
            return;
        }
        adParams = new HashMap<>(params);
        loading = true;
        AdStandIns.load("RhythmOne", token, new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                send(RhythmEvent.AdLoaded, new HashMap<>(adParams));
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                sendError("AD_SERVER_ERROR");
            }
        });
    }

    public void startAd() {
        if (!loaded || started) {
            return;
        }
        started = true;
        setVisibility(VISIBLE);
        send(RhythmEvent.AdStarted, new HashMap<String, String>());
        send(RhythmEvent.AdImpression, new HashMap<String, String>());
    }

    public void stopAd() {
        AdStandIns.cancel(token);
        boolean wasStarted = started;
        loading = false;
        loaded = false;
        started = false;
        setVisibility(INVISIBLE);
        if (wasStarted) {
            send(RhythmEvent.AdStopped, new HashMap<String, String>());
        }
    }

    private void sendError(final String errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("errorCode", errorCode);
        send(RhythmEvent.AdError, params);
    }

    private void send(final RhythmEvent event, final HashMap<String, String> params) {
        AdStandIns.post(token, new Runnable() {
            @Override
            public void run() {
                List<RhythmEventListener> forEvent = listeners.get(event);
                if (forEvent != null) {
                    for (RhythmEventListener listener : new ArrayList<>(forEvent)) {
                        listener.onEvent(event, params);
                    }
                }
            }
        }, 0);
    }
}
