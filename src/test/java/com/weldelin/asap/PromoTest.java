/*
 * Robolectric tests of the promo screen, run against the backoffice replacement in the inherited
 * backoffice field. Before each test the rider is signed in through shared preferences, so every
 * screen opened here reads that rider and the GBP currency. Each screen is opened through open(),
 * which waits until the invite code view turns visible before checking anything. One test covers
 * how the invite code is shown, copied and shared through share targets registered for the test.
 * The other covers promo code checks, the credit the server then adds, the credit banner on the
 * map screen, and the promo list leading to its description screen.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelin.promo.PromoDescription;
import com.weldelin.promo.PromosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilSuccess.class, ShadowGoogleApiAvailabilitySuccess.class})
public class PromoTest extends WithBackoffice {
    // Runs before each test; signIn writes its values with commit, so they are stored before any
    // activity is built.
    @Before
    public void signIn() {
        TestHost.signIn(TestHost.RIDER);
    }

    private PromosActivity open() {
        PromosActivity promos = Robolectric.buildActivity(PromosActivity.class).setup().get();
        // The token view turning visible is the sign that the server's reply has reached the
        // screen. idleUntil pumps the main looper until then and fails after ten seconds.
        TestHost.idleUntil(() -> promos.findViewById(R.id.promo_token).getVisibility() == View.VISIBLE);
        return promos;
    }

    /** The device has these apps for the intent. */
    private void installed(Intent intent, String packageName) {
        // Without a registered entry, Robolectric's package manager resolves nothing for the
        // intent. The activity name only needs to be non-null, so it is built from the package
        // name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void theInviteCodeIsShownCopiedAndShared() {
        // With activity checks on, starting an intent that nothing resolves throws, as it does on
        // a device. The share target that gets no entry below therefore takes the screen's
        // not-installed path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only a plain-text send to this package and an sms: view get a resolver. The third share
        // button is left with none.
        installed(new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain"), "com.whatsapp");
        installed(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")), "com.android.messaging");
        PromosActivity promos = open();
        assertEquals("RITA101", ((TextView) promos.findViewById(R.id.promo_token)).getText().toString());
        assertTrue(((TextView) promos.findViewById(R.id.promo_msg)).getText().toString().contains("GBP5"));

        // A long click copies the code, and the test reads the first item of the primary clip.
        promos.findViewById(R.id.promo_token).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) promos.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RITA101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        promos.findViewById(R.id.twitter_share).performClick();
        // No app resolves for this button, so the screen shows the app_not_exist toast and starts
        // no activity.
        assertEquals(promos.getString(R.string.app_not_exist), TestHost.latestToast());
        promos.findViewById(R.id.whatsapp_share).performClick();
        // nextActivity takes the next started intent off the shadow's queue, so each share click
        // is checked against its own intent.
        Intent whatsapp = TestHost.nextActivity(promos);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("promo code RITA101 and get GBP5"));
        promos.findViewById(R.id.sms_share).performClick();
        assertTrue(TestHost.nextActivity(promos).getStringExtra("sms_body").contains("RITA101"));
    }

    // Sets the code and clicks apply without waiting. Callers wait on the error or the toast that
    // follows.
    private void apply(PromosActivity promos, String code) {
        ((EditText) promos.findViewById(R.id.invite_promocode_et)).setText(code);
        promos.findViewById(R.id.applypromo_tv).performClick();
    }

    @Test
    public void codesAreCheckedAndAValidOneAddsCreditAndAPromo() {
        PromosActivity promos = open();
        assertEquals(View.VISIBLE, promos.findViewById(R.id.no_promo_tv).getVisibility());
        // An empty code is refused on the field itself, so no toast is awaited here.
        apply(promos, "");
        assertEquals(promos.getString(R.string.error_field_must_not_be_empty),
                ((EditText) promos.findViewById(R.id.invite_promocode_et)).getError().toString());
        apply(promos, "BOGUS");
        TestHost.idleUntil(() -> "Invalid promo code".equals(TestHost.latestToast()));
        apply(promos, "WELCOME10");
        TestHost.idleUntil(() -> "Promo code applied: GBP10 credit added".equals(TestHost.latestToast()));
        // The credit is checked on the server's user record, with a 1e-9 tolerance for the double.
        assertEquals(10.0, backoffice.users.get(TestHost.RIDER).credit, 1e-9);

        // A separate map screen loads the same rider's credit and shows it with two decimals.
        ActivityNearDriverMap map = Robolectric.buildActivity(ActivityNearDriverMap.class).setup().get();
        TextView credit = (TextView) map.findViewById(R.id.activePromoTv);
        TestHost.idleUntil(() -> credit.getVisibility() == View.VISIBLE);
        assertEquals("You have 10.00GBP credit expiring soon.", credit.getText().toString());

        PromosActivity again = open();
        RecyclerView list = (RecyclerView) again.findViewById(R.id.admin_promo_list);
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its child views only once it is measured and laid out. Without
        // this, getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent details = TestHost.nextActivity(again);
        // The description screen is built from the intent the list item started, so it shows the
        // applied promo's terms as the server holds them.
        PromoDescription description = Robolectric.buildActivity(PromoDescription.class, details).setup().get();
        assertEquals("valid until 2030-12-31", ((TextView) description.findViewById(R.id.expiry_tv)).getText().toString());
        assertEquals("2 free ride upto GBP10", ((TextView) description.findViewById(R.id.price_tv)).getText().toString());
    }
}
