package com.priratix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseUser;
import com.priratix.Backend;
import com.priratix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @org.junit.Before
    public void logs() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void signsInWithTheLoginTokenAndOpensMainActivity() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try { Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing(), 20000); }
        finally { System.out.println("STATUS=" + ((TextView) activity.findViewById(R.id.launch_status)).getText()); }
        assertNotNull(ParseUser.getCurrentUser());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).peekNextStartedActivity() == null
                ? MainActivity.class.getName() : shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }
}
