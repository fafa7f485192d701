/*
 * Robolectric tests of payment without the network. After a drop-off the driver asks 2000 cents;
 * the client's app opens the payment screen and generates a code on its offline screen. The
 * driver's app waits past the online payment, then types that code in. One test follows the check
 * screen, its way back to the code entry and the final card charge recorded by the back end. The
 * other checks the messages for an empty and a wrong code, and that the run stays pending. Both
 * apps run one after the other in one process, from accounts that setUp creates fresh each time.
 */
package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentFragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentOfflineFragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentCheckFragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentFragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentOfflineFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Without the network, the client shows a code carrying the amount and the driver types it in. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePaymentTest {

    /**
     * Holds a saved card, shows the offline code, and pays by card in the end.
     */
    private Account client;
    /**
     * Asks for the payment, then enters the client's code.
     */
    private Account driver;

    @Before
    public void setUp() throws Exception {
        // Clears a ButterKnife click gate that an earlier test may have left shut.
        clicksOpen();
        freshApp();
        driver = signUp("dan@example.com", true);
        available(driver);
        client = signUp("ann@example.com", false);
    }

    /** The client's offline screen, from the payment screen's offline link: the code for the asked amount. */
    private String clientCode(String runId) throws Exception {
        MainActivity main = launchAs(client); // the app opens the run's payment screen at start
        // REBUDatas' current run must be this run, so the offline code is built for the right
        // amount.
        idleUntil("the payment screen", () -> top(main) instanceof ClientPaymentFragment
                && runId.equals(REBUDatas.getInstance().runRequest.getId()));
        main.findViewById(R.id.offline_payment_button).performClick();
        idleUntil("the offline payment", () -> top(main) instanceof ClientPaymentOfflineFragment);
        // The driver asked 2000 cents, shown as 2000 / 100 = 20.00.
        assertEquals("20.00", text(main, R.id.client_payment_offline_price));
        // Generating the code reveals its container; the code is read from the text view after
        // that.
        main.findViewById(R.id.client_payment_offline_generate).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.client_payment_offline_code_container).getVisibility());
        return text(main, R.id.client_payment_offline_code);
    }

    /** The driver waits for the payment in vain and takes it offline, by the client's code. */
    private MainActivity driverCodeEntry(String runId) throws Exception {
        // The client's activity is replaced by the driver's; only the code string passes between
        // them.
        MainActivity main = launchAs(driver); // the app opens the run's payment screen at start
        idleUntil("the payment screen", () -> top(main) instanceof DriverPaymentFragment
                && runId.equals(REBUDatas.getInstance().runRequest.getId()));
        // Moves the main looper's clock 61 seconds ahead, running every task posted with a delay
        // up to then, so the screen is past its wait for the online payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The no-network button asks for confirmation; the latest dialog's positive button gives
        // it.
        main.findViewById(R.id.driver_payment_no_network_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the offline payment", () -> top(main) instanceof DriverPaymentOfflineFragment);
        // The card option is picked before any code is typed; tap also idles the looper so the
        // choice takes effect.
        tap(main, R.id.driver_payment_offline_card_container);
        return main;
    }

    /**
     * Only sets the text and clicks, with no idling; callers wait for the result themselves.
     */
    private void enterCode(MainActivity main, String code) {
        ((EditText) main.findViewById(R.id.driver_payment_offline_code)).setText(code);
        main.findViewById(R.id.driver_payment_offline_validation_button).performClick();
    }

    @Test
    public void driverValidatesTheClientsCode() throws Exception {
        // A saved card is what the offline code is finally charged to, as the stripe method below
        // shows.
        savedCard(client, "4242424242424242");
        String runId = droppedOffRun(client, driver);
        startPayment(driver, runId, 2000);
        String code = clientCode(runId);

        MainActivity main = driverCodeEntry(runId);
        enterCode(main, code);
        idleUntil("the check", () -> top(main) instanceof DriverPaymentCheckFragment);
        // The check screen shows the amount carried by the code with the euro sign: 2000 cents as
        // 20.00€.
        assertEquals("20.00€", text(main, R.id.driver_payment_check_price));
        // "Try again" goes back to the code entry.
        main.findViewById(R.id.driver_payment_check_resend_button).performClick();
        // The activity stays alive; only the fragment changes back.
        idleUntil("the code entry", () -> top(main) instanceof DriverPaymentOfflineFragment);
        assertTrue(!main.isFinishing());

        // The re-shown code entry needs the card option picked again before the same code is
        // typed.
        tap(main, R.id.driver_payment_offline_card_container);
        enterCode(main, code);
        idleUntil("the check", () -> top(main) instanceof DriverPaymentCheckFragment);
        main.findViewById(R.id.driver_payment_check_next_button).performClick();
        // Next leads to the rating screen once the payment is taken.
        idleUntil("the rating", () -> top(main) instanceof NotationFragment);
        RunRequest paid = run(driver, runId);
        // The back end records a driver-validated payment charged by card for the full 2000 cents.
        assertEquals(RunRequest.Status.DRIVER_PAYMENT_VALIDATED, paid.status);
        assertEquals("stripe", paid.payment.method);
        assertEquals(2000, paid.payment.chargedAmount.amount, 0);
    }

    /** An empty code and a wrong code each show the code's own message. */
    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception {
        savedCard(client, "4242424242424242");
        String runId = droppedOffRun(client, driver);
        startPayment(driver, runId, 2000);
        MainActivity main = driverCodeEntry(runId);

        // The empty-code message is checked right after the click, so it comes from the screen
        // without waiting on anything.
        enterCode(main, "");
        assertTrue(dialogTexts(), dialogTexts().contains(Services.dico().getString("dico.driver.errors.emptyClientCode")));
        // Dismissing makes dialogTexts return null again, so the wait below ends only on the
        // dialog for the wrong code.
        ShadowDialog.getLatestDialog().dismiss();
        enterCode(main, "ZZZZZZ");
        idleUntil("the refusal", () -> dialogTexts() != null);
        assertTrue(dialogTexts(), dialogTexts().contains(Services.dico().getString("dico.driver.errors.invalidClientCode")));
        // Neither refusal changes the run, which is still waiting for its payment.
        assertEquals(RunRequest.Status.PAYMENT_PENDING, run(driver, runId).status);
    }
}
