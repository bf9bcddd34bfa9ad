// Stand-in for the JW Player SDK's playlist item: the content's file and, set by a(breaks), its ad schedule.
package com.longtailvideo.jwplayer.media.f;

import com.longtailvideo.jwplayer.media.ads.b_2;

import java.util.ArrayList;
import java.util.List;

public class d {

    private final String file;
    private List<b_2> adSchedule = new ArrayList<>();

    public d(String file) {
        this.file = file;
    }

    public void a(List<b_2> adBreaks) {
        this.adSchedule = new ArrayList<>(adBreaks);
    }

    public String getFile() {
        return file;
    }

    public List<b_2> getAdSchedule() {
        return adSchedule;
    }
}
