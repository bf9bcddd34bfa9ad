/*
 * Collects the single result of an asynchronous app call so a test can block on it. The object is
 * passed as whichever callback interface the call expects, and every success or failure path
 * funnels into finish. await then hands Backend.await a condition that reads done, so call it
 * before reading value, ok, message or status.
 */
package com.priratix;

import com.priratix.callback.GifCallback;
import com.priratix.callback.LocationCallback;
import com.priratix.callback.RefreshCallback;
import com.priratix.callback.RequestCallback;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.callback.VoidCallback;

import java.util.List;

/** Test support: records what one of the app's callbacks receives; await() waits on the main looper. */
public class Outcome<T> implements ResolvedTagListener<T>, GifCallback, VoidCallback, RequestCallback, LocationCallback,
        RefreshCallback {
    public volatile Object value;
    public volatile String message;
    public volatile int status;
    public volatile boolean ok;
    private volatile boolean done;

    public void onSuccess(T result) { finish(result, true); }
    public void onSuccess(List list) { finish(list, true); }
    public void onSuccess() { finish(null, true); }
    public void onSuccess(int count) { finish(count, true); }
    public void onRefreshed() { finish(null, true); }

    public void onFailure(String message, int statusCode) {
        this.message = message;
        this.status = statusCode;
        finish(null, false);
    }

    /**
     * value and ok are written before the volatile done flag, so a thread that sees done as true
     * also sees them.
     */
    private void finish(Object value, boolean ok) {
        this.value = value;
        this.ok = ok;
        done = true;
    }

    public Outcome<T> await() throws InterruptedException {
        Backend.await(() -> done, 20000);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <L> List<L> list() {
        // After onFailure("x", 404) this throws "failed: x (404)". A success with no payload, such
        // as onSuccess(), returns null.
        if (!ok) {
            throw new AssertionError("failed: " + message + " (" + status + ")");
        }
        return (List<L>) value;
    }
}
