package com.weldelin.utills;

import android.app.Application;

import com.weldelin.asap.UrlResquest;

import retrofit.RestAdapter;

/**
 * Holds the app-wide REST adapter for the backoffice server.
 */
public class MyApplication extends Application {

    // The server setting: the backoffice base URL, UrlResquest.SERVER_URL1 unless set
    public static final String SERVER_URL_SETTING = "backoffice.url";
    // The place services' settings: their public APIs unless set
    public static final String FOURSQUARE_URL_SETTING = "places.foursquare.url";
    public static final String GOOGLE_PLACES_URL_SETTING = "places.google.url";

    private RestAdapter restAdapter;

    /**
     * The property is read on each call, so setting it before the first request sends the app to
     * another server.
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_SETTING, UrlResquest.SERVER_URL1);
    }

    public static String getFourSquareUrl() {
        return System.getProperty(FOURSQUARE_URL_SETTING, "https://api.foursquare.com/v2/venues");
    }

    public static String getGooglePlacesUrl() {
        return System.getProperty(GOOGLE_PLACES_URL_SETTING, "https://maps.googleapis.com/maps/api/place/nearbysearch");
    }

    /**
     * The adapter is built once, on first use. Its endpoint is fixed at that moment, so a server
     * setting changed later does not move it.
     */
    public RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            restAdapter = new RestAdapter.Builder().setEndpoint(getServerUrl()).build();
        }
        return restAdapter;
    }
}
