// Stand-in for the AerServ SDK's banner, as AerServBannerWrapper uses it: a plain view. show()
// loads the configured placement after a short delay and shows it (no fill when a test sets
// standins.AdStandIns for "AerServ"); pause() stops a pending load; kill() ends the banner.
package com.aerserv.sdk;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import standins.AdStandIns;

public class AerServBanner extends View {

    private final Object token = new Object();
    private AerServConfig config;
    private boolean killed;

    public AerServBanner(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getVisibility() == VISIBLE) {
                    send(AerServEvent.AD_CLICKED);
                }
            }
        });
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (killed || config == null) {
            return;
        }
        AdStandIns.load("AerServ", token, new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                send(AerServEvent.AD_LOADED);
                send(AerServEvent.AD_IMPRESSION);
            }
        }, new Runnable() {
            @Override
            public void run() {
                send(AerServEvent.AD_FAILED);
            }
        });
    }

    private void send(AerServEvent event) {
        if (config != null && config.getEventListener() != null) {
            config.getEventListener().onAerServEvent(event, Collections.<Object>unmodifiableList(Arrays.<Object>asList(config.getPlacement())));
        }
    }

    public void pause() {
        AdStandIns.cancel(token);
    }

    public void kill() {
        AdStandIns.cancel(token);
        killed = true;
        setVisibility(INVISIBLE);
    }
}
