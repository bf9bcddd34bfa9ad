// Stand-in for the Moat analytics SDK's video event types, as MoatTracker calls them.
package com.moat.analytics.mobile.trm;

public enum b_2 {
    AD_EVT_START, AD_EVT_PAUSED, AD_EVT_PLAYING, AD_EVT_COMPLETE, AD_EVT_SKIPPED, AD_EVT_STOPPED
}
