/*
 * Robolectric tests of the saved-card screens for a newly signed-up client. Each test reaches the
 * card list through cardList, or the empty form through form, then fills fields and clicks
 * buttons. It waits with idleUntil until the list or the form is the top fragment. It then checks
 * both the rows on screen and the cards the back end returns through saved(). setUp must run
 * first, because it resets the app and creates the account that launchAs and saved() both use.
 * Rows are read by position, so the assertions rely on the list showing cards in the back end's
 * order.
 */
package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.payment.AddModifyCardFragment;
import com.garmevex.roby.fragments.main.payment.CardListV2Fragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.StripeCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The saved cards: add one through Stripe's tokens, change one, choose the default, delete one. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class CardsTest {

    /**
     * Created fresh for each test; its api reads the cards straight from the back end, apart from
     * the UI.
     */
    private Account client;

    @Before
    public void setUp() throws Exception {
        // The client is signed up with false here, while the payment tests pass true for the
        // driver.
        clicksOpen();
        freshApp();
        client = signUp("ann@example.com", false);
    }

    /** As the drawer's "payment methods" entry: the list, once loaded with the given number of cards. */
    private MainActivity cardList(int cards) throws Exception {
        MainActivity main = launchAs(client);
        main.navigateReplaceToFragment(new CardListV2Fragment());
        // The adapter check matters when cards is 0: an empty RecyclerView also has 0 children
        // before loading, so the count alone would pass too early.
        idleUntil("the cards", () -> top(main) instanceof CardListV2Fragment && rows(main).getAdapter() != null
                && rows(main).getChildCount() == cards);
        return main;
    }

    private static RecyclerView rows(MainActivity main) {
        // Looked up in the top fragment's view, so this only finds the list's recycler while the
        // list is on top.
        return top(main).getView().findViewById(R.id.recycler);
    }

    private static View row(MainActivity main, int position) {
        return rows(main).getChildAt(position);
    }

    private MainActivity form() throws Exception {
        MainActivity main = cardList(0);
        // With an empty list on top, R.id.add here is the list's add button, which opens
        // AddModifyCardFragment.
        main.findViewById(R.id.add).performClick();
        idleUntil("the card form", () -> top(main) instanceof AddModifyCardFragment);
        return main;
    }

    private static void submit(MainActivity main, String number, String expiry, String cvv) {
        ((EditText) main.findViewById(R.id.cardNumber_e)).setText(number);
        ((EditText) main.findViewById(R.id.expirationDate_e)).setText(expiry);
        ((EditText) main.findViewById(R.id.cvv_e)).setText(cvv);
        // The form's button is searched in the top fragment's view, since the list screen has a
        // view with the same R.id.add.
        top(main).getView().findViewById(R.id.add).performClick();
    }

    private List<StripeCard> saved() throws Exception {
        // Reads what was really saved, so the UI and the back end can disagree only if the test
        // catches it.
        return client.api.stripeCardGetAll().execute().body().asList();
    }

    @Test
    public void clientAddsACard() throws Exception {
        MainActivity main = form();
        // The toolbar title tells the add mode from the update mode checked in
        // clientChangesTheExpiry.
        assertEquals(Services.dico().getString("dico.payment.paymentMethod.addTitle"), text(main, R.id.toolbar_title));
        // The expiry is typed as four digits, month then year: "1240" is shown later as "12/40".
        submit(main, "4242424242424242", "1240", "123");
        idleUntil("the list again", () -> top(main) instanceof CardListV2Fragment && rows(main).getChildCount() == 1);
        assertEquals(Services.dico().getString("dico.payment.paymentMethod.form.success.cardAdded"), ShadowToast.getTextOfLatestToast());
        // The row shows only the last four digits: 4242424242424242 becomes "•••• 4242".
        assertEquals("•••• 4242", ((TextView) row(main, 0).findViewById(R.id.last4)).getText().toString());
        assertEquals("12/40", ((TextView) row(main, 0).findViewById(R.id.date_expiration)).getText().toString());
    }

    /** An empty number gets the form's own message; a wrong number gets Stripe's, and nothing is saved. */
    @Test
    public void badCardIsRefused() throws Exception {
        MainActivity main = form();
        submit(main, "", "1240", "123");
        assertEquals(Services.dico().getString("dico.payment.paymentMethod.form.fields.cardNumber.errors.missingParameter"), dialogMessage());
        // Closed so the second submission does not start with the first error still open.
        ShadowDialog.getLatestDialog().dismiss();

        // Differs from the accepted number only in its last digit.
        submit(main, "4242424242424241", "1240", "123");
        // The toast stays null until the answer to this submission comes back, so waiting on it
        // covers the asynchronous call.
        idleUntil("Stripe's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your card number is incorrect.", ShadowToast.getTextOfLatestToast());
        // A refused card keeps the user on the form and does not go back to the list.
        assertTrue(top(main) instanceof AddModifyCardFragment);
        assertTrue(saved().isEmpty());
    }

    /** A saved card's expiry date is changed from its form. */
    @Test
    public void clientChangesTheExpiry() throws Exception {
        // Saved straight through the back end, so the list loads with exactly one row.
        savedCard(client, "4242424242424242");
        MainActivity main = cardList(1);
        row(main, 0).performClick();
        idleUntil("the card's form", () -> top(main) instanceof AddModifyCardFragment);
        assertEquals(Services.dico().getString("dico.payment.paymentMethod.updateTitle"), text(main, R.id.toolbar_title));
        // In update mode the number field shows only the last four digits behind masks.
        assertEquals("**** **** **** 4242", text(main, R.id.cardNumber_e));
        ((EditText) main.findViewById(R.id.expirationDate_e)).setText("1141");
        // The same add button saves the change in update mode.
        top(main).getView().findViewById(R.id.add).performClick();
        idleUntil("the list again", () -> top(main) instanceof CardListV2Fragment && rows(main).getChildCount() == 1);
        // "1141" becomes "11/41", the same month-then-year format as when adding.
        assertEquals("11/41", ((TextView) row(main, 0).findViewById(R.id.date_expiration)).getText().toString());
    }

    /** Another card made the default, then the first one deleted after the confirmation. */
    @Test
    public void defaultCardAndDelete() throws Exception {
        savedCard(client, "4242424242424242");
        savedCard(client, "5555555555554444");
        MainActivity main = cardList(2);
        // The first card saved is the default, and its switch is disabled, so the default cannot
        // be switched off directly.
        SwitchCompat first = row(main, 0).findViewById(R.id.switch_default);
        assertTrue(first.isChecked());
        assertFalse(first.isEnabled());
        ((SwitchCompat) row(main, 1).findViewById(R.id.switch_default)).performClick();
        idleUntil("the new default", () -> rows(main).getChildCount() == 2
                && !((SwitchCompat) row(main, 1).findViewById(R.id.switch_default)).isEnabled());
        // Back-end order matches row order: index 1 is the 5555555555554444 card.
        assertTrue(saved().get(1).defaultCard);
        assertFalse(saved().get(0).defaultCard);

        row(main, 0).findViewById(R.id.delete_button).performClick();
        // Deletion asks for confirmation first; nothing is deleted until the positive button is
        // clicked.
        assertEquals(Services.dico().getString("dico.payment.paymentMethod.deleteConfirmation"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the list again", () -> rows(main).getChildCount() == 1);
        // The remaining row is the second card, so the deleted one was row 0.
        assertEquals("•••• 4444", ((TextView) row(main, 0).findViewById(R.id.last4)).getText().toString());
        assertEquals(1, saved().size());
    }
}
