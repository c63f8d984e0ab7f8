/*
 * Stand-in for Google Maps' SupportMapFragment (no usable version is served; a renderer is not
 * rebuilt here): a blank view whose GoogleMap keeps markers and the camera and reports itself
 * loaded once the view is attached.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = new FrameLayout(inflater.getContext());
        view.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
        return view;
    }

    /**
     * Never null here; the library's getMap() can return null before the view exists.
     */
    public GoogleMap getMap() {
        return map;
    }
}
