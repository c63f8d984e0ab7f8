/*
 * Tests reachability in the background by sending an HTTP request to a fixed server and reporting
 * true only for a 200 response. doInBackground runs off the main thread and returns the outcome.
 * onPostExecute then hands it to the InternetReachability callback on the main thread. Construct
 * it with a non-null callback and start it with execute().
 */
package com.weldelin.utills;

import android.os.AsyncTask;
import android.util.Log;

import com.weldelin.utills.interfaces.InternetReachability;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckInternet extends AsyncTask<Void, Void, Boolean> {

    private InternetReachability mReachabilityCallbackHandler;

    public CheckInternet(InternetReachability callback) {
        try {

            mReachabilityCallbackHandler = callback;

        } catch (ClassCastException e) {

            throw e;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean b;

        try {

            URL url = new URL("http://203.0.113.10/backoffice/");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "test");
            urlc.setRequestProperty("Connection", "close");
            // A 3000 ms connect timeout bounds how long an unreachable host can hold the task
            // before the exception path returns false.
            urlc.setConnectTimeout(3000);
            urlc.connect();
            // Only an exact 200 counts; any other status, such as 404 or 500, reports false.
            if (urlc.getResponseCode() == 200) {
                b = true;
            } else {
                b = false;
            }
            urlc.disconnect();
        } catch (Exception e) {
            Log.i("warning", "Error checking internet connection", e);
            b = false;
        }

        return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        mReachabilityCallbackHandler.notifyResult(result);
    }

}
