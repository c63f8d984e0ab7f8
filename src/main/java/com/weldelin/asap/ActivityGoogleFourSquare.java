/*
 * Fills one list first with recent picks from the local database. When a location and a connection
 * are available, it then adds nearby Google Places and Foursquare places, each name appearing
 * once. Typing replaces the list with Foursquare results for the query, and an empty field brings
 * back the recent-and-nearby list. A tap writes the place into whichever Singleton end is marked
 * by isCheckFrom or isCheckTo, clears that mark, stores the pick for next time and closes; back
 * clears both marks.
 */
package com.weldelin.asap;

import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.weldelin.database.SQLiteAdapter;
import com.weldelin.network.request.GetFourSqrData;
import com.weldelin.network.request.GetFourSqrVenues;
import com.weldelin.network.request.GetGooglePlaces;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.MyApplication;
import com.weldelin.utills.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Place picker for the pickup or the drop-off: recent picks and places nearby (Google Places and
 * Foursquare), or the Foursquare places matching a typed query. A pick goes to the Singleton end
 * that the map asked for.
 */
public class ActivityGoogleFourSquare extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String FOURSQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    private static final String FOURSQUARE_CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
    private static final String FOURSQUARE_VERSION = "20160101";
    private static final String GOOGLE_PLACES_KEY = "YOUR_GOOGLE_PLACES_KEY";
    /**
     * Map keys shared by addPlace, the tap handler and the adapter's two text columns.
     */
    private static final String KEY_NAME = "name", KEY_ADDRESS = "address", KEY_LAT = "lat", KEY_LNG = "lng";

    private Singleton _singletonObj = Singleton.getInstance();
    private EditText search;
    private SimpleAdapter adapter;
    /**
     * places backs the adapter and is refilled by showPlaces. recentAndNearby keeps the default
     * list, so clearing the search restores it without new requests.
     */
    private ArrayList<HashMap<String, String>> places = new ArrayList<>();
    private ArrayList<HashMap<String, String>> recentAndNearby = new ArrayList<>();
    /**
     * A "lat,lng" string, or null when no location was found; searches need it.
     */
    private String ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_four_square);
        setToolbar();
        setTitle(_singletonObj.isCheckFrom() ? "Pickup" : "Drop-off");
        showBack(true);
        search = (EditText) findViewById(R.id.search_et);
        ListView list = (ListView) findViewById(R.id.places_list);
        adapter = new SimpleAdapter(this, places, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_ADDRESS}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. A real query needs ll and a connection;
                // without them the list stays as it is.
                if (s.toString().trim().length() == 0) {
                    showPlaces(recentAndNearby);
                } else if (ll != null && Utils.haveInternet(ActivityGoogleFourSquare.this)) {
                    // Each edit sends a request; answers to older text are dropped in
                    // searchPlaces.
                    searchPlaces(s.toString().trim());
                }
            }
        });
        // Recent picks load before the location lookup, so they show even offline.
        loadRecentPlaces();
        ll = currentLatLng();
        if (ll != null && Utils.haveInternet(this)) {
            loadNearbyPlaces();
        }
    }

    private String currentLatLng() {
        // The pickup coordinates are used when both are nonzero. A 0.0 in either one falls back to
        // the device's last known fix, GPS first, then network. With neither, the result is null.
        if (_singletonObj.getFromlat() != 0.0 && _singletonObj.getFromLong() != 0.0) {
            return _singletonObj.getFromlat() + "," + _singletonObj.getFromLong();
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location == null ? null : location.getLatitude() + "," + location.getLongitude();
    }

    // Newest picks first, each place once
    private void loadRecentPlaces() {
        SQLiteAdapter database = new SQLiteAdapter(this).openToRead();
        Cursor cursor = database.queueAll();
        // Walks from the last row to the first, so the rows read last are listed first. Columns 1
        // to 3 are read as name, lat and lng, and "Recent" stands in the address column.
        for (boolean more = cursor.moveToLast(); more; more = cursor.moveToPrevious()) {
            addPlace(recentAndNearby, cursor.getString(1), "Recent", cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        database.close();
        showPlaces(recentAndNearby);
    }

    private void loadNearbyPlaces() {
        RestAdapter google = new RestAdapter.Builder().setEndpoint(MyApplication.getGooglePlacesUrl()).build();
        // Nearby places within a radius of "5000" around ll.
        google.create(GetGooglePlaces.class).getList(true, "5000", ll, GOOGLE_PLACES_KEY, new PlacesCallback() {
            @Override
            void onPlaces(JSONObject result) {
                JSONArray results = result.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject place = results.optJSONObject(i);
                    // Google gives the coordinates under geometry.location and the address as
                    // "vicinity".
                    JSONObject location = place.optJSONObject("geometry").optJSONObject("location");
                    addPlace(recentAndNearby, place.optString("name"), place.optString("vicinity"),
                            location.optString("lat"), location.optString("lng"));
                }
                // The two nearby replies append to the same list in whatever order they arrive.
                // showNearby redraws only while the search is empty, so typed results are not
                // replaced.
                showNearby();
            }
        });
        fourSquare().create(GetFourSqrVenues.class).getList("checkin", FOURSQUARE_CLIENT_ID, FOURSQUARE_CLIENT_SECRET,
                FOURSQUARE_VERSION, ll, new PlacesCallback() {
                    @Override
                    void onPlaces(JSONObject result) {
                        addVenues(recentAndNearby, result);
                        showNearby();
                    }
                });
    }

    private void showNearby() {
        if (search.getText().toString().trim().length() == 0) {
            showPlaces(recentAndNearby);
        }
    }

    private void searchPlaces(final String query) {
        fourSquare().create(GetFourSqrData.class).getList(FOURSQUARE_CLIENT_ID, FOURSQUARE_CLIENT_SECRET,
                FOURSQUARE_VERSION, "browse", "en", ll, query, new PlacesCallback() {
                    @Override
                    void onPlaces(JSONObject result) {
                        // Only the answer to the text still in the field is shown
                        if (query.equals(search.getText().toString().trim())) {
                            // A fresh list for each answer, so results from different queries
                            // never mix.
                            ArrayList<HashMap<String, String>> found = new ArrayList<>();
                            addVenues(found, result);
                            showPlaces(found);
                        }
                    }
                });
    }

    private RestAdapter fourSquare() {
        return new RestAdapter.Builder().setEndpoint(MyApplication.getFourSquareUrl()).build();
    }

    private void addVenues(ArrayList<HashMap<String, String>> list, JSONObject result) {
        JSONObject response = result.optJSONObject("response");
        // A reply without response or venues adds nothing.
        JSONArray venues = response == null ? null : response.optJSONArray("venues");
        for (int i = 0; venues != null && i < venues.length(); i++) {
            JSONObject venue = venues.optJSONObject(i);
            JSONObject location = venue.optJSONObject("location");
            addPlace(list, venue.optString("name"), location.optString("address"),
                    location.optString("lat"), location.optString("lng"));
        }
    }

    /**
     * Duplicates are judged by exact name only: a second place with the same name is dropped even
     * when its coordinates differ.
     */
    private void addPlace(ArrayList<HashMap<String, String>> list, String name, String address, String lat, String lng) {
        for (HashMap<String, String> place : list) {
            if (place.get(KEY_NAME).equals(name)) {
                return;
            }
        }
        HashMap<String, String> place = new HashMap<>();
        place.put(KEY_NAME, name);
        place.put(KEY_ADDRESS, address);
        place.put(KEY_LAT, lat);
        place.put(KEY_LNG, lng);
        list.add(place);
    }

    private void showPlaces(ArrayList<HashMap<String, String>> list) {
        // The entries are copied into the adapter's list, so later changes to the source show only
        // after the next call.
        places.clear();
        places.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> place = places.get(position);
        // Coordinates are kept as strings in each entry and parsed only when a place is picked.
        double lat = Double.parseDouble(place.get(KEY_LAT));
        double lng = Double.parseDouble(place.get(KEY_LNG));
        // The pickup mark is checked first. If neither mark is set, no end changes, but the place
        // is still saved and the screen closes.
        if (_singletonObj.isCheckFrom()) {
            _singletonObj.set_FromName(place.get(KEY_NAME));
            _singletonObj.setFromlat(lat);
            _singletonObj.setFromLong(lng);
            _singletonObj.setCheckFrom(false);
        } else if (_singletonObj.isCheckTo()) {
            _singletonObj.set_toNAme(place.get(KEY_NAME));
            _singletonObj.setToLat(lat);
            _singletonObj.setToLong(lng);
            _singletonObj.setCheckTo(false);
        }
        // Every pick is inserted; repeats in the database collapse into one row of the list
        // through addPlace.
        SQLiteAdapter database = new SQLiteAdapter(this).openToWrite();
        database.insert(place.get(KEY_NAME), place.get(KEY_LAT), place.get(KEY_LNG));
        database.close();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Both marks are cleared so neither end stays marked after leaving without a pick.
        _singletonObj.setCheckFrom(false);
        _singletonObj.setCheckTo(false);
        super.onBackPressed();
    }

    /** Place services answer JSON; a failed call leaves the list as it is. */
    private abstract static class PlacesCallback implements Callback<Response> {
        /**
         * Gets the parsed reply body. An exception thrown inside it is caught by success, so a
         * malformed entry stops the list at that point, and entries already added stay.
         */
        abstract void onPlaces(JSONObject result);

        @Override
        public void success(Response response, Response response2) {
            try {
                onPlaces(new JSONObject(Utils.getBodyString(response)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure is only logged; the list is left unchanged.
            Utils.print("places: " + error.getMessage());
        }
    }
}
