/*
 * Robolectric tests of a client paying a finished run. setUp signs up a driver, makes them
 * available, then signs up a client. Each test creates a dropped-off run with droppedOffRun, has
 * the driver ask for payment with startPayment, and drives ClientPaymentFragment on to the rating
 * screen or an error dialog. Outcomes are checked on the run read back with run(client, runId):
 * its status, its payment method and its charged amount in cents. The run held in REBUDatas must
 * be this run before the payment screen is used, either by setting it directly or by waiting for
 * it after launch.
 */
package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.payment.AddModifyCardFragment;
import com.garmevex.roby.fragments.main.payment.CardListV2Fragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client pays the run the driver ended and asked payment for. */
@RunWith(RobolectricTestRunner.class)
public class ClientPaymentTest {

    private Account client;
    private Account driver;

    @Before
    public void setUp() throws Exception {
        clicksOpen();
        freshApp();
        // The driver is made available before the client exists and before any run is ordered.
        driver = signUp("dan@example.com", true);
        available(driver);
        client = signUp("ann@example.com", false);
    }

    /** The client's app started again with the run waiting for payment: its payment screen. */
    private MainActivity paymentScreen(String runId) throws Exception {
        // Must happen before launchAs, so the run is already waiting for payment when the app
        // starts.
        startPayment(driver, runId);
        // The app opens the payment screen of a run waiting for payment when it starts.
        MainActivity main = launchAs(client);
        // Checking the run id makes sure the screen shows this run and not one left over in
        // REBUDatas.
        idleUntil("the payment screen", () -> top(main) instanceof ClientPaymentFragment
                && runId.equals(REBUDatas.getInstance().runRequest.getId()));
        return main;
    }

    /**
     * A card added in the app (Stripe's token, then the back end), the run ordered, then paid by
     * card: the card picked in the list pays it.
     */
    @Test
    public void clientPaysWithANewCard() throws Exception {
        MainActivity main = launchAs(client);
        main.navigateReplaceToFragment(new CardListV2Fragment());
        idleUntil("the card list", () -> top(main) instanceof CardListV2Fragment);
        main.findViewById(R.id.add).performClick();
        idleUntil("the card form", () -> top(main) instanceof AddModifyCardFragment);
        ((EditText) main.findViewById(R.id.cardNumber_e)).setText("4242424242424242");
        ((EditText) main.findViewById(R.id.expirationDate_e)).setText("1240");
        ((EditText) main.findViewById(R.id.cvv_e)).setText("123");
        // The same steps as CardsTest's submit: number, expiry as month then year, CVV, then the
        // form's own add button.
        top(main).getView().findViewById(R.id.add).performClick();
        // One row in the list confirms the card went through both Stripe and the back end.
        idleUntil("the card saved", () -> top(main) instanceof CardListV2Fragment
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler)).getChildCount() == 1);

        String runId = droppedOffRun(client, driver);
        startPayment(driver, runId);
        // ClientPaymentFragment is opened directly here rather than at app start, so the shared
        // run it shows is set from the back end first.
        REBUDatas.getInstance().runRequest = run(client, runId);
        main.navigateReplaceToFragment(new ClientPaymentFragment());
        idleUntil("the payment screen", () -> top(main) instanceof ClientPaymentFragment);
        // "18 €" is the amount charged later as 1800, in cents.
        assertEquals("18 €", text(main, R.id.client_payment_price));

        // Picking the card option makes validation open the card list to choose a card, instead of
        // paying at once.
        tap(main, R.id.client_payment_card_container);
        main.findViewById(R.id.payment_client_validation_button).performClick();
        idleUntil("the card list", () -> top(main) instanceof CardListV2Fragment
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler)).getChildCount() == 1);
        RecyclerView cards = top(main).getView().findViewById(R.id.recycler);
        assertEquals("•••• 4242", ((android.widget.TextView) cards.getChildAt(0).findViewById(R.id.last4)).getText().toString());
        cards.getChildAt(0).performClick();
        // The list's validate button confirms the picked card; the payment is made, and the rating
        // screen follows.
        top(main).getView().findViewById(R.id.validate_button).performClick();
        idleUntil("the rating", () -> top(main) instanceof NotationFragment);

        RunRequest paid = run(client, runId);
        assertEquals(RunRequest.Status.CLIENT_PAYMENT_VALIDATED, paid.status);
        assertEquals("stripe", paid.payment.method);
        // 18 € with no tip: 1800 cents charged through Stripe.
        assertEquals(1800, paid.payment.chargedAmount.amount, 0);
    }

    /** Cash with the middle tip: the tip is added to the driver's amount. */
    @Test
    public void clientPaysCashWithATip() throws Exception {
        String runId = droppedOffRun(client, driver);
        MainActivity main = paymentScreen(runId);
        // The middle tip button is labelled 2, meaning 2 €.
        assertEquals("2", text(main, R.id.tips_second_button));
        main.findViewById(R.id.tips_second_button).performClick();
        // The shown price includes the tip: 18 € plus 2 € gives "20 €".
        assertEquals("20 €", text(main, R.id.client_payment_price));
        main.findViewById(R.id.payment_client_validation_button).performClick();
        idleUntil("the rating", () -> top(main) instanceof NotationFragment);

        RunRequest paid = run(client, runId);
        assertEquals(RunRequest.Status.CLIENT_PAYMENT_VALIDATED, paid.status);
        assertEquals("cash", paid.payment.method);
        // The tip is charged as well: 20 € is 2000 cents.
        assertEquals(2000, paid.payment.chargedAmount.amount, 0);
    }

    /** Without a saved card the card choice is refused. */
    @Test
    public void cardNeedsASavedCardAndAPick() throws Exception {
        // This client has no saved card, unlike clientPaysWithANewCard.
        String runId = droppedOffRun(client, driver);
        MainActivity main = paymentScreen(runId);
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment f, android.content.Context c) {
                if (f instanceof NotationFragment) new Exception("DBGN " + REBUDatas.getInstance().runRequest.status).printStackTrace(System.out);
            }
        }, false);
        // Tapping the card option alone is refused at once, without reaching validation or the
        // card list.
        tap(main, R.id.client_payment_card_container);
        assertEquals(Services.dico().getString("dico.client.payment.errors.paymentByCardNotSupported"), dialogMessage());
    }
}
