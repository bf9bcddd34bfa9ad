// Stand-in for the IAS (Integral Ad Science) SDK's session factory, as IasTracker calls it.
package com.a.a.a.a.f;

import android.app.Activity;

/**
 * Makes web view sessions (a) and native video sessions (b) for a partner.
 */
public final class c_2 {

    private static int sessions;

    private c_2() {
    }

    public static e a(Activity activity, f config) {
        return new e(config.partnerId, ++sessions);
    }

    public static d b(Activity activity, f config) {
        return new d(config.partnerId, ++sessions);
    }
}
