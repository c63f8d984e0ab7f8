/*
 * Robolectric tests that sign in as the rider, open the near-driver map and work its left drawer
 * and back button, checking which screen, dialog or intent each action leads to. A fresh map is
 * built before every test. drawerItem clicks a drawer entry and only peeks at the intent it
 * starts, so opened can then take that intent through TestHost, check which class it targets and
 * build that activity from it. Entries that show a dialog are read through ShadowDialog's latest
 * dialog instead.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldelin.Policies.DisabilityPolicy;
import com.weldelin.Policies.PrivacyPolicy;
import com.weldelin.Policies.TermsAndConditions;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class DrawerTest extends WithBackoffice {
    private ActivityNearDriverMap map;

    @Before
    public void onTheMap() {
        TestHost.signIn(TestHost.RIDER);
        map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
    }

    // Finds the entry by its view tag string, not by id. Peeking leaves the intent queued for
    // opened; the return value is null when the entry shows a dialog rather than starting a
    // screen.
    private Intent drawerItem(String tag) {
        map.findViewById(R.id.left_drawer).findViewWithTag(tag).performClick();
        return shadowOf(map).peekNextStartedActivity();
    }

    private <T extends Activity> T opened(Class<T> screen) {
        Intent intent = TestHost.nextActivity(map);
        // Comparing class names makes a wrong drawer target fail here with a clear message, before
        // the activity is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void howItWorksPagesThroughItsSteps() {
        drawerItem("8");
        Howitworks how = opened(Howitworks.class);
        ViewPager pager = (ViewPager) how.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager is not attached to a laid-out window, so it is measured and laid out by hand
        // at 480x800; ViewPager only creates its page views while measuring, and without this
        // getChildAt(0) would return null.
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        assertEquals("Pick your pickup and drop-off on the map.",
                ((TextView) pager.getChildAt(0).findViewById(R.id.howitworks_text)).getText().toString());
    }

    @Test
    public void sharingTheAppSendsItsText() {
        drawerItem("9");
        SocialMediaSharing share = opened(SocialMediaSharing.class);
        share.findViewById(R.id.twitter_share).performClick();
        Intent tweet = TestHost.nextActivity(share);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am using ASAP app"));
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws, so the WhatsApp click takes the missing-app path and shows the app_not_exist
        // toast.
        shadowOf(share.getApplication()).checkActivities(true);
        share.findViewById(R.id.whatsapp_share).performClick();
        assertEquals(share.getString(R.string.app_not_exist), TestHost.latestToast());
    }

    @Test
    public void legalOpensEachPolicyFromItsAsset() throws Exception {
        // The four arrays are parallel: index i pairs a legal dialog button with the screen it
        // opens, that screen's WebView id and the asset file it loads.
        int[] buttons = {R.id.terms_btn, R.id.privacy_btn, R.id.disability_btn};
        Class<?>[] screens = {TermsAndConditions.class, PrivacyPolicy.class, DisabilityPolicy.class};
        int[] webViews = {R.id.terms_webview, R.id.policy_webview, R.id.disability_webview};
        String[] assets = {"terms/PassengersTermsandConditions.htm", "terms/PrivacyPolicy.htm",
                "terms/Disability policy simple(final).htm"};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened again on each pass, so getLatestDialog returns this pass's
            // dialog.
            drawerItem("11");
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            Activity page = opened(screens[i].asSubclass(Activity.class));
            assertEquals("file:///android_asset/" + assets[i], shadowOf((WebView) page.findViewById(webViews[i])).getLastLoadedUrl());
            // Opening the asset proves it is packaged; read() returns -1 at end of stream, so an
            // empty file fails, as does one whose first byte is zero.
            try (InputStream asset = page.getAssets().open(assets[i])) {
                assertTrue(asset.read() > 0);
            }
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        drawerItem("10");
        assertEquals(map.getString(R.string.rate), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent store = TestHost.nextActivity(map);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.weldelin.asap&hl=en", store.getData().toString());
    }

    @Test
    public void backOnTheMapAsksThenExits() {
        // Back on the map does not finish it at once; it first shows the exit confirmation dialog.
        map.onBackPressed();
        assertEquals(map.getString(R.string.exit), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(map.isFinishing());
    }
}
