/*
 * Robolectric tests of the account screens: login with and without remember-me, local field
 * checks, server error messages, the Facebook hand-off, lost password, an answer that reaches a
 * recreated screen, and logout from the map's drawer. Each test builds real activities and checks
 * their views, the default shared preferences and the state of the backoffice replacement held in
 * the backoffice field from WithBackoffice. Server answers come back asynchronously, so the tests
 * wait with TestHost.idleUntil on a started activity, a toast or a request count before asserting.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class AccountTest extends WithBackoffice {
    // Builds and sets up a fresh login screen, fills email, password and the remember-me box, then
    // clicks login; it returns without waiting, so each caller waits for whatever outcome it
    // checks.
    private ActivityLoginAndFacebook logIn(String email, String password, boolean remember) {
        ActivityLoginAndFacebook login = Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(email);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember_chk_box)).setChecked(remember);
        login.findViewById(R.id.bLoginLogin).performClick();
        return login;
    }

    @Test
    public void logInOpensTheMapStoresTheFeesAndRemembersTheUser() {
        ActivityLoginAndFacebook login = logIn(TestHost.RIDER, TestHost.RIDER_PASSWORD, true);
        // The map is started only once the backoffice has answered, so the test waits for a queued
        // activity before reading which one it is.
        TestHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityNearDriverMap.class.getName(),
                TestHost.nextActivity(login).getComponent().getClassName());
        // The login answer's currency, fee and tax, and the user's email, are expected as strings
        // in the default shared preferences, the same store AppPreferences reads.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("GBP", sp.getString("currency", null));
        assertEquals("1.50", sp.getString("fee", null));
        assertEquals("0.50", sp.getString("tax", null));
        assertEquals(TestHost.RIDER, sp.getString("email", null));
        // Checks the server side as well: the backoffice's record for the rider is marked logged
        // in.
        assertTrue(backoffice.users.get(TestHost.RIDER).loggedIn);

        // Remember me keeps the email only, never the password
        ActivityLoginAndFacebook again = Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
        assertEquals(TestHost.RIDER, ((EditText) again.findViewById(R.id.etEmailLogin)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.etPasswordLogin)).getText().toString());
        // The absence of the driver_password key shows remember-me wrote no password to
        // preferences.
        assertFalse(sp.contains("driver_password"));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_chk_box)).isChecked());

        // Logging in with the box unchecked forgets the user
        ActivityLoginAndFacebook unchecked = logIn(TestHost.RIDER, TestHost.RIDER_PASSWORD, false);
        // Waiting for the map ensures the unchecked login has finished before the third screen
        // reads what is remembered.
        TestHost.idleUntil(() -> shadowOf(unchecked).peekNextStartedActivity() != null);
        ActivityLoginAndFacebook third = Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.etEmailLogin)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.remember_chk_box)).isChecked());
    }

    @Test
    public void invalidEmailOrShortPasswordShowsTheFieldErrorAndSendsNothing() {
        // The request count taken before the two bad logins must be unchanged after them, proving
        // both were rejected on the device.
        int sent = backoffice.requests.size();
        // An address with no at sign fails the email check; below, the six-character password
        // "secret" fails the length check with a valid email.
        ActivityLoginAndFacebook login = logIn("rider.example.com", TestHost.RIDER_PASSWORD, false);
        assertEquals(login.getString(R.string.error_invalid_mail),
                ((EditText) login.findViewById(R.id.etEmailLogin)).getError().toString());
        login = logIn(TestHost.RIDER, "secret", false);
        assertEquals(login.getString(R.string.error_pass_length),
                ((EditText) login.findViewById(R.id.etPasswordLogin)).getError().toString());
        // A condition that is already true, used to let any queued work run before the request
        // count is compared.
        TestHost.idleUntil(() -> true);
        assertEquals(sent, backoffice.requests.size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The server's message comes back as a toast and no activity is started.
        ActivityLoginAndFacebook login = logIn(TestHost.RIDER, "not-the-password", false);
        TestHost.idleUntil(() -> "INVALID USERNAME or PASSWORD".equals(TestHost.latestToast()));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        // An account made through Facebook has no password
        TestHost.post(backoffice, UrlResquest.URL_PASSENGER_REGISTER, "login=facebook&txtb_email=fb.rider@example.com&txtb_name=Fb");
        // Clearing toasts means the wait below can only be met by a toast from the second login,
        // not the identical one already shown.
        ShadowToast.reset();
        logIn("fb.rider@example.com", "any-password", false);
        TestHost.idleUntil(() -> "INVALID USERNAME or PASSWORD".equals(TestHost.latestToast()));
    }

    @Test
    public void facebookButtonHandsOverToTheFacebookLogin() {
        ActivityLoginAndFacebook login = Robolectric.buildActivity(ActivityLoginAndFacebook.class).setup().get();
        login.findViewById(R.id.bFacebookLogin).performClick();
        // The Facebook button starts the Facebook SDK's own login activity, found by class name.
        assertEquals("com.facebook.FacebookActivity", TestHost.nextActivity(login).getComponent().getClassName());
    }

    // Opens a fresh lost-password screen, enters the email and submits without waiting.
    private void lostPassword(String email) {
        ActivityLostPassword screen = Robolectric.buildActivity(ActivityLostPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.lostpass_email_et)).setText(email);
        screen.findViewById(R.id.lostpass_submit_btn).performClick();
    }

    @Test
    public void lostPasswordShowsTheServersAnswer() {
        lostPassword("nobody@example.com");
        TestHost.idleUntil(() -> "No account found for this email".equals(TestHost.latestToast()));
        lostPassword(TestHost.RIDER);
        TestHost.idleUntil(() -> ("A new password has been sent to " + TestHost.RIDER).equals(TestHost.latestToast()));
        int sent = backoffice.requests.size();
        // "nobody" is rejected on the device: the toast is read at once, with no wait, and the
        // request count stays the same.
        lostPassword("nobody");
        assertEquals("Invalid Email Address", TestHost.latestToast());
        assertEquals(sent, backoffice.requests.size());
    }

    @Test
    public void anAnswerThatArrivesAfterTheScreenTurnedIsDropped() {
        ActivityController<ActivityLostPassword> screen = Robolectric.buildActivity(ActivityLostPassword.class).setup();
        ((EditText) screen.get().findViewById(R.id.lostpass_email_et)).setText(TestHost.RIDER);
        int sent = backoffice.requests.size();
        screen.get().findViewById(R.id.lostpass_submit_btn).performClick();
        // The screen is recreated after the click, so the server's answer reaches an instance that
        // no longer exists.
        screen.recreate();
        TestHost.idleUntil(() -> backoffice.requests.size() > sent);
        // One wall-clock second gives a late answer time to show a toast; none may appear.
        long end = System.currentTimeMillis() + 1000;
        TestHost.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(null, TestHost.latestToast());
    }

    @Test
    public void logOutFromTheDrawerReturnsToTheLogin() {
        TestHost.signIn(TestHost.RIDER);
        // The server flag is set by hand so logout has a logged-in user to clear.
        backoffice.users.get(TestHost.RIDER).loggedIn = true;
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        // The drawer entry tagged "6" is the logout item; the confirmation dialog's positive
        // button goes ahead.
        map.findViewById(R.id.left_drawer).findViewWithTag("6").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TestHost.idleUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals(ActivityLoginAndFacebook.class.getName(), TestHost.nextActivity(map).getComponent().getClassName());
        // Logout clears login_status (read with default true so a missing key would fail), clears
        // the server flag and finishes the map.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("login_status", true));
        assertFalse(backoffice.users.get(TestHost.RIDER).loggedIn);
        assertTrue(map.isFinishing());
    }
}
