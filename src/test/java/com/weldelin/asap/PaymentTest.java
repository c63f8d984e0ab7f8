/*
 * Tests of the invoice screen, paying by cash or card, and the feedback that follows. Before each
 * test, tripEnded creates a new passenger and walks a booking through the backoffice: quote,
 * calling a driver, then the passenger accepting. It stores the ref and driver in shared
 * preferences, computes the expected subtotal and builds the intent the trip screen would send.
 * pay builds the invoice and clicks a button; paidAndOnToFeedback waits for the feedback screen
 * and checks the total and the paid state. Card tests add a card first and may switch the fake
 * gateway to approve.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.AppPreferences;
import com.weldelin.utills.Utils;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends WithBackoffice {
    private static final String DRIVER = "driver.one@example.com";
    /**
     * JUnit creates a new instance for each test, so the counter is static; it gives each test its
     * own email (payer1, payer2 and so on) and no booking carries over.
     */
    private static int passengers;
    private String email;
    private Backoffice.Booking booking;
    private Intent invoiceIntent;
    private double subtotal;

    /** A new passenger's trip has ended: the invoice opens as the trip screen opens it. */
    @Before
    public void tripEnded() throws Exception {
        // The gateway declines by default; only the approval test turns it on.
        backoffice.setGatewayApproves(false);
        email = "payer" + (++passengers) + "@example.com";
        backoffice.addUser(email, "password1", "Pat Payer", "07123456", "Male", "None");
        TestHost.signIn(email);
        JSONObject quote = TestHost.post(backoffice, "/webservices/get_distence_and_drivers.php", "txtb_email=" + email
                + "&origins=51.5070&origine=-0.1270&destinations=51.47&destinatione=-0.454&start_address=Central Station"
                + "&end_address=Airport Terminal&circle=10&txtb_vehType=Normal");
        // The quote goes into the Singleton as the booking flow would leave it, and its
        // refference_id names the booking the fixture created.
        Singleton.getInstance().setDistanceAndDriversJson(quote);
        booking = backoffice.bookings.get(quote.getString("refference_id"));
        TestHost.post(backoffice, "/webservices/call_driver_booking.php", "txtb_email=" + email + "&refference_id=" + booking.ref);
        TestHost.post(backoffice, "/webservices/passenger_response_to_driver_call_accept.php", "txtb_pid=" + email
                + "&txtb_did=" + DRIVER + "&refference_id=" + booking.ref);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ref_id", booking.ref).putString("driver_email", DRIVER).commit();
        // road_distance comes as, for example, "11 mile"; stripping the unit gives 11, and the
        // subtotal is 3 + 1.5 * 10 = 18.
        double miles = Double.parseDouble(quote.getString("road_distance").replace(" mile", ""));
        subtotal = 3 + 1.5 * (miles - 1);
        invoiceIntent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity.class)
                .putExtra("mileKey", miles)
                .putExtra("dataKey", quote.getJSONObject("vehicleTypeDetails").toString())
                .putExtra("chaergeKey", "{\"currency\":\"GBP\",\"fee\":\"1.50\",\"tax\":\"0.50\"}");
    }

    private void addCard(String number, String isDefault) throws Exception {
        // The card JSON is encrypted with Utils.encrypt256 and then URL-encoded, because it
        // travels in a form body.
        String card = Utils.encrypt256("{\"cardNum\":\"" + number + "\",\"expMn\":\"12\",\"expYr\":\"2030\"}");
        TestHost.post(backoffice, "/json.php?tag=AddUserCard", "txtb_email=" + email + "&default=" + isDefault
                + "&txtb_card=" + java.net.URLEncoder.encode(card, "UTF-8"));
    }

    private PaymentDetailsActivity pay(int button) {
        PaymentDetailsActivity invoice = Robolectric.buildActivity(PaymentDetailsActivity.class, invoiceIntent).setup().get();
        invoice.findViewById(button).performClick();
        return invoice;
    }

    private Intent paidAndOnToFeedback(PaymentDetailsActivity invoice) {
        // Payment finishes asynchronously, so the test waits until the invoice starts its next
        // activity before reading it.
        TestHost.idleUntil(() -> shadowOf(invoice).peekNextStartedActivity() != null);
        Intent feedback = TestHost.nextActivity(invoice);
        assertEquals(ActivityFeedback.class.getName(), feedback.getComponent().getClassName());
        // With a subtotal of 18 this expects "20.00GBP", formatted in the default locale.
        assertEquals(String.format("%.2f", subtotal + 2) + "GBP", feedback.getStringExtra("totalAmmount"));
        assertEquals("paid", booking.state);
        return feedback;
    }

    @Test
    public void cashPaymentThenFeedbackRatesTheDriver() {
        Intent feedbackIntent = paidAndOnToFeedback(pay(R.id.pay_cash));
        assertEquals("Cash", booking.paymentType);

        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, feedbackIntent).setup().get();
        assertEquals(feedbackIntent.getStringExtra("totalAmmount"), ((TextView) feedback.findViewById(R.id.total_tv)).getText().toString());
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(1);
        ((EditText) feedback.findViewById(R.id.comment_et)).setText("Late and rude");
        feedback.findViewById(R.id.submit_feedback_btn).performClick();
        TestHost.idleUntil(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        assertEquals(ActivityNearDriverMap.class.getName(), TestHost.nextActivity(feedback).getComponent().getClassName());
        Backoffice.Driver driver = backoffice.drivers.get(DRIVER);
        // The one-star rating is folded into the driver's existing ratings: the count becomes 3
        // and the mean 3.0.
        assertEquals(3, driver.ratingCount);
        assertEquals(3.0, driver.rating, 1e-9);
        assertEquals("Late and rude", driver.reviews.get(0).get("txtb_comments").getAsString());
    }

    @Test
    public void theInvoiceTakesTheServersPromoCreditNotAStoredOneAlsoWithADecimalComma() {
        // Left from an earlier account; the server has no credit for this one
        AppPreferences.setPromoTotalCredit(RuntimeEnvironment.getApplication(), "2.00");
        // The default locale applies to the whole JVM, so it is saved here and restored in finally
        // to keep the German setting out of later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PaymentDetailsActivity invoice = Robolectric.buildActivity(PaymentDetailsActivity.class, invoiceIntent).setup().get();
            TextView promo = (TextView) invoice.findViewById(R.id.promoPriceTv);
            // The promo line shows the server's zero credit as "0,00GBP" with a German decimal
            // comma; the 2.00 stored in preferences is ignored.
            TestHost.idleUntil(() -> "0,00GBP".equals(promo.getText().toString()));
            // The final amount is formatted by Utils.formatAfterTwoDigit under the same locale,
            // with a space before GBP.
            assertEquals(Utils.formatAfterTwoDigit(subtotal + 2) + " GBP",
                    ((TextView) invoice.findViewById(R.id.final_ammount)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cardPaymentApprovedByTheGatewayGoesToFeedback() throws Exception {
        addCard("4111111111111111", "1");
        backoffice.setGatewayApproves(true);
        paidAndOnToFeedback(pay(R.id.pay_credit_card));
        assertEquals("Card", booking.paymentType);
    }

    @Test
    public void cardPaymentDeclinedShowsTheErrorAndLeavesTheTripUnpaid() throws Exception {
        addCard("4111111111111111", "1");
        pay(R.id.pay_credit_card);
        TestHost.idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.error_occured).equals(TestHost.latestToast()));
        // After a decline, the booking keeps the "accepted" state the setup gave it.
        assertEquals("accepted", booking.state);
    }

    @Test
    public void noDefaultCardOpensTheCardsAndAsksAgainOnReturn() throws Exception {
        addCard("4111111111111111", "0");
        ActivityController<PaymentDetailsActivity> controller = Robolectric.buildActivity(PaymentDetailsActivity.class, invoiceIntent).setup();
        controller.get().findViewById(R.id.pay_credit_card).performClick();
        TestHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent cards = TestHost.nextActivity(controller.get());
        assertEquals(ActivityPayWithCard.class.getName(), cards.getComponent().getClassName());
        // The extra "hyjutyhhh" carries 3 when the cards screen is opened from the invoice.
        assertEquals(3, cards.getIntExtra("hyjutyhhh", 0));
        assertEquals(controller.get().getString(R.string.no_default_card_found), TestHost.latestToast());

        int asked = backoffice.requests.size();
        // Pausing and resuming stands in for coming back from the cards screen. On resume the
        // invoice asks for the cards again.
        controller.pause().resume();
        // lastIndexOf at or beyond the earlier count means a getUserCards request was logged after
        // resume, not an older one.
        TestHost.idleUntil(() -> backoffice.requests.lastIndexOf("/backoffice/json.php?tag=getUserCards") >= asked);
        assertTrue(!"paid".equals(booking.state));
    }
}
