/*
 * Stand-in for Google Maps' BitmapDescriptor (no usable version is served): the image resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
