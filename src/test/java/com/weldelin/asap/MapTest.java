/*
 * Robolectric tests of the passenger's home map: the profile header and credit, drivers shown near
 * a reported location, the GPS-off dialog, setting the pickup from the address under the map after
 * a drag, and filtering drivers by car type. Before each test the rider signs in and the
 * process-wide Singleton gets placeholder names and a zero pickup, because it keeps its values
 * between tests. locate starts the location service and feeds it a simulated GPS fix; googleMap
 * reads the markers and camera of the map fragment. ShadowStreetGeocoder stands in for Geocoder in
 * the drag test only.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.passenger.services.ServiceGetLocations;
import com.google.android.gms.maps.GoogleMap;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class MapTest extends WithBackoffice {
    @Before
    public void signIn() {
        // Singleton state survives from earlier tests, so the names and pickup coordinates are
        // reset here; a zero pickup means no location has been chosen yet.
        TestHost.signIn(TestHost.RIDER);
        Singleton.getInstance().set_FromName("Tap to select nearest pickup");
        Singleton.getInstance().set_toNAme("Tap to select drop off");
        Singleton.getInstance().setFromlat(0);
        Singleton.getInstance().setFromLong(0);
    }

    private GoogleMap googleMap(ActivityNearDriverMap map) {
        // Markers and camera are read through the fragment's map, because the test asserts on what
        // was drawn.
        return ((MySupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The device reports a location to the service that the map started. */
    private void locate(double lat, double lng) {
        // The service is created and started before the fix is simulated, so it has registered for
        // updates by the time the shadow LocationManager delivers the location.
        Robolectric.buildService(ServiceGetLocations.class).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void homeShowsThePassengerTheCreditAndTheDriversNearTheLocation() {
        // Credit 7 is shown as "7.00GBP", two decimals with no space, in the assertion below.
        backoffice.users.get(TestHost.RIDER).credit = 7;
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        TestHost.idleUntil(() -> ((TextView) map.findViewById(R.id.user_name)).getText().length() > 0);
        assertEquals("Rita Rider", ((TextView) map.findViewById(R.id.user_name)).getText().toString());
        assertEquals(5f, ((RatingBar) map.findViewById(R.id.rating_bar)).getRating(), 0.01);
        TextView credit = (TextView) map.findViewById(R.id.activePromoTv);
        // The credit line is hidden until the server's answer arrives, so the test waits for it to
        // become visible.
        TestHost.idleUntil(() -> credit.getVisibility() == View.VISIBLE);
        assertEquals("You have 7.00GBP credit expiring soon.", credit.getText().toString());

        locate(51.5070, -0.1270);
        // The three London drivers are within 10 miles; the Manchester one is not
        TestHost.idleUntil(() -> googleMap(map).getMarkers().size() == 3);
        // The camera centres on the reported latitude, exact to within 1e-9.
        assertEquals(51.5070, googleMap(map).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is disabled before the activity is built, so the settings dialog appears during
        // setup.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gps_setting), title.getText().toString());
    }

    /** The host's geocoding service: one street near Central Station. */
    @Implements(Geocoder.class)
    public static class ShadowStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            Address address = new Address(Locale.UK);
            if (Math.abs(lat - 51.508) < 0.01 && Math.abs(lng + 0.126) < 0.01) {
                address.setAddressLine(0, "10 Strand");
                address.setSubAdminArea("London");
            }
            return address.getMaxAddressLineIndex() < 0 ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowStreetGeocoder.class)
    public void draggingTheMapSetsTheAddressUnderItAsPickup() {
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        locate(51.5080, -0.1260);
        TestHost.idleUntil(() -> googleMap(map).getMarkers().size() == 3);

        // mTouchView is the fragment's view over the map; dispatching ACTION_UP to it ends a drag
        // without a real gesture.
        View touch = ((MySupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).mTouchView;
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The pickup name joins the address line and the sub-admin area with a comma and no space.
        TestHost.idleUntil(() -> "10 Strand,London".equals(Singleton.getInstance().get_FromName()));
        assertEquals("10 Strand,London", ((TextView) map.findViewById(R.id.tvFromAddress)).getText().toString());
        // The pickup latitude is the located position, 51.5080, which the geocoder matched.
        assertEquals(51.5080, Singleton.getInstance().getFromlat(), 1e-9);
    }

    @Test
    public void aCarTypeIsHighlightedAloneAndFiltersTheDrivers() {
        // A pickup is set in advance, so drivers load without a location fix.
        Singleton.getInstance().set_FromName("Central Station");
        Singleton.getInstance().setFromlat(51.5070);
        Singleton.getInstance().setFromLong(-0.1270);
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        TestHost.idleUntil(() -> googleMap(map).getMarkers().size() == 3);

        // Normal leaves 2 of the 3 drivers. Switching to executive leaves 1, at latitude 51.5060.
        map.findViewById(R.id.normal).performClick();
        TestHost.idleUntil(() -> googleMap(map).getMarkers().size() == 2);
        map.findViewById(R.id.executive).performClick();
        // getCreatedFromResId shows which drawable each button holds: executive switches to its
        // selected icon and normal back to its plain one, so only one type is highlighted.
        assertEquals(R.drawable.ic_exective_selected, shadowOf(((ImageView) map.findViewById(R.id.executive)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_normal, shadowOf(((ImageView) map.findViewById(R.id.normal)).getDrawable()).getCreatedFromResId());
        TestHost.idleUntil(() -> googleMap(map).getMarkers().size() == 1);
        assertTrue(googleMap(map).getMarkers().get(0).getPosition().latitude == 51.5060);
    }
}
