/*
 * Tests of the drop-off picker and of the map once both ends are set. The class-level setup points
 * the Foursquare and Places URLs at the backoffice, and each test starts with the pickup at
 * Central Station. The first test checks the list order (the saved recent place first, then nearby
 * results), search filtering, and that a pick sets the drop-off, finishes the picker and saves the
 * place. The second test checks the distance, price, time, driver count and markers on the map.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.database.SQLiteAdapter;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.MyApplication;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class PlacePickerTest extends WithBackoffice {

    @BeforeClass
    public static void pointThePlaceServicesAtTheBackoffice() {
        System.setProperty(MyApplication.FOURSQUARE_URL_SETTING, backoffice.placesUrl());
        System.setProperty(MyApplication.GOOGLE_PLACES_URL_SETTING, backoffice.placesUrl());
    }

    @Before
    public void pickupAtTheStation() {
        TestHost.signIn(TestHost.RIDER);
        Singleton.getInstance().set_FromName("Central Station");
        Singleton.getInstance().setFromlat(51.5070);
        Singleton.getInstance().setFromLong(-0.1270);
        Singleton.getInstance().set_toNAme("Tap to select drop off");
    }

    // Adapter items are HashMaps keyed by "name", so the list's text is read from the data rather
    // than from row views.
    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        return names;
    }

    @Test
    public void recentNearbyAndSearchedPlacesAndAPickSetsTheDropOff() {
        // A recent place is saved to SQLite first; it is expected at the top of the list, before
        // the fetched places.
        SQLiteAdapter recent = new SQLiteAdapter(RuntimeEnvironment.getApplication()).openToWrite();
        recent.insert("Old Pub", "51.5000", "-0.1200");
        recent.close();
        // checkTo marks the picker as choosing the drop-off; a pick resets it to false, as
        // asserted below.
        Singleton.getInstance().setCheckTo(true);
        ActivityGoogleFourSquare picker = Robolectric.buildActivity(ActivityGoogleFourSquare.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.places_list);
        // Places within 5 km (Places) and 50 km (Foursquare) of the pickup; Manchester's is too far
        TestHost.idleUntil(() -> names(list).contains("Airport Terminal") && names(list).contains("City Museum"));
        assertEquals("Old Pub", names(list).get(0));
        assertFalse(names(list).contains("Northern Park"));

        ((EditText) picker.findViewById(R.id.search_et)).setText("airport");
        // Typing narrows the list asynchronously, so the test waits for exactly one match.
        TestHost.idleUntil(() -> names(list).size() == 1);
        assertEquals("Airport Terminal", names(list).get(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Airport Terminal", Singleton.getInstance().get_toNAme());
        assertEquals(51.47, Singleton.getInstance().getToLat(), 1e-9);
        assertFalse(Singleton.getInstance().isCheckTo());
        // Picking the drop-off leaves the pickup name unchanged.
        assertEquals("Central Station", Singleton.getInstance().get_FromName());
        assertTrue(picker.isFinishing());
        // The pick is appended to the recent table; the last row's column 1 holds its name.
        Cursor cursor = new SQLiteAdapter(picker).openToRead().queueAll();
        assertTrue(cursor.moveToLast());
        assertEquals("Airport Terminal", cursor.getString(1));
    }

    @Test
    public void bothEndsPickedShowDistancePriceTimeAndDriversAndEnableBooking() {
        Singleton.getInstance().set_toNAme("Airport Terminal");
        Singleton.getInstance().setToLat(51.47);
        Singleton.getInstance().setToLong(-0.454);
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        TestHost.idleUntil(() -> map.findViewById(R.id.bBooking).isEnabled());
        // The expected values come from the activity's own distFrom. For example, 14.2 miles gives
        // a price of 3 + 1.5 * 13.2 = 22.80 and a time of ceil(42.6) = 43 minutes.
        double miles = ActivityNearDriverMap.distFrom(51.5070, -0.1270, 51.47, -0.454);
        assertEquals(String.format("%.2f", miles), String.format("%.2f",
                Double.parseDouble(((TextView) map.findViewById(R.id.tvDistance)).getText().toString())));
        assertEquals(String.format("%.2f", 3 + 1.5 * (miles - 1)), ((TextView) map.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals((int) Math.ceil(miles * 3) + "\nMins", ((TextView) map.findViewById(R.id.tvtime)).getText().toString());
        assertEquals("3\nDrivers", ((TextView) map.findViewById(R.id.tvDriverNearby)).getText().toString());
        // Both ends are marked, then the drivers
        GoogleMap googleMap = ((MySupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals("Central Station", googleMap.getMarkers().get(0).getTitle());
        assertEquals("Airport Terminal", googleMap.getMarkers().get(1).getTitle());
        // 5 markers: the two trip ends plus the 3 drivers counted above.
        assertEquals(5, googleMap.getMarkers().size());
    }
}
