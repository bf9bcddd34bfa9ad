// Stand-in for the JW Player SDK's ad client kinds: VAST.
package com.longtailvideo.jwplayer.media.ads;

public enum f {
    VAST
}
