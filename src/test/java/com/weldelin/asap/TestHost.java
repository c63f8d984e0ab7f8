package com.weldelin.asap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.utills.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part in tests: a fresh backoffice replacement per test class, the server setting
 * pointed at it, the main looper pumped while Retrofit works, pushes delivered to GCMIntentService.
 */
final class TestHost {

    /**
     * Other tests use this address as an email that is already registered.
     */
    static final String RIDER = "rider@example.com";
    static final String RIDER_PASSWORD = "secret123";

    private TestHost() {
    }

    /**
     * System properties are process-wide, so they stay set for later tests until the next start
     * overwrites them.
     */
    static Backoffice startBackoffice() throws Exception {
        Backoffice backoffice = Backoffice.start();
        // A fresh connection per request: no call lands on a connection that the server has closed
        System.setProperty("http.keepAlive", "false");
        System.setProperty(MyApplication.SERVER_URL_SETTING, backoffice.url());
        return backoffice;
    }

    /** A form POST to the backoffice replacement, as an earlier screen or another party sends it. */
    static JSONObject post(Backoffice backoffice, String path, String form) throws IOException, JSONException {
        // No status check is made here: getInputStream throws an IOException on an HTTP error
        // status.
        HttpURLConnection connection = (HttpURLConnection) new URL(backoffice.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter "\\A" reads the whole body as one token, and an empty body makes
            // next() throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Pumps the main looper until done: Retrofit calls back on it from its own thread. */
    static void idleUntil(BooleanSupplier done) {
        // Waits at most 10 seconds of wall time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, then sleeps so that Retrofit's own thread
            // can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks that were posted along with the condition, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the app with a signing certificate, as a device does (Robolectric's has none). */
    static ActivityController<ActivitySplash> launch() {
        // The package info is edited in place.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The signatures must be in place before setup runs the splash screen's onCreate.
        info.signatures = new Signature[]{new Signature("0102")};
        return Robolectric.buildActivity(ActivitySplash.class).setup();
    }

    /** As a log-in leaves it: the email, the flag and the server's currency, fee and tax. */
    static void signIn(String email) {
        // Uses commit, which writes synchronously, so the screen built next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", email).putBoolean("login_status", true)
                .putString("currency", "GBP").putString("fee", "1.50").putString("tax", "0.50").commit();
    }

    /** Delivers a push the way the push service does: a RECEIVE intent handled by GCMIntentService. */
    static void push(Bundle extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(extras);
        run(intent);
    }

    /** Runs a service intent that the app started (as the system would). */
    static void run(Intent intent) {
        // Creates the service and then starts it with flags 0 and start id 1, in the order the
        // system uses.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The device's gallery: one photo, with its orientation in the media table, and one file. */
    public static class Gallery extends ContentProvider {
        /**
         * The authority "gallery" must match the one that pickPhoto registers.
         */
        static final Uri PHOTO = Uri.parse("content://gallery/images/1");
        /** A file whose provider keeps no media table: its query gives no cursor. */
        static final Uri FILE = Uri.parse("content://gallery/files/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The code under test must cope with a null cursor for FILE.
            if (uri.equals(FILE)) {
                return null;
            }
            // Returns one row with 0 in its single column, so the orientation read is 0. A
            // projection that does not have exactly one column makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the gallery intent that the activity started with the gallery's photo. */
    static void pickPhoto(Activity activity) {
        pickPhoto(activity, Gallery.PHOTO);
    }

    static void pickPhoto(Activity activity, Uri photo) {
        // Registers the provider under the "gallery" authority, which both URIs use.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Makes a 40×30 PNG. PNG is lossless, so the quality value is ignored.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each open gets a new stream, so the photo can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Must come after the click that started the pick intent, because that intent is what gets
        // answered here.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    static Intent nextActivity(Activity activity) {
        // Consumes the intent: each started activity is returned once, and null is returned when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts of a view tree, joined by " | ". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Skips INVISIBLE and GONE views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Puts the separator only between texts, so "A" and "B" become "A | B". Empty texts
            // are left out.
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
