package com.garmevex.roby.payment;

import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;

import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import retrofit2.Response;

/** A client and a driver made through the back end, a run between them, and the app started as one of them. */
final class PaymentTestSupport {

    /** A signed-up user with his own connection to the back end. */
    static final class Account {
        final String email;
        final RebuApiService api = new RebuApiService();
        User user;

        Account(String email) {
            this.email = email;
        }
    }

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

    static Account signUp(String email, boolean driver) throws Exception {
        Task<com.google.firebase.auth.AuthResult> signUp = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", signUp::isComplete);
        assertTrue(String.valueOf(signUp.getException()), signUp.isSuccessful());
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        Account account = new Account(email);
        account.api.setAuthToken(token.getResult().getToken());
        User user = new User();
        user.email = email;
        user.firstname = driver ? "Dan" : "Ann";
        user.lastname = "Smith";
        user.isClient = !driver;
        user.isDriver = driver;
        if (driver) {
            user.driver = new User.Driver();
            user.driver.taxiNumber = "75";
            user.driver.taxiLicence.taxiLicenceNumber = "TL1";
            user.driver.driverLicence.driverLicenceNumber = "DL1";
            user.driver.vehicle = new Vehicle();
            user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeClassic;
            user.driver.vehicle.vehicleBrand = "Peugeot";
            user.driver.vehicle.vehicleLicencePlate = "AB-123-CD";
            user.driver.vehicle.vehicleSeatNumber = 4;
        }
        Response<moe.banana.jsonapi2.Document<User>> created = account.api.userCreate(user).execute();
        assertTrue(created.isSuccessful());
        account.user = account.api.parseUser(created.body());
        return account;
    }

    /** An available driver standing in the city centre. */
    static void available(Account driver) throws Exception {
        assertTrue(driver.api.updateDriverAvailability(driver.user.getId(), true).execute().isSuccessful());
        User current = Services.session().getCurrentUser();
        Services.session().setCurrentUser(driver.user);
        GeoPoint p = new GeoPoint();
        p.latitude = 48.8570;
        p.longitude = 2.3525;
        assertTrue(driver.api.userUpdatePosition(driver.user.getId(), p).execute().isSuccessful());
        Services.session().setCurrentUser(current);
    }

    /** A run from the centre to Gare de Lyon (a fixed-price trip) that the driver took and ended. */
    static String droppedOffRun(Account client, Account driver) throws Exception {
        RunRequest run = new RunRequest();
        run.type = RunRequest.RunType.RUN_TYPE_RIDE;
        run.from = place("Hotel de Ville", 48.8566, 2.3522);
        run.to = place("Gare de Lyon", 48.8443, 2.3744);
        Response<moe.banana.jsonapi2.Document<RunRequest>> created = client.api.runRequestCreate(run).execute();
        assertTrue(String.valueOf(created.code()), created.isSuccessful());
        String id = created.body().get().getId();
        Location at = new Location("gps");
        at.setLatitude(48.8570);
        at.setLongitude(2.3525);
        assertTrue(driver.api.runRequestDriverAccept(id, at).execute().isSuccessful());
        assertTrue(driver.api.runRequestDriverPickup(id).execute().isSuccessful());
        assertTrue(driver.api.runRequestDriverDropoff(id).execute().isSuccessful());
        return id;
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

    static RunRequest run(Account account, String runId) throws Exception {
        User current = Services.session().getCurrentUser();
        Services.session().setCurrentUser(account.user);
        RunRequest run = account.api.runRequestGetOne(runId).execute().body().get();
        Services.session().setCurrentUser(current);
        return run;
    }

    /** The app started again as the given user: splash, sign-in check, main screen. */
    static MainActivity launchAs(Account account) throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.email, "secret1");
        idleUntil("the sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null
                && account.email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
        Services.session().setUserType(account.user.isDriver ? com.garmevex.roby.service.api.model.Config.AuthMode.AuthModeDriver
                : com.garmevex.roby.service.api.model.Config.AuthMode.AuthModeClient);
        relaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        idleUntil("the main screen", () -> {
            Intent started = shadowOf(connexion).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        return Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup().get();
    }

    static Place place(String name, double lat, double lng) {
        GeoPoint position = new GeoPoint();
        position.latitude = lat;
        position.longitude = lng;
        Place place = new Place(name + ", Paris", position);
        place.name = name;
        return place;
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
