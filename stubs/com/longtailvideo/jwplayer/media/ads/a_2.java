// Stand-in for the JW Player SDK's ad source: the ad client and the ad tags tried in order.
package com.longtailvideo.jwplayer.media.ads;

import java.util.Arrays;
import java.util.List;

public class a_2 {

    private final f client;
    private final String[] tags;

    public a_2(f client, String[] tags) {
        this.client = client;
        this.tags = tags.clone();
    }

    public f getClient() {
        return client;
    }

    public List<String> getTags() {
        return Arrays.asList(tags);
    }
}
