/*
 * Runs a started service that registers for GPS and network location updates and rebroadcasts each
 * fix as an intent carrying a tag and lat/lng extras. Registration happens once on the first start
 * command, and onDestroy removes it.
 */
package com.weldelin.passenger.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Listens to the device location and broadcasts each update to the map screen.
 */
public class ServiceGetLocations extends Service implements LocationListener {

    public static final String ACTION = "com.update.location.upadting";
    public static final int TAG_LOCATION = 1000020;

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls reach onStartCommand again; the null check keeps the
        // listener from being registered twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Updates at most every 5000 ms and only after at least 10 m of movement; with both
            // providers, fixes from each arrive interleaved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which sends the
        // registration through the null check again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION);
        // Lets receivers on ACTION tell this location update apart from other broadcasts by its
        // tag.
        intent.putExtra("tag", TAG_LOCATION);
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("lng", location.getLongitude());
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
