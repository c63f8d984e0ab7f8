package com.weldelin.asap;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: the device reports Play Services present (Robolectric's has none). */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailabilitySuccess {
    /**
     * Reports SUCCESS for any context, so screens built under this shadow never take the
     * missing-services path.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
