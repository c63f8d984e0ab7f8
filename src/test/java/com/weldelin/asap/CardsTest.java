/*
 * Robolectric tests of the card payment screen: card number validation, adding cards that the
 * backoffice stores encrypted on the user, switching the default card, deleting a card, and the
 * continue button shown after sign-up. The screen's list reflects the backoffice's card list after
 * each server answer, so the tests wait on the adapter count or the stored flags.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.utills.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsTest extends WithBackoffice {
    /**
     * Registers a user, signs in and opens the card screen with the caller's from value under the
     * hyjutyhhh extra; the tests use 2 and 1.
     */
    private ActivityPayWithCard open(String email, int from) {
        backoffice.addUser(email, "password1", "Cora Card", "07123456", "Female", "None");
        TestHost.signIn(email);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayWithCard.class).putExtra("hyjutyhhh", from);
        return Robolectric.buildActivity(ActivityPayWithCard.class, intent).setup().get();
    }

    /**
     * Fills a card number with expiry 12/2030 and clicks add without waiting.
     */
    private void add(ActivityPayWithCard screen, String number) {
        ((EditText) screen.findViewById(R.id.card_number_et)).setText(number);
        ((EditText) screen.findViewById(R.id.exp_month_et)).setText("12");
        ((EditText) screen.findViewById(R.id.exp_year_et)).setText("2030");
        screen.findViewById(R.id.add_card_btn).performClick();
    }

    /**
     * Builds the row view straight from the adapter rather than reading laid-out children of the
     * list.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void cardsAreAddedMadeDefaultAndDeleted() throws Exception {
        ActivityPayWithCard screen = open("cora@example.com", 2);
        Backoffice.User cora = backoffice.users.get("cora@example.com");
        ListView list = (ListView) screen.findViewById(R.id.cards_list);
        // A 12-digit number gets the card number field error and nothing is stored.
        add(screen, "411111111111");
        assertEquals(screen.getString(R.string.error_card_number),
                ((EditText) screen.findViewById(R.id.card_number_et)).getError().toString());
        TestHost.idleUntil(() -> true);
        assertTrue(cora.cards.isEmpty());

        add(screen, "4111111111111111");
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Sixteen digits are shown as twelve asterisks followed by the last four, "1111".
        assertEquals("************1111", ((TextView) row(list, 0).findViewById(R.id.card_number_tv)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.card_default_tv).getVisibility());
        // The stored text decrypts with Utils.decrypt256 to JSON holding the full number and both
        // expiry parts.
        JSONObject stored = new JSONObject(Utils.decrypt256(cora.cards.get(0).text));
        assertEquals("4111111111111111", stored.getString("cardNum"));
        assertEquals("12", stored.getString("expMn"));
        assertEquals("2030", stored.getString("expYr"));

        add(screen, "5555555555554444");
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(cora.cards.get(1).isDefault);
        // Clicking a row opens a dialog; its profile_take_picture view makes that card the
        // default, moving the flag off the first card.
        list.performItemClick(row(list, 1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_take_picture).performClick();
        TestHost.idleUntil(() -> cora.cards.get(1).isDefault && !cora.cards.get(0).isDefault);

        list.performItemClick(row(list, 0), 0, 0);
        // Its profile_from_file view deletes the card, so removing row 0 (the 1111 card) leaves
        // only the 4444 card.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_from_file).performClick();
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("************4444", ((TextView) row(list, 0).findViewById(R.id.card_number_tv)).getText().toString());
        assertEquals(1, cora.cards.size());
    }

    @Test
    public void afterSignUpTheCardsGoOnToTheMap() {
        // With from set to 1 the continue button is visible and leads to the map.
        ActivityPayWithCard screen = open("dan@example.com", 1);
        View next = screen.findViewById(R.id.continue_btn);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(ActivityNearDriverMap.class.getName(), TestHost.nextActivity(screen).getComponent().getClassName());
    }
}
