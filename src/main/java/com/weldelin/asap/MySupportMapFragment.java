/*
 * Wraps the Google map fragment's view in a TouchableWrapper so the hosting activity hears when a
 * touch on the map ends. The wrapper casts the activity to UpdateMapAfterUserInterection, so the
 * activity must implement it.
 */
package com.weldelin.asap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldelin.passenger.otherclasses.TouchableWrapper;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment with its view wrapped in a TouchableWrapper, so the activity hears of map drags.
 */
public class MySupportMapFragment extends SupportMapFragment {
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        // Throws ClassCastException here if the hosting activity does not implement
        // TouchableWrapper.UpdateMapAfterUserInterection.
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        // Returns the inner map view, not the wrapper that onCreateView attached, so callers of
        // getView see the map's own view.
        return mOriginalContentView;
    }
}
