// Stand-in for the IAS (Integral Ad Science) SDK's session configuration, as IasTracker calls it.
package com.a.a.a.a.f;

/**
 * The partner id the sessions report under.
 */
public final class f {

    final String partnerId;

    public f(String partnerId) {
        this.partnerId = partnerId;
    }
}
