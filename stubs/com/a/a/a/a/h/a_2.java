// Stand-in for the IAS (Integral Ad Science) SDK's video metrics object, as IasTracker calls it.
package com.a.a.a.a.h;

import android.util.Log;

/**
 * Receives a session's video events. Each event is logged under the tag "IAS" as
 * "SESSION EVENT", so a run shows what was reported and in which order.
 */
public final class a_2 {

    private final String session;

    public a_2(String session) {
        this.session = session;
    }

    private void report(String event) {
        Log.d("IAS", session + " " + event);
    }

    public void a(int volume) {
        report("volume " + volume);
    }

    public void a_() {
        report("impression");
    }

    public void b_() {
        report("start");
    }

    public void c_() {
        report("loaded");
    }

    public void d_() {
        report("stop");
    }

    public void e() {
        report("complete");
    }

    public void f() {
        report("click");
    }

    public void g() {
        report("firstQuartile");
    }

    public void h() {
        report("midpoint");
    }

    public void i() {
        report("thirdQuartile");
    }

    public void j() {
        report("pause");
    }

    public void k() {
        report("play");
    }

    public void l() {
        report("skip");
    }
}
