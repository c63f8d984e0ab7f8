/*
 * Tests of the app's start through the splash screen. launch gives the app a signing certificate
 * and sets up the splash, and after two seconds of looper time the splash starts either the login
 * or the map screen, depending on the stored sign-in. One test follows the push registration id
 * through GCMIntentService to the backoffice. Another checks that the splash timer is held while
 * the screen is stopped.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackoffice {
    private Intent startSplash() {
        ActivitySplash splash = TestHost.launch().get();
        // idleFor moves the main looper's clock forward by two seconds, which runs the splash's
        // delayed handoff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TestHost.nextActivity(splash);
    }

    @Test
    public void loggedOutStartOpensLogin() {
        assertEquals(ActivityLoginAndFacebook.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensMapAndSendsTheRegistrationId() {
        TestHost.signIn(TestHost.RIDER);
        assertEquals(ActivityNearDriverMap.class.getName(), startSplash().getComponent().getClassName());

        // The push service hands the new id to GCMIntentService, which sends it to update_regid.php
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
        // run hands the intent to GCMIntentService, as the system would deliver it.
        TestHost.run(registration);
        String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        // Two waits: first until the backoffice user holds the id, then until the registrar
        // records that the server has it.
        TestHost.idleUntil(() -> regId.equals(backoffice.users.get(TestHost.RIDER).regId));
        TestHost.idleUntil(() -> GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void leavingTheSplashHoldsItsTimerUntilTheUserComesBack() {
        ActivityController<ActivitySplash> splash = TestHost.launch();
        splash.pause().stop();
        // Three seconds pass while the splash is stopped, and no activity is started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(TestHost.nextActivity(splash.get()));
        splash.restart().resume();
        // After the splash resumes, two more seconds lead to login, since no one is signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityLoginAndFacebook.class.getName(), TestHost.nextActivity(splash.get()).getComponent().getClassName());
    }

    @Test
    public void notificationSoundKeepsItsNumericId() {
        // Fixes the generated id of the sound resource to one integer, so any change in how that
        // id is assigned fails here.
        assertEquals(2131099648, R.raw.chat_alert_sound);
    }
}
