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

    private RestAdapter restAdapter;

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_SETTING, UrlResquest.SERVER_URL1);
    }

    public RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            restAdapter = new RestAdapter.Builder().setEndpoint(getServerUrl()).build();
        }
        return restAdapter;
    }
}
