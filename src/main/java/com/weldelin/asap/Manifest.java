/*
 * Holds the app's custom permission names as string constants for cloud-to-device messaging and
 * maps.
 */
package com.weldelin.asap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.weldelin.asap.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.weldelin.asap.permission.MAPS_RECEIVE";
    }
}
