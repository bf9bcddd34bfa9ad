// Stand-in for Google Play services' SupportMapFragment, as TransparentSupportMapFragment extends it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment whose view is a plain map placeholder: an empty FrameLayout that subclasses may add
 * views on top of.
 */
public class SupportMapFragment extends Fragment {

    /**
     * Play services' SupportMapFragment is a support-library Fragment that shows a real map, not
     * this empty layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        FrameLayout map = new FrameLayout(inflater.getContext());
        map.setContentDescription("map");
        Log.d("Maps", "map view created");
        return map;
    }
}
