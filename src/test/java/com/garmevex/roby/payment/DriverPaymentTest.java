package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.*;
import static com.garmevex.roby.payment.PaymentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** The driver asks for the payment at drop-off, and takes it offline when the client does not pay in the app. */
@RunWith(RobolectricTestRunner.class)
public class DriverPaymentTest {

    private Account client;
    private Account driver;

    @Before
    public void setUp() throws Exception {
        clicksOpen();
        freshApp();
        driver = signUp("dan@example.com", true);
        available(driver);
        client = signUp("ann@example.com", false);
    }

    /** The driver's app started again after the drop-off: the payment screen of the current run. */
    private MainActivity paymentScreen(String runId) throws Exception {
        // The app opens the payment screen of a dropped-off run when it starts.
        MainActivity main = launchAs(driver);
        idleUntil("the payment screen", () -> top(main) instanceof DriverPaymentFragment
                && runId.equals(REBUDatas.getInstance().runRequest.getId()));
        return main;
    }

    /** The client does not pay in time: "network issue", confirmed, leads to the offline payment. */
    private void goOffline(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        View noNetwork = main.findViewById(R.id.driver_payment_no_network_button);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        noNetwork.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the offline payment", () -> top(main) instanceof DriverPaymentOfflineFragment);
    }

    /** The edited price is asked; once the client has paid in the app the driver goes on to rating. */
    @Test
    public void driverAsksTheEditedPrice() throws Exception {
        String runId = droppedOffRun(client, driver);
        MainActivity main = paymentScreen(runId);
        EditText price = main.findViewById(R.id.driver_payment_price);
        assertEquals("18.0", price.getText().toString());
        price.setText("21.5");
        main.findViewById(R.id.driver_payment_validation_button).performClick();
        idleUntil("the payment request", () -> main.findViewById(R.id.driver_payment_loader).getVisibility() == View.VISIBLE
                && REBUDatas.getInstance().runRequest.payment.driverAmount.amount == 2150);
        assertEquals(RunRequest.Status.PAYMENT_PENDING, run(driver, runId).status);

        RunRequest.Payment cash = new RunRequest.Payment();
        cash.setMethod("cash");
        client.api.runRequestClientValidatePayment(runId, cash).execute();
        main.startListeningCurrentRunRequest();
        idleUntil("the rating", () -> top(main) instanceof NotationFragment);
    }

    /** Offline cash: the asked amount is validated as paid. */
    @Test
    public void driverTakesCashOffline() throws Exception {
        savedCard(client, "4242424242424242");
        String runId = droppedOffRun(client, driver);
        MainActivity main = paymentScreen(runId);
        ((EditText) main.findViewById(R.id.driver_payment_price)).setText("20");
        main.findViewById(R.id.driver_payment_validation_button).performClick();
        idleUntil("the payment request", () -> REBUDatas.getInstance().runRequest.payment.driverAmount != null
                && REBUDatas.getInstance().runRequest.payment.driverAmount.amount == 2000);
        goOffline(main);
        assertEquals("20.00€", text(main, R.id.driver_payment_offline_price));

        // The client has a card: the code choice is offered.
        tap(main, R.id.driver_payment_offline_card_container);
        assertNull(dialogMessage());
        tap(main, R.id.driver_payment_offline_cash_container);
        main.findViewById(R.id.driver_payment_offline_validation_button).performClick();
        idleUntil("the rating", () -> top(main) instanceof NotationFragment);
        RunRequest paid = run(driver, runId);
        assertEquals(RunRequest.Status.DRIVER_PAYMENT_VALIDATED, paid.status);
        assertEquals("cash", paid.payment.method);
        assertEquals(2000, paid.payment.chargedAmount.amount, 0);
    }

    /** An amount that is no number stays on the screen; one far above the estimate is refused with the code's own message. */
    @Test
    public void tooHighAmountIsRefused() throws Exception {
        String runId = droppedOffRun(client, driver);
        MainActivity main = paymentScreen(runId);
        ((EditText) main.findViewById(R.id.driver_payment_price)).setText(".");
        main.findViewById(R.id.driver_payment_validation_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.driver_payment_validation_button).getVisibility());
        ((EditText) main.findViewById(R.id.driver_payment_price)).setText("900");
        main.findViewById(R.id.driver_payment_validation_button).performClick();
        idleUntil("the refusal", () -> dialogMessage() != null);
        assertEquals(Services.dico().getString("dico.driver.errors.amountTooHigh"), dialogMessage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.driver_payment_validation_button).getVisibility());
    }
}
