/*
 * End-to-end trip tests against the backoffice replacement. Before each test the rider is signed
 * in, a route quote is posted as the map screen sends it, the quote's names, JSON and road
 * distance are stored in the Singleton and in preferences, and the quoted drivers are called for
 * the booking. acceptedTrip then opens the acceptance screen, accepts the driver and builds the
 * trip screen from the intent that was started. push sends events through GCMIntentService, which
 * change both the trip screen and preference flags such as resume_last_trip_boarding that later
 * screens read. The tests cover a trip carried by pushes through to the invoice, a tripped call, a
 * cancellation with a reason, and resuming from the drawer.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.Utils;
import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class TripTest extends WithBackoffice {
    // Identifies the driver in the accept data and the backoffice driver record whose position the
    // first test moves.
    private static final String DRIVER = "driver.one@example.com";
    // The backoffice's own record for the quoted booking. Tests read its state after server calls
    // change it.
    private Backoffice.Booking booking;
    private SharedPreferences sp;

    /** The route is quoted and the first driver called, as the map screen leaves them. */
    @Before
    public void driverCalled() throws Exception {
        TestHost.signIn(TestHost.RIDER);
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The reply supplies road_distance, refference_id and drivers_ids, which the steps below
        // use.
        JSONObject quote = TestHost.post(backoffice, "/webservices/get_distence_and_drivers.php", "txtb_email=" + TestHost.RIDER
                + "&origins=51.5070&origine=-0.1270&destinations=51.47&destinatione=-0.454&start_address=Central Station"
                + "&end_address=Airport Terminal&circle=10&txtb_vehType=Normal");
        // These are the values the map screen would leave behind; the road distance is stored as a
        // string.
        Singleton.getInstance().set_FromName("Central Station");
        Singleton.getInstance().set_toNAme("Airport Terminal");
        Singleton.getInstance().setDistanceAndDriversJson(quote);
        sp.edit().putString("road_distance_singleton", quote.getString("road_distance")).commit();
        booking = backoffice.bookings.get(quote.getString("refference_id"));
        // Calls the drivers listed in the quote for this booking, so the later accept finds a
        // called booking.
        TestHost.post(backoffice, "/webservices/call_driver_booking.php", "txtb_email=" + TestHost.RIDER
                + "&refference_id=" + booking.ref + "&txtb_did=" + quote.getString("drivers_ids") + "&booking_type=Normal_Booking");
    }

    /** The passenger accepts the driver who answered. */
    private ActivityDriverAccept acceptedTrip() {
        // The data bundle carries the booking reference, the driver and the travel time that the
        // acceptance screen reads.
        Bundle data = new Bundle();
        data.putString("refference_id", booking.ref);
        data.putString("txtb_did", DRIVER);
        data.putString("travel_time", "3 min");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcceptNormalBooking.class)
                .putExtra("data", data).putExtra(ActivityNearDriverMap.DRIVERS_IDS, "1");
        AcceptNormalBooking accept = Robolectric.buildActivity(AcceptNormalBooking.class, intent).setup().get();
        // Waits until the driver's name is shown, which means the screen has loaded the driver's
        // details before the accept click.
        TestHost.idleUntil(() -> ((TextView) accept.findViewById(R.id.tv_name_acceptance)).getText().length() > 0);
        accept.findViewById(R.id.rel_accept_acceptance).performClick();
        // Accepting goes through the server first, so the trip screen's intent appears only after
        // its reply.
        TestHost.idleUntil(() -> shadowOf(accept).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ActivityDriverAccept.class, TestHost.nextActivity(accept)).setup().get();
    }

    // Message selects the event. The optional key carries extra data such as the driver's message.
    private void push(String message, String key, String value) {
        Bundle push = new Bundle();
        push.putString("Message", message);
        if (key != null) {
            push.putString(key, value);
        }
        TestHost.push(push);
    }

    private String status(ActivityDriverAccept trip) {
        return ((TextView) trip.findViewById(R.id.status_tv)).getText().toString();
    }

    private GoogleMap map(ActivityDriverAccept trip) {
        return ((MySupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.driver_map)).getMap();
    }

    @Test
    public void theDriversPushesTakeTheTripToTheInvoice() {
        ActivityDriverAccept trip = acceptedTrip();
        assertEquals("Alan Driver", ((TextView) trip.findViewById(R.id.driver_name_tv)).getText().toString());
        assertEquals("07000000001", ((TextView) trip.findViewById(R.id.driver_phone_tv)).getText().toString());
        assertEquals("Your driver is on the way", status(trip));
        assertTrue(((TextView) trip.findViewById(R.id.time_left_tv)).getText().toString().startsWith("Arrives in 0"));
        // The single marker shows the driver's position as the backoffice holds it.
        TestHost.idleUntil(() -> map(trip).getMarkers().size() == 1);
        assertEquals(51.5080, map(trip).getMarkers().get(0).getPosition().latitude, 1e-9);
        // Moving the driver on the server and advancing the looper five seconds lets the screen's
        // next scheduled location fetch run. idleUntil then waits for its reply to move the
        // marker.
        backoffice.drivers.get(DRIVER).lat = 51.5075;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestHost.idleUntil(() -> map(trip).getMarkers().get(0).getPosition().latitude == 51.5075);

        push("Driver Arrived", null, null);
        TestHost.idleUntil(() -> "Your driver has arrived".equals(status(trip)));
        push("Driver Boarding", null, null);
        // The boarding push must change the status on screen and also reach the server, which
        // marks the booking as started.
        TestHost.idleUntil(() -> "Trip started".equals(status(trip)) && "started".equals(booking.state));
        push("Driver End Ride", null, null);
        TestHost.idleUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
        Intent invoiceIntent = TestHost.nextActivity(trip);
        assertEquals(PaymentDetailsActivity.class.getName(), invoiceIntent.getComponent().getClassName());
        // The default of true makes a missing flag fail. Ending the ride must store false.
        assertFalse(sp.getBoolean("resume_last_trip_boarding", true));

        PaymentDetailsActivity invoice = Robolectric.buildActivity(PaymentDetailsActivity.class, invoiceIntent).setup().get();
        double miles = ActivityNearDriverMap.distFrom(51.5070, -0.1270, 51.47, -0.454);
        // The subtotal is 3 plus 1.5 for each mile beyond the first, using miles rounded to two
        // decimals. For example, 15.234 miles rounds to 15.23, giving 3 + 1.5 × 14.23 = 24.345.
        double subtotal = 3 + 1.5 * (Double.parseDouble(String.format("%.2f", miles)) - 1);
        assertEquals(Utils.formatAmount(miles), ((TextView) invoice.findViewById(R.id.miles)).getText().toString());
        assertEquals(String.valueOf(subtotal) + " GBP", ((TextView) invoice.findViewById(R.id.sub_total_ammount)).getText().toString());
        // The 2 added is the 1.50 fee plus the 0.50 tax that signIn stored.
        assertEquals(Utils.formatAfterTwoDigit(subtotal + 2) + " GBP", ((TextView) invoice.findViewById(R.id.final_ammount)).getText().toString());

        // The next trip starts afresh
        ActivityDriverAccept second = Robolectric.buildActivity(ActivityDriverAccept.class).setup().get();
        // A trip screen built with no intent starts in the on-the-way state, so the ended trip's
        // state is not carried over to the next one.
        assertEquals("Your driver is on the way", status(second));
        assertTrue(((TextView) second.findViewById(R.id.time_left_tv)).getText().toString().startsWith("Arrives in"));
        push("Driver Arrived", null, null);
        TestHost.idleUntil(() -> "Your driver has arrived".equals(status(second)));
    }

    @Test
    public void aTrippedCallReturnsToTheMapWithTheDriversMessage() {
        ActivityDriverAccept trip = acceptedTrip();
        // Msg_id carries the driver's text, which the dialog shows word for word.
        push("Driver Tripped Call", "Msg_id", "My car broke down, sorry");
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("My car broke down, sorry",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(ActivityNearDriverMap.class.getName(), TestHost.nextActivity(trip).getComponent().getClassName());
        assertFalse(sp.getBoolean("resume_last_trip_boarding", true));
        // Confirming returns to the map, clears the resume flag and finishes the trip screen.
        assertTrue(trip.isFinishing());
    }

    @Test
    public void cancellingWithAReasonReachesTheServerAndClearsTheTrip() {
        ActivityDriverAccept trip = acceptedTrip();
        trip.findViewById(R.id.cancel_trip_btn).performClick();
        // Picking a reason sends the cancellation. The screen then returns to the map once the
        // server has marked the booking cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_what).performClick();
        TestHost.idleUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
        assertEquals(ActivityNearDriverMap.class.getName(), TestHost.nextActivity(trip).getComponent().getClassName());
        assertEquals("cancelled", booking.state);
        assertFalse(sp.getBoolean("resume_last_trip_boarding", true));
    }

    @Test
    public void resumeFromTheDrawerReopensTheTripAsThePushesLeftIt() {
        // The trip screen is closed first, so the boarding push can only be recorded in
        // preferences.
        acceptedTrip().finish();
        push("Driver Boarding", null, null);
        // The flag is set even with no trip screen open, and the map's drawer reads it.
        TestHost.idleUntil(() -> sp.getBoolean("driver_boarding", false));
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        // The drawer item tagged 1 offers to resume, and confirming it starts the trip screen.
        map.findViewById(R.id.left_drawer).findViewWithTag("1").performClick();
        assertEquals(map.getString(R.string.resume),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent resume = TestHost.nextActivity(map);
        assertEquals(ActivityDriverAccept.class.getName(), resume.getComponent().getClassName());
        ActivityDriverAccept trip = Robolectric.buildActivity(ActivityDriverAccept.class, resume).setup().get();
        // The reopened screen shows the boarding state that the push left, not the initial
        // on-the-way state.
        assertEquals("Trip started", status(trip));
    }
}
