/*
 * A single Robolectric test run with native graphics so the screen can be drawn into a real
 * bitmap; it reports through standard output and a PNG file rather than assertions.
 */
package com.weldelin.asap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weldelin.backoffice.Backoffice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): does the host's part only. It starts the backoffice
 * replacement, points the server setting at it, launches ActivitySplash, lets the clock run, opens
 * the screen that the app starts, prints it with its visible texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backoffice backoffice = TestHost.startBackoffice();
        Activity splash = TestHost.launch().get();
        // Advances the main looper's clock three seconds, running whatever the splash posted for
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records started services without running them, so a service the splash
        // started is run here by hand.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (registration != null) {
            TestHost.run(registration);
        }
        // This consumes the recorded intent; if the splash started nothing within those seconds,
        // next is null and getComponent throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The screen is rebuilt from its class name with the same intent so its extras reach it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = screen.getWindow().getDecorView();
        // The decor view is not attached to a real window, so it is measured exactly at 480 by 800
        // and laid out by hand before drawing.
        int width = 480, height = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.png system property overrides the output path; the default is relative to the
        // working directory.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + TestHost.texts(decor));
        System.out.println("PNG: " + png.getAbsolutePath());
        backoffice.stop();
    }
}
