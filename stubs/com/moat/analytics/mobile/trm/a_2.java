// Stand-in for the Moat analytics SDK's video event, as MoatTracker builds it.
package com.moat.analytics.mobile.trm;

/**
 * An event type with the video position it happened at.
 */
public final class a_2 {

    final b_2 type;
    final int position;

    public a_2(b_2 type, int position) {
        this.type = type;
        this.position = position;
    }

    @Override
    public String toString() {
        return type.name() + "@" + position;
    }
}
