/*
 * Checks JsBridge.getToken: it returns "" when nothing is stored, then returns the value written
 * into Auth0TokenStore's preferences file under KEY_TOKEN. The bridge is created before the token
 * is written, which shows it reads preferences on each call and does not keep a copy from
 * construction.
 */
package com.priratix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.priratix.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 33: a page asks the JS bridge for the stored sign-in token. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    @Test
    public void getTokenGivesTheStoredTokenOrEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        JsBridge bridge = new JsBridge(app);
        // An empty string, not null, is what a page gets when no token is stored.
        assertEquals("", bridge.getToken());

        app.getSharedPreferences(Auth0TokenStore.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Auth0TokenStore.KEY_TOKEN, "token-1").commit();
        assertEquals("token-1", bridge.getToken());
    }
}
