/*
 * Starts Crashlytics, requests a GCM registration when none exists, clears the journey flag, and
 * then waits two seconds before routing on. A saved login flag plus a stored email leads to the
 * map screen with the email put into Singleton; otherwise the login screen opens. The timer is
 * cancelled when the screen stops and restarted when it comes back.
 */
package com.weldelin.asap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.fabric.sdk.android.Fabric;

public class ActivitySplash extends Activity {

    CountDownTimer timer;

    private GoogleCloudMessaging gcm;
    private String regId;
    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        InitializeOthers();
        Utils.printFaceBookHashKey(this);
        GCMRegistrar.checkDevice(getApplicationContext());
        GCMRegistrar.checkManifest(getApplicationContext());
        Log.e("kdfksd", "dsfkjglkjdflkgjlkdfgj");
        String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

        Utils.print("regID:    " + regId);

        // An empty id means there is no registration yet, so one is requested; the timer below
        // does not wait for it.
        if (regId.equals("")) {
            GCMRegistrar.register(getApplicationContext(),
                    "YOUR_GCM_SENDER_ID");
        }

        // Reset on each splash launch, so no earlier journey counts as started.
        ActivityDriverAccept.JOURNEY_STARTED = false;
        callLoginActivity();
    }

    private void InitializeOthers() {
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
    }

    private void callLoginActivity() {

        // 2000 ms in total with 1000 ms ticks; only onFinish acts.
        timer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                // Skipping login needs both the saved flag and a non-empty stored email.
                if (_sp.getBoolean("login_status", false)
                        && Utils.getUserMail(ActivitySplash.this).length() != 0) {
                    Singleton.getInstance().SetEmail(Utils.getUserMail(ActivitySplash.this));
                    startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    (ActivitySplash.this).finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), ActivityLoginAndFacebook.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    (ActivitySplash.this).finish();
                }

            }
        }.start();

    }

    // Leaving the splash stops the timer, so no screen opens after the user left; coming back
    // starts it again.
    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start() counts the full two seconds again rather than resuming.
        timer.start();
    }
}
