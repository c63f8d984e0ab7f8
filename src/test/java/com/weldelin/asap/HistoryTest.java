/*
 * Tests of the passenger trip history screen against the backoffice fixture. paidTrips seeds a
 * user and numbered paid bookings, then the test signs in as that user, builds PassengerHistory
 * and waits with TestHost.idleUntil for the list to fill. The first test checks paging: 10 of 12
 * trips arrive first, a pull with no network only stops the spinner, the next pull brings the last
 * 2, and a pull after that sends no request. The second test checks the image shown when there are
 * no trips.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends WithBackoffice {
    /** Trips that the passenger has taken and paid. */
    private void paidTrips(String email, int count) {
        // The user is added even when count is 0, so the sign-in in noTripsShowTheEmptyImage still
        // works.
        backoffice.addUser(email, "password1", "Hal History", "07123456", "Male", "None");
        for (int i = 1; i <= count; i++) {
            Backoffice.Booking trip = new Backoffice.Booking();
            // Refs are the email plus the index, so they are unique per user; calling again with
            // the same email would overwrite the earlier bookings.
            trip.ref = email + i;
            trip.passenger = email;
            trip.driver = "driver.two@example.com";
            trip.fromAddress = "Central Station";
            trip.toAddress = "Stop " + i;
            // i % 9 + 1 keeps the day a single digit from 1 to 9 for any i, so the zero-padded
            // string stays well formed.
            trip.startTime = "2026-12-0" + (i % 9 + 1) + " 10:00";
            trip.state = "paid";
            trip.paymentType = "Cash";
            // The amount follows the index, so trip 12 is "12.00", which the newest row shows
            // below.
            trip.paymentAmount = i + ".00";
            backoffice.bookings.put(trip.ref, trip);
        }
    }

    @Test
    public void tripsComeAPageAtATimeAsTheListIsPulled() {
        paidTrips("hal@example.com", 12);
        TestHost.signIn("hal@example.com");
        PassengerHistory history = Robolectric.buildActivity(PassengerHistory.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 10);
        // Row 0 is trip 12, the newest. The name is the one the backoffice holds for driver.two,
        // since the booking stores only the driver's email.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Beth Driver", ((TextView) newest.findViewById(R.id.history_name)).getText().toString());
        assertEquals("To: Stop 12", ((TextView) newest.findViewById(R.id.history_to)).getText().toString());
        assertEquals("12.00 GBP (Cash)", ((TextView) newest.findViewById(R.id.history_amount)).getText().toString());

        // Pulled with no connection: the spinner stops and nothing is asked
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) history.findViewById(R.id.swipe_container);
        ConnectivityManager connectivity = (ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline pull.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        swipe.setRefreshing(true);
        history.onRefresh();
        // Idling the main looper for three seconds runs any delayed tasks the refresh posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(false, swipe.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        history.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With the network back, this pull fetches the remaining 2 trips, bringing the list to 12.
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 12);
        // Once every trip is loaded, a further pull must not reach the backoffice, so the request
        // count is taken here and compared below.
        int sent = backoffice.requests.size();
        history.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(false, swipe.isRefreshing());
        assertEquals(sent, backoffice.requests.size());
    }

    @Test
    public void noTripsShowTheEmptyImage() {
        paidTrips("nia@example.com", 0);
        TestHost.signIn("nia@example.com");
        PassengerHistory history = Robolectric.buildActivity(PassengerHistory.class).setup().get();
        TestHost.idleUntil(() -> history.findViewById(R.id.noTrip).getVisibility() == View.VISIBLE);
    }
}
