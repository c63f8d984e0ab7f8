/*
 * Robolectric tests of booking from the map: the call goes to nearby drivers one at a time under a
 * timer dialog, passes on when the timer runs out or the passenger refuses, and ends with a sorry
 * dialog. A driver's answer arrives as a push that opens AcceptNormalBooking, and accepting there
 * opens the trip screen and records the booking. routePicked runs first and leaves the map on the
 * Normal type with two drivers; book and driverAnswers then move a test through the flow in that
 * order.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.passenger.otherclasses.Singleton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class BookingTest extends WithBackoffice {
    // The map screen built by routePicked and used by every helper and test.
    private ActivityNearDriverMap map;

    /** On the map with a route picked and the Normal car type: two drivers near. */
    @Before
    public void routePicked() {
        // The route is put in the Singleton before the map is built, so the map starts with both
        // ends set.
        TestHost.signIn(TestHost.RIDER);
        Singleton.getInstance().set_FromName("Central Station");
        Singleton.getInstance().setFromlat(51.5070);
        Singleton.getInstance().setFromLong(-0.1270);
        Singleton.getInstance().set_toNAme("City Museum");
        // The destination is 0.012 degrees of latitude north on the same longitude, about 1.3 km
        // from the start.
        Singleton.getInstance().setToLat(51.5190);
        Singleton.getInstance().setToLong(-0.1270);
        map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        map.findViewById(R.id.normal).performClick();
        // Booking is possible once the button is enabled and the nearby count reads "2\nDrivers"
        // for the two drivers the backoffice reports.
        TestHost.idleUntil(() -> map.findViewById(R.id.bBooking).isEnabled()
                && "2\nDrivers".equals(((TextView) map.findViewById(R.id.tvDriverNearby)).getText().toString()));
    }

    // Clicks book, waits for the timer dialog and returns the last booking found while iterating
    // the backoffice's bookings; with one booking in the store that is the one just made.
    private Backoffice.Booking book() {
        map.findViewById(R.id.bBooking).performClick();
        TestHost.idleUntil(() -> timerShowing());
        Backoffice.Booking booking = null;
        for (Backoffice.Booking b : backoffice.bookings.values()) {
            booking = b;
        }
        return booking;
    }

    // The calling dialog is recognised by its timer view, so other dialogs do not count.
    private boolean timerShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.timer) != null;
    }

    // Returns null when the latest dialog has no title view.
    private String dialogTitle() {
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void theCallPassesToTheNextDriverWhenTheTimerRunsOutThenSorry() {
        // The note is entered through its dialog before booking, so the booking sent to the server
        // carries it.
        map.findViewById(R.id.add_note).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note)).setText("Blue door");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Backoffice.Booking booking = book();
        assertEquals("Blue door", booking.note);
        assertEquals("driver.one@example.com", booking.drivers.get(booking.current));

        // 25 simulated seconds exhaust the first driver's timer; the wait then needs the call to
        // have moved to index 1 and a new timer to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        TestHost.idleUntil(() -> booking.current == 1 && timerShowing());
        assertEquals("driver.two@example.com", booking.drivers.get(booking.current));

        // Another 25 seconds with only two drivers (indices 0 and 1) leave nobody to call, so the
        // sorry dialog shows and the index stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(map.getString(R.string.sorry), dialogTitle());
        assertEquals(1, booking.current);
    }

    // Sends the push a driver's answer produces, naming the booking's reference and the driver
    // currently called, then confirms the driver-found dialog and opens the accept screen from the
    // intent the map started.
    private AcceptNormalBooking driverAnswers(Backoffice.Booking booking, String travelTime) {
        Bundle push = new Bundle();
        push.putString("Message", "Driver Respond For Call");
        push.putString("refference_id", booking.ref);
        push.putString("txtb_did", booking.drivers.get(booking.current));
        push.putString("travel_time", travelTime);
        TestHost.push(push);
        TestHost.idleUntil(() -> map.getString(R.string.driver_found).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent intent = TestHost.nextActivity(map);
        assertEquals(AcceptNormalBooking.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AcceptNormalBooking.class, intent).setup().get();
    }

    @Test
    public void theDriverAnswersAndAcceptingOpensTheTrip() {
        Backoffice.Booking booking = book();
        AcceptNormalBooking accept = driverAnswers(booking, "12 mins");
        TextView name = (TextView) accept.findViewById(R.id.tv_name_acceptance);
        TestHost.idleUntil(() -> name.getText().length() > 0);
        assertEquals("Alan Driver", name.getText().toString());
        assertEquals("AB12 CDE", ((TextView) accept.findViewById(R.id.tv_car_plateNo)).getText().toString());
        // The driver's rate is shown with the currency from login and a per-mile unit.
        assertEquals("1.5 GBP/mile", ((TextView) accept.findViewById(R.id.tv_perkm)).getText().toString());
        // One review row is expected for this driver.
        assertEquals(1, ((LinearLayout) accept.findViewById(R.id.reviews_list)).getChildCount());

        accept.findViewById(R.id.rel_accept_acceptance).performClick();
        TestHost.idleUntil(() -> shadowOf(accept).peekNextStartedActivity() != null);
        assertEquals(ActivityDriverAccept.class.getName(), TestHost.nextActivity(accept).getComponent().getClassName());
        assertEquals("accepted", booking.state);
        assertEquals("driver.one@example.com", booking.driver);
        assertEquals(booking.ref, PreferenceManager.getDefaultSharedPreferences(map).getString("ref_id", null));
        // The travel time "12 mins" from the push is stored as the whole number 12 under
        // timer_driver_accept.
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(map).getInt("timer_driver_accept", 0));
    }

    @Test
    public void theAcceptScreenClosesWithAMessageWithoutTheDriversDataOrWhenAcceptingFails() throws Exception {
        // Built with no intent extras, the accept screen finishes at once and shows the generic
        // error toast.
        ActivityController<AcceptNormalBooking> empty = Robolectric.buildActivity(AcceptNormalBooking.class).setup();
        assertTrue(empty.get().isFinishing());
        assertEquals(map.getString(R.string.error_occured), TestHost.latestToast());
        // Destroyed so this screen plays no further part in the test.
        empty.destroy();

        AcceptNormalBooking accept = driverAnswers(book(), "3 min");
        ShadowToast.reset();
        // Stopping the backoffice makes the accept request fail; finally restarts it and puts it
        // back in the inherited field so the rest of the run has a live server.
        backoffice.stop();
        try {
            accept.findViewById(R.id.rel_accept_acceptance).performClick();
            TestHost.idleUntil(() -> accept.isFinishing());
        } finally {
            backoffice = TestHost.startBackoffice();
        }
        assertEquals(map.getString(R.string.error_occured), TestHost.latestToast());
    }

    @Test
    public void refusingTheDriverCallsTheNextWithTheTimer() {
        Backoffice.Booking booking = book();
        AcceptNormalBooking accept = driverAnswers(booking, "3 min");
        // Refusing closes the accept screen and the map calls the next driver, so the index is 1
        // and the booking stays in the calling state.
        accept.findViewById(R.id.refuse).performClick();
        TestHost.idleUntil(() -> accept.isFinishing() && timerShowing());
        assertEquals(1, booking.current);
        assertTrue(booking.state.equals("calling"));
    }
}
