/*
 * Stand-in for Play Services' GoogleCloudMessaging (not served at a usable version): the app only
 * declares a field of this type.
 */
package com.google.android.gms.gcm;

/**
 * Empty in this stub; the library class offers getInstance() and register().
 */
public class GoogleCloudMessaging {
}
