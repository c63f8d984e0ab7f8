/*
 * Robolectric tests of the registration form against the backoffice replacement. fill builds a
 * fresh form activity and sets all six fields, and submit clicks the button and waits for either a
 * started activity or a toast. One test fixes the fields one at a time in order, so each refusal
 * lands on the next field, and checks that no request reaches the backoffice. The others check a
 * sign-up without a photo, one with a gallery photo that survives the activity being recreated,
 * and the server refusing an email that is already used.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends WithBackoffice {
    /**
     * Kept so a test can recreate the activity. After recreate, form must be reassigned, because
     * field() reads from it.
     */
    private ActivityController<ActivityRegistrationForm> screen;
    private ActivityRegistrationForm form;

    private EditText field(int id) {
        return (EditText) form.findViewById(id);
    }

    /**
     * Each call builds a new activity, so no error from an earlier attempt carries over to the
     * next check.
     */
    private void fill(String name, String email, String phone, String disability, String password, String again) {
        screen = Robolectric.buildActivity(ActivityRegistrationForm.class).setup();
        form = screen.get();
        field(R.id.signup_name_et).setText(name);
        field(R.id.signup_email_et).setText(email);
        field(R.id.phone_et).setText(phone);
        field(R.id.signup_nodisability_et).setText(disability);
        field(R.id.signup_pass_et).setText(password);
        field(R.id.signup_pass_chk_et).setText(again);
    }

    /**
     * Only the expected field's error is compared. A null error there would throw and fail the
     * test.
     */
    private void assertRefused(int fieldId, int message) {
        form.findViewById(R.id.signup_submit_btn).performClick();
        assertEquals(form.getString(message), field(fieldId).getError().toString());
    }

    @Test
    public void eachFieldIsCheckedInOrderAndNothingIsSent() {
        // Counting from the current size rather than zero keeps the check independent of requests
        // sent earlier on the same backoffice.
        int sent = backoffice.requests.size();
        fill("", "bad", "123", "", "short", "other");
        assertRefused(R.id.signup_name_et, R.string.error_field_must_not_be_empty);
        fill("Ann", "bad", "123", "", "short", "other");
        assertRefused(R.id.signup_email_et, R.string.error_invalid_mail);
        fill("Ann", "ann@example.com", "123", "", "short", "other");
        // Three digits are refused for the phone. The eight digits used from here on pass the
        // check.
        assertRefused(R.id.phone_et, R.string.phone_must_have_10);
        fill("Ann", "ann@example.com", "07123456", "", "short", "other");
        assertRefused(R.id.signup_nodisability_et, R.string.error_field_must_not_be_empty);
        fill("Ann", "ann@example.com", "07123456", "None", "short", "other");
        // Five characters are refused for the password, while the ten of longenough pass.
        assertRefused(R.id.signup_pass_et, R.string.error_pass_length);
        fill("Ann", "ann@example.com", "07123456", "None", "longenough", "other");
        assertRefused(R.id.signup_pass_chk_et, R.string.error_pass_match);
        assertEquals(sent, backoffice.requests.size());
    }

    private Intent submit() {
        form.findViewById(R.id.signup_submit_btn).performClick();
        // The wait also ends on a toast, so a refusal returns promptly. In that case nextActivity
        // returns null, which aUsedEmail relies on.
        TestHost.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null || TestHost.latestToast() != null);
        return TestHost.nextActivity(form);
    }

    @Test
    public void signUpWithoutPhotoCreatesTheUserAndOpensTheCards() {
        fill("Bob Brown", "bob@example.com", "07123456", "Wheelchair", "password1", "password1");
        Intent next = submit();
        assertEquals(ActivityPayWithCard.class.getName(), next.getComponent().getClassName());
        // With a default of 0, a missing extra fails the check instead of passing.
        assertEquals(1, next.getIntExtra("hyjutyhhh", 0));
        Backoffice.User bob = backoffice.users.get("bob@example.com");
        assertEquals("Bob Brown", bob.name);
        assertEquals("Wheelchair", bob.disability);
        // No gender is typed, yet the server stores Male, so the form must send that value on its
        // own.
        assertEquals("Male", bob.gender);
        assertNull(bob.photoBytes);
    }

    @Test
    public void signUpWithAGalleryPhotoUploadsItAlsoAfterTheScreenTurns() {
        fill("Cat Cole", "cat@example.com", "07123456", "None", "password1", "password1");
        form.findViewById(R.id.signup_photo_et).performClick();
        // Choosing from file starts a gallery intent. pickPhoto answers it with a 40 by 30 PNG
        // served by the test gallery provider.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_from_file).performClick();
        TestHost.pickPhoto(form);
        assertEquals("Image Uploaded", ((TextView) form.findViewById(R.id.signup_photo_et)).getText().toString());
        // Recreating the activity stands for the screen turning. The chosen photo must still be
        // uploaded after it.
        form = screen.recreate().get();
        assertEquals(ActivityPayWithCard.class.getName(), submit().getComponent().getClassName());
        assertTrue(backoffice.users.get("cat@example.com").photoBytes.length > 0);
    }

    @Test
    public void aUsedEmailShowsTheServersRefusal() {
        // The rider's email already exists on the backoffice, so the server refuses it and no
        // activity is started.
        fill("Rita Again", TestHost.RIDER, "07123456", "None", "password1", "password1");
        assertNull(submit());
        assertEquals("This email is already registered", TestHost.latestToast());
    }
}
