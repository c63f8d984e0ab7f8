package com.weldelin.asap;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: the device reports Play Services present (Robolectric's has none). */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtilSuccess {
    /**
     * This is the static form of the same check, so both classes are shadowed.
     */
    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
