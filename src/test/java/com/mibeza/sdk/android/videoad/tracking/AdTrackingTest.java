/*
 * Builds a VideoAd with IAS and Moat tracking both enabled and drives it through
 * AdTrackingExample's player callbacks. It then checks what each tracker reported, read back from
 * Robolectric's ShadowLog under the tags IAS and Moat. ias() pulls one JS tag's events out of the
 * shared IAS log so the two tags' sessions can be compared separately. moat() returns that tag's
 * messages whole, in order. The tests pin that pauses before start, repeated pauses, and events
 * after completion or skip are dropped, and that flags turned off keep both logs empty.
 */
package com.mibeza.sdk.android.videoad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.mibeza.sdk.android.videoad.DebugLog;
import com.mibeza.sdk.android.videoad.VideoAd;
import com.priratix.examples.AdTrackingExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 30: IasTracker and MoatTracker through an ad's life, driven by AdTrackingExample. What the
 * IAS and Moat stand-ins are told shows in the log under their tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdTrackingTest {

    private Activity activity;
    private VideoAd ad;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new VideoAd();
        ad.adName = "ad-1";
        ad.iasEnabled = true;
        // Two JS tags, so every IAS event is expected once in each tag's session.
        ad.iasJsScripts = Arrays.asList("tagA", "tagB");
        ad.moatEnabled = true;
        // The start entry logs this map as {level1=advertiser-1}.
        ad.moatAdIds = Collections.singletonMap("level1", "advertiser-1");
    }

    /** The events the metrics object of the session for the JS tag received. */
    private static List<String> ias(String jsTag) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAS")) {
            // Finds the tag marker inside the message. Adding the tag length plus 3, for the
            // bracket pair and the space, skips to the event; e.g. "[tagA] start" gives start.
            int at = item.msg.indexOf("[" + jsTag + "] ");
            if (at >= 0) {
                events.add(item.msg.substring(at + jsTag.length() + 3));
            }
        }
        return events;
    }

    private static List<String> moat() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Moat")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void nativeAdIsTrackedFromStartToCompletion() {
        AdTrackingExample example = new AdTrackingExample(activity, ad, false, "partner-1");
        View view = new View(activity);
        // A pause before start is expected to log nothing.
        example.onPause(0);
        example.onStart(view, 2);
        // Firing Started again after onStart adds no second start to the expected IAS list.
        example.ias.fireEvent(IasTracker.AdEvent.Started);
        example.onQuartile(1);
        example.onPause(5);
        // The repeated pause at the same position appears only once in each log.
        example.onPause(5);
        example.onResume(5);
        // A second onStart only switches the tracked view: Moat logs view View, and IAS logs
        // nothing new.
        example.onStart(new View(activity), 6);
        example.onVolume(50);
        example.onComplete(15);
        // After completion, the quartile is dropped. The skip reaches IAS as stop and does not
        // reach Moat.
        example.onQuartile(3);
        example.onSkip(15);

        List<String> life = Arrays.asList("loaded", "start", "impression", "firstQuartile",
                "pause", "play", "volume 50", "complete", "stop");
        assertEquals(life, ias("tagA"));
        assertEquals(life, ias("tagB"));
        assertEquals(Arrays.asList("ad-1 start {level1=advertiser-1}@2 on View",
                "ad-1 event AD_EVT_START@2", "ad-1 event AD_EVT_PAUSED@5",
                "ad-1 event AD_EVT_PLAYING@5", "ad-1 view View", "ad-1 event AD_EVT_COMPLETE@2"),
                moat());
    }

    @Test
    public void skipEndsTracking() {
        AdTrackingExample example = new AdTrackingExample(activity, ad, false, "partner-1");
        example.onStart(new View(activity), 0);
        example.onSkip(3);
        // After the skip, resume and complete are expected to log nothing more to either tracker.
        example.onResume(4);
        example.onComplete(9);

        assertEquals(Arrays.asList("loaded", "start", "impression", "skip"), ias("tagA"));
        assertEquals(Arrays.asList("ad-1 start {level1=advertiser-1}@0 on View",
                "ad-1 event AD_EVT_START@0", "ad-1 event AD_EVT_SKIPPED@3"), moat());
    }

    @Test
    public void webViewModeTracksOnlyTheWebView() {
        AdTrackingExample example = new AdTrackingExample(activity, ad, true, "partner-1");
        // In web view mode IAS gets one web session tracking the WebView and none of the later
        // events. The session number varies, so the message is matched with \d+.
        example.onStart(new WebView(activity), 0);
        example.onQuartile(2);
        example.onVolume(10);
        example.onComplete(8);

        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("IAS");
        assertEquals(1, told.size());
        assertTrue(told.get(0).msg, told.get(0).msg.matches("web session \\d+ \\(partner-1\\) track WebView"));
        // Moat still receives events in this mode; only its last entry is checked.
        assertEquals("ad-1 event AD_EVT_COMPLETE@0", moat().get(moat().size() - 1));
    }

    @Test
    public void disabledFlagsKeepTheTrackersSilent() {
        // Set before the example is built, which is when the ad is handed over.
        ad.moatEnabled = false;
        AdTrackingExample example = new AdTrackingExample(activity, ad, false, "partner-1");
        // Changed after construction yet still silencing IAS, so the flag is read when tracking
        // starts.
        DebugLog.iasPreconfigEnabled = false;
        example.onStart(new View(activity), 0);
        example.onPause(1);
        example.onVolume(20);
        example.onComplete(9);

        assertTrue(ias("tagA").isEmpty());
        assertTrue(moat().isEmpty());
    }
}
