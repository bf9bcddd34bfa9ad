/*
 * Checks the custom Switch and the transparent map fragment as laid out in a visible
 * ViewsExampleActivity. touch builds each event and advances a shared clock, then idles the main
 * looper. drag strings four of these into one gesture, and the tests read isChecked and the view
 * sizes. Configuring the plain Application class keeps the app's own application class out of
 * these view-only tests.
 */
package com.priratix.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priratix.R;
import com.priratix.view.Switch;
import com.priratix.view.TransparentSupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 31 and 32: the Switch and the transparent map fragment inflated in ViewsExampleActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsExampleTest {

    private ViewsExampleActivity activity;
    private Switch toggle;
    /**
     * Event clock in uptime milliseconds, advanced by every touch so events arrive in increasing
     * time order.
     */
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ViewsExampleActivity.class).setup().visible().get();
        toggle = activity.findViewById(R.id.example_switch);
        time = SystemClock.uptimeMillis();
    }

    private void touch(int action, float x, long step) {
        time += step;
        // Down time and event time are both the advanced clock, and y is the vertical middle of
        // the switch, so only x and the step vary.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, toggle.getHeight() / 2f, 0);
        toggle.dispatchTouchEvent(event);
        event.recycle();
        // Idling runs anything the switch posted before the next event or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags from the thumb past the touch slop, then on to the end, one step apart. */
    private void drag(float from, float to, long step) {
        touch(MotionEvent.ACTION_DOWN, from, step);
        // Example: drag(2, 30, 1000) goes down at 2, moves to 14, then to 30, and lifts there,
        // with 1000 ms between events.
        touch(MotionEvent.ACTION_MOVE, from + Math.signum(to - from) * 12, step);
        touch(MotionEvent.ACTION_MOVE, to, step);
        touch(MotionEvent.ACTION_UP, to, step);
    }

    @Test
    public void switchIsInflatedWithItsAttributesAndToggledByTapAndDrag() {
        assertEquals("ON", toggle.getTextOn().toString());
        assertEquals("OFF", toggle.getTextOff().toString());
        assertTrue(toggle.getWidth() >= 96);
        assertTrue(toggle.getHeight() >= 32);
        assertFalse(toggle.isChecked());

        // A tap at x 60 with no move turns the switch from off to on.
        touch(MotionEvent.ACTION_DOWN, 60, 100);
        touch(MotionEvent.ACTION_UP, 60, 100);
        assertTrue(toggle.isChecked());

        // Drags from near the right edge to 0 in 100 ms steps, which turns the switch off.
        drag(toggle.getWidth() - 2, 0, 100);
        assertFalse(toggle.isChecked());
        // A slow drag short of the middle leaves the thumb where it was
        drag(2, 30, 1000);
        assertFalse(toggle.isChecked());
        // The same start, dragged fast to the full width, turns it on.
        drag(2, toggle.getWidth(), 100);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void longerOnAndOffTextWidensTheSwitch() {
        int width = toggle.getWidth();
        toggle.setTextOn("ON FOR THE WHOLE OF THE DAY");
        // Idling lets any layout pending from the new text run before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.getWidth() > width);
        width = toggle.getWidth();
        toggle.setTextOff("OFF FOR THE WHOLE OF THE NIGHT");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.getWidth() > width);
    }

    @Test
    public void mapFragmentHasATransparentOverlayOverTheWholeMap() {
        // The fragment is looked up on the framework fragment manager, not a support one.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.example_map);
        assertTrue(fragment instanceof TransparentSupportMapFragment);
        ViewGroup map = (ViewGroup) fragment.getView();
        // The overlay must be the only child and match the map's size, so it covers the whole map.
        assertEquals(1, map.getChildCount());
        View overlay = map.getChildAt(0);
        assertTrue(overlay instanceof FrameLayout);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
        // A positive width shows that layout has run, so the size comparison below is not between
        // zeros.
        assertTrue(map.getWidth() > 0);
        assertEquals(map.getWidth(), overlay.getWidth());
        assertEquals(map.getHeight(), overlay.getHeight());
    }
}
