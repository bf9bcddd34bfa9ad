/*
 * Drives the player model through PlayerModelExample under Robolectric. Each test gets a fresh
 * activity, PlayerSettings starting on skin alpha, a PageBridge that records the scripts sent to
 * the page and the readiness signal, and a QueueLoader. The tests pin how PlayerState follows
 * events, how a skin's CSS is escaped into a script and how its class is swapped, how loads
 * complete URLs and parse headers, how JSON loads reach the queue, and how openUrl turns intent
 * URIs into started intents.
 */
package com.longtailvideo.jwplayer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.longtailvideo.jwplayer.media.items.MediaItem;
import com.longtailvideo.jwplayer.media.levels.LevelEntry;
import com.longtailvideo.jwplayer.settings.PlayerSettings;
import com.priratix.examples.PlayerModelExample;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 29: the video player model through PlayerModelExample. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerModelTest {

    private Activity activity;
    private PlayerSettings settings;
    /**
     * page.scripts collects the scripts in the order they were sent, and page.ready records the
     * readiness signal; the skin tests read both.
     */
    private PlayerModelExample.PageBridge page;
    private PlayerModelExample.QueueLoader loader;
    private PlayerModelExample example;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts on skin alpha. The skin tests expect it to be replaced, or kept when the input is
        // null.
        settings = new PlayerSettings("alpha");
        page = new PlayerModelExample.PageBridge();
        loader = new PlayerModelExample.QueueLoader();
        example = new PlayerModelExample(activity, settings, page, loader);
    }

    @Test
    public void playerStateKeepsTheLatestEventValues() {
        MediaItem first = new MediaItem();
        MediaItem second = new MediaItem();
        List<MediaItem> playlist = Arrays.asList(first, second);
        // The assertions below expect this to leave the first of the two items ready and paused at
        // 30000, half of the 60000 duration, with 40 percent buffered.
        example.playFirst(playlist, 60000);

        PlayerState state = example.state;
        assertSame(playlist, state.playlist);
        assertEquals(0, state.currentIndex);
        assertSame(first, state.currentItem);
        assertTrue(state.ready);
        assertEquals(PlaybackState.PAUSED, state.state);
        assertEquals(30000, state.position);
        assertEquals(60000, state.duration);
        assertEquals(40, state.bufferPercent);

        // The next item, with levels: new sources keep the active level; the state is the event's
        state.setCurrentItem(1, second);
        List<LevelEntry> sources = Collections.singletonList(new LevelEntry());
        // Level 2 of three is active. Replacing the sources next swaps the list but must leave
        // currentLevel at 2, even though the new list has one entry.
        state.setLevels(2, Arrays.asList(new LevelEntry(), new LevelEntry(), new LevelEntry()));
        state.setSources(sources);
        // The assertion below expects PLAYING after this call, although PAUSED is passed in.
        state.setPlaying(PlaybackState.PAUSED);
        // Visibility is passed as a supplier and stored as its value, so controlsVisible reads
        // false.
        state.setControlsVisible(() -> false);
        assertEquals(1, state.currentIndex);
        assertSame(second, state.currentItem);
        assertEquals(2, state.currentLevel);
        assertSame(sources, state.levels);
        assertEquals(PlaybackState.PLAYING, state.state);
        assertFalse(state.controlsVisible);
    }

    @Test
    public void skinIsEmbeddedSwappedAndSignalsReadiness() {
        // The CSS holds a double-quoted string, a newline and a backslash, to exercise each
        // escape.
        example.skins.applySkin("Beta", "a{content:\"x\"}\n.b\\c{}");

        assertEquals(1, page.scripts.size());
        String script = page.scripts.get(0);
        // The CSS is embedded as a JS string literal. Each double quote gets a backslash, the
        // newline becomes backslash-n, and the single backslash in .b\c is doubled.
        assertTrue(script, script.contains("var css=\"a{content:\\\"x\\\"}\\n.b\\\\c{}\";"));
        assertTrue(script, script.contains("document.getElementsByTagName('head')[0].appendChild(style);"));
        assertTrue(script, script.endsWith("(document.getElementById('container'));"));
        // The swap matches only the whole class jw-skin-alpha. It becomes the new name exactly as
        // given, Beta, while a longer class such as jw-skin-alphax is left as it is.
        assertEquals("x jw-skin-Beta y", toggle(script, "x jw-skin-alpha y"));
        assertEquals("jw-skin-alphax", toggle(script, "jw-skin-alphax"));
        // The settings keep the name lower-cased, beta, while the page class above keeps Beta.
        assertEquals("beta", settings.getSkin());
        assertTrue(page.ready);
        // ready's count is down to 0 after one apply.
        assertEquals(0, example.skins.ready.getCount());

        // The next skin replaces the class the last one set
        example.skins.applySkin("gamma", "");
        // A script is still sent for empty CSS. Its pattern now targets the Beta class set by the
        // previous skin, not alpha.
        assertEquals("jw-skin-gamma", toggle(page.scripts.get(1), "jw-skin-Beta"));
    }

    @Test
    public void nullSkinStillSignalsReadinessAndChangesNothing() {
        // A null CSS or a null name each send no script and leave the skin at alpha, yet readiness
        // is still signalled and ready's count reaches 0.
        example.skins.applySkin("beta", null);
        example.skins.applySkin(null, "a{}");
        assertTrue(page.scripts.isEmpty());
        assertTrue(page.ready);
        assertEquals(0, example.skins.ready.getCount());
        assertEquals("alpha", settings.getSkin());
    }

    /** Runs the class toggle the script holds on a class attribute, as the page would. */
    private static String toggle(String script, String className) {
        // Pulls the JS regex and its replacement out of the script's replace(/.../g, '...') call
        // and applies them with Java's replaceAll. The greedy groups assume a single such call on
        // one line.
        Matcher m = Pattern.compile("replace\\(/(.*)/g, '(.*)'\\);").matcher(script);
        assertTrue(script, m.find());
        return className.replaceAll(m.group(1), m.group(2));
    }

    @Test
    public void loadKeepsHeadersAndCompletesProtocolRelativeUrls() {
        // A protocol-relative URL is completed with a scheme; for this first load the expected
        // scheme is https.
        loader.load("z", "//cdn.example.com/z.mp4", "mp4", null, false, 0f, true);
        assertEquals("https://cdn.example.com/z.mp4", loader.getUrl());

        loader.load("a", "https://cdn.example.com/a.mp4", "mp4",
                "{\"Authorization\":\"Bearer t\",\"X-Count\":7}", false, 0f, true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer t");
        headers.put("X-Count", "7");
        assertEquals("a", loader.getId());
        assertEquals("https://cdn.example.com/a.mp4", loader.getUrl());
        assertEquals(headers, loader.getHeaders());

        // The text undefined gives no headers, and the previous load's headers are not carried
        // over.
        loader.load("b", "//cdn.example.com/b.m3u8", "hls", "undefined", true, 0f, false);
        assertEquals("https://cdn.example.com/b.m3u8", loader.getUrl());
        assertNull(loader.getHeaders());

        loader.load("c", "http://media.example.com/c.mp4", "mp4", null, false, 0f, false);
        // After the http load of c, the protocol-relative d is expected with http. Its cut-off
        // headers JSON fails to parse, yet the load still sets id and URL, with no headers.
        loader.load("d", "//media.example.com/d.mp4", "mp4", "{\"Authorization\":", false, 0f, false);
        assertEquals("d", loader.getId());
        assertEquals("http://media.example.com/d.mp4", loader.getUrl());
        assertNull(loader.getHeaders());
    }

    @Test
    public void loadJsonHandsTheParsedSourceToTheProviderAndRefusesBadJson() {
        assertTrue(loader.loadJson("{\"file\":\"https://cdn.example.com/a.mp4\"}"));
        assertEquals(1, loader.queue.size());
        // Malformed JSON returns false and adds nothing, so the queue keeps the one entry from the
        // valid load.
        assertFalse(loader.loadJson("{\"file\":"));
        assertEquals(1, loader.queue.size());
    }

    @Test
    public void openUrlStartsABrowsableIntentWithoutComponent() {
        example.urlOpener.openUrl(
                "intent://example.com/offer#Intent;scheme=https;component=com.other/.Inner;end");
        // The started intent keeps the https data, but the named component is removed and
        // CATEGORY_BROWSABLE is added. Only activities that accept browsable links can receive it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/offer", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());

        // An intent URI with no data and a malformed extra starts nothing.
        example.urlOpener.openUrl("intent:#Intent;S.extra;end");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A scheme no installed app handles is not opened, and does not crash
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that nothing resolves throws
        // ActivityNotFoundException. The test therefore proves openUrl catches it.
        example.urlOpener.openUrl("unhandled://offer");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
