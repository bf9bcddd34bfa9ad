// Stand-in for the Amazon Mobile Ads SDK's banner layout, letter-named as AmazonBannerWrapper
// calls it: a plain view. setListener, a(options) loads (fills after a short delay unless a test
// sets standins.AdStandIns for "Amazon"), u() holds loaded ads back, s() shows each later ad as
// it loads, t() shows the loaded ad now, r() destroys.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

import standins.AdStandIns;

public class p extends View implements e {

    private final ad size;
    private final Object token = new Object();
    private q listener;
    private boolean autoShow = true;
    private boolean loaded;
    private boolean loading;

    public p(Context context, ad size) {
        super(context);
        this.size = size;
        setVisibility(INVISIBLE);
    }

    public void setListener(q listener) {
        this.listener = listener;
    }

    public boolean a(ag options) {
        if (loading) {
            return false;
        }
        loading = true;
        AdStandIns.load("Amazon", token, new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (autoShow) {
                    t();
                }
                if (listener != null) {
                    listener.a(p.this, new w("banner " + size));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(p.this, new m("No ad to fill the request"));
                }
            }
        });
        return true;
    }

    public void u() {
        autoShow = false;
    }

    public void s() {
        autoShow = true;
    }

    /**
     * Returns whether there was a loaded ad to show.
     */
    public boolean t() {
        if (loaded) {
            setVisibility(VISIBLE);
        }
        return loaded;
    }

    public void r() {
        AdStandIns.cancel(token);
        loaded = false;
        listener = null;
        setVisibility(INVISIBLE);
    }
}
