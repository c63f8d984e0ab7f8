/*
 * Tests of the passenger profile screen. Before each test a fresh passenger is added to the
 * backoffice and signed in, and the profile is opened and awaited until the server's data fills
 * the name field. Edit mode enables the fields and shows save. Each invalid edit must put its
 * error on the right field without sending a request, and cancel restores read-only mode. Two save
 * tests check that new data is stored and shown on reopening, and that a photo picked from a file
 * is uploaded.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithBackoffice {
    /**
     * Static so it survives the new instance JUnit creates for each test, giving each one a
     * distinct email.
     */
    private static int passengers;
    private String email;
    private PassengerProfile profile;

    @Before
    public void openProfile() {
        email = "paula" + (++passengers) + "@example.com";
        backoffice.addUser(email, "password1", "Paula Page", "07123456", "Female", "Hearing");
        TestHost.signIn(email);
        profile = open();
    }

    private PassengerProfile open() {
        PassengerProfile screen = Robolectric.buildActivity(PassengerProfile.class).setup().get();
        // The fields load from the server asynchronously, so a non-empty name shows the data has
        // arrived.
        TestHost.idleUntil(() -> ((EditText) screen.findViewById(R.id.txt_passenger_name)).getText().length() > 0);
        return screen;
    }

    private EditText field(int id) {
        return (EditText) profile.findViewById(id);
    }

    private void edit(String name, String phone, String mail, String password, String again) {
        field(R.id.txt_passenger_name).setText(name);
        field(R.id.txt_passenger_phone).setText(phone);
        field(R.id.txt_passenger_email).setText(mail);
        field(R.id.txt_passenger_pass).setText(password);
        field(R.id.txt_passenger_con_pass).setText(again);
    }

    /**
     * Clicks save, then expects the given message as the error on the given field.
     */
    private void assertRefused(int fieldId, int message) {
        profile.findViewById(R.id.save_profile_btn).performClick();
        assertEquals(profile.getString(message), field(fieldId).getError().toString());
    }

    @Test
    public void theProfileShowsTheServersDataAndEditingChecksEachField() {
        assertEquals("Paula Page", field(R.id.txt_passenger_name).getText().toString());
        assertEquals("07123456", field(R.id.txt_passenger_phone).getText().toString());
        assertEquals(email, field(R.id.txt_passenger_email).getText().toString());
        assertEquals("Hearing", field(R.id.txt_passenger_disability).getText().toString());
        assertFalse(field(R.id.txt_passenger_name).isEnabled());

        profile.findViewById(R.id.edit_profile).performClick();
        assertTrue(field(R.id.txt_passenger_name).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.save_profile_btn).getVisibility());
        // Refused saves must not reach the backoffice, so the request count before them is
        // compared afterwards.
        int sent = backoffice.requests.size();
        // Each edit breaks one field in turn: empty name, short phone, email with no @, empty
        // password, then mismatched passwords.
        edit("", "07123456", email, "newpass1", "newpass1");
        assertRefused(R.id.txt_passenger_name, R.string.error_field_must_not_be_empty);
        edit("Paula", "0712", email, "newpass1", "newpass1");
        assertRefused(R.id.txt_passenger_phone, R.string.phone_must_have_10);
        edit("Paula", "07123456", "paula.example.com", "newpass1", "newpass1");
        assertRefused(R.id.txt_passenger_email, R.string.error_invalid_mail);
        edit("Paula", "07123456", email, "", "");
        assertRefused(R.id.txt_passenger_pass, R.string.error_field_must_not_be_empty);
        edit("Paula", "07123456", email, "newpass1", "newpass2");
        assertRefused(R.id.txt_passenger_con_pass, R.string.error_pass_match);
        // An always-true condition just runs the pending tasks, so a request posted by any of the
        // saves would be counted.
        TestHost.idleUntil(() -> true);
        assertEquals(sent, backoffice.requests.size());

        profile.findViewById(R.id.cancel_profile_btn).performClick();
        assertFalse(field(R.id.txt_passenger_name).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.save_profile_btn).getVisibility());
    }

    @Test
    public void savingWithoutAPhotoStoresTheDataShownOnReopening() {
        profile.findViewById(R.id.edit_profile).performClick();
        edit("Paula Price", "07999888", email, "newpass1", "newpass1");
        profile.findViewById(R.id.save_profile_btn).performClick();
        TestHost.idleUntil(() -> "Profile updated".equals(TestHost.latestToast()));
        // The backoffice now holds the new password.
        assertEquals("newpass1", backoffice.users.get(email).password);
        // Opening a second screen reloads from the server, showing that the saved values were
        // stored.
        PassengerProfile again = open();
        assertEquals("Paula Price", ((EditText) again.findViewById(R.id.txt_passenger_name)).getText().toString());
        assertEquals("07999888", ((EditText) again.findViewById(R.id.txt_passenger_phone)).getText().toString());
    }

    @Test
    public void savingWithAPickedFileUploadsIt() {
        profile.findViewById(R.id.edit_profile).performClick();
        profile.findViewById(R.id.edit_passenger_image).performClick();
        // The image dialog's file option is chosen before TestHost.pickPhoto delivers the picked
        // file back to the profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_from_file).performClick();
        TestHost.pickPhoto(profile, TestHost.Gallery.FILE);
        edit("Paula Page", "07123456", email, "password1", "password1");
        profile.findViewById(R.id.save_profile_btn).performClick();
        TestHost.idleUntil(() -> "Profile updated".equals(TestHost.latestToast()));
        assertTrue(backoffice.users.get(email).photoBytes.length > 0);
        // The stored photo URL points under the backoffice's uploads path.
        assertTrue(backoffice.users.get(email).photo.startsWith(backoffice.url() + "/uploads/"));
    }
}
