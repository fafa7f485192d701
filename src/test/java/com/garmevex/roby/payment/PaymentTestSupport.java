package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.run;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.StripeCard;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Payments asked and cards saved through the back end, and what the payment screens show. */
final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    /**
     * ButterKnife's click handlers let one click through per main looper turn; a click at the end
     * of an earlier test leaves them shut, since its reopening was queued on that test's looper.
     */
    static void clicksOpen() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** A tap, and the main looper's turn that follows it. */
    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The driver asks for the payment of the estimate's fixed price. */
    static void startPayment(Account driver, String runId) throws Exception {
        startPayment(driver, runId, 0);
    }

    /** The driver asks for the payment of the given amount in cents (0: the estimate's fixed price). */
    static void startPayment(Account driver, String runId, int cents) throws Exception {
        RunRequest.Payment payment = new RunRequest.Payment();
        payment.driverAmount = run(driver, runId).estimatedPrice.packaging;
        if (cents > 0)
            payment.driverAmount.amount = cents;
        assertTrue(driver.api.runRequestStartPayment(runId, payment).execute().isSuccessful());
    }

    /** A card saved through Stripe's token (the stand-in back end's v1/tokens) and the app's API. */
    static void savedCard(Account account, String number) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/v1/tokens").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("card[number]=" + number + "&card[exp_month]=12&card[exp_year]=2040&card[cvc]=123").getBytes(StandardCharsets.UTF_8));
        }
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        StripeCard card = new StripeCard();
        card.tokenId = body.replaceAll("(?s).*\"id\"\\s*:\\s*\"(tok_[^\"]+)\".*", "$1");
        assertTrue(account.api.stripeCardCreate(card).execute().isSuccessful());
    }

    /** The message of the dialog on top, or null without one. */
    static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Every text of the dialog on top, one a line, or null without one. */
    static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        StringBuilder texts = new StringBuilder();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.widget.TextView && view.isShown())
                texts.append(((android.widget.TextView) view).getText()).append('\n');
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        return texts.toString();
    }

    static String text(MainActivity main, int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }
}
