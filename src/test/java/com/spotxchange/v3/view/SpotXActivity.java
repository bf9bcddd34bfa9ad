package com.spotxchange.v3.view;

import android.app.Activity;

/** Test fixture: an activity under the name of the SpotX SDK's ad activity, which the watchdog knows. */
public class SpotXActivity extends Activity {
}
