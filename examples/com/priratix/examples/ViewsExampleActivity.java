/*
 * Only sets the example_views layout as its content; the activity has no state or listeners of its
 * own.
 */
package com.priratix.examples;

import android.app.Activity;
import android.os.Bundle;

import com.priratix.R;

/**
 * Example: the app's Switch and TransparentSupportMapFragment inflated from a layout.
 */
public class ViewsExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_views);
    }
}
