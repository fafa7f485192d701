package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import moe.banana.jsonapi2.Document;
import retrofit2.Response;

/** A user signed up through the back end, the app started as him, and the back end's copy of him. */
final class SettingsTestSupport {

    /** A signed-up user with his own connection to the back end. */
    static final class Account {
        final String email;
        final RebuApiService api = new RebuApiService();
        User user;

        Account(String email) {
            this.email = email;
        }
    }

    private SettingsTestSupport() {
    }

    /** The activity controller of the last launch, to re-create the main screen as the system does. */
    static ActivityController<MainActivity> controller;

    static Account signUp(String email, boolean driver) throws Exception {
        return signUp(email, driver, true);
    }

    /**
     * A client, or a driver with a complete profile (which the back end validates at once) or
     * without his driving licence number (a new driver, who may still edit his documents).
     */
    static Account signUp(String email, boolean driver, boolean complete) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null
                && email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        Account account = new Account(email);
        account.api.setAuthToken(token.getResult().getToken());
        User user = new User();
        user.email = email;
        user.firstname = driver ? "Dan" : "Ann";
        user.lastname = "Smith";
        user.gender = User.Gender.GENDER_FEMALE;
        user.isClient = !driver;
        user.isDriver = driver;
        if (driver) {
            user.driver = new User.Driver();
            user.driver.taxiNumber = "75";
            user.driver.taxiLicence.taxiLicenceNumber = "TL1";
            user.driver.driverLicence.driverLicenceNumber = complete ? "DL1" : null;
            user.driver.vehicle = new Vehicle();
            user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeClassic;
            user.driver.vehicle.vehicleBrand = "peugeot";
            user.driver.vehicle.vehicleLicencePlate = "AB-123-CD";
            user.driver.vehicle.vehicleSeatNumber = 4;
        }
        Response<Document<User>> created = account.api.userCreate(user).execute();
        assertTrue(created.isSuccessful());
        account.user = account.api.parseUser(created.body());
        return account;
    }

    /** The app started again as the given user: splash, sign-in check, main screen. */
    static MainActivity launchAs(Account account) throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.email, "secret1");
        idleUntil("the sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null
                && account.email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
        Services.session().setUserType(account.user.isDriver ? Config.AuthMode.AuthModeDriver : Config.AuthMode.AuthModeClient);
        relaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        idleUntil("the main screen", () -> {
            Intent started = shadowOf(connexion).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** The back end's copy of the user. */
    static User stored(Account account) throws Exception {
        return account.api.parseUser(account.api.userGetOne(account.user.getId()).execute().body());
    }

    /** Taps a settings row (the row's inner container holds the click). */
    static void tapRow(View row) {
        row.findViewById(R.id.item_settings_container).performClick();
    }

    /** Waits for a screen of the given class on top. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) throws InterruptedException {
        idleUntil(type.getSimpleName(), () -> type.isInstance(top(main)) && top(main).getView() != null);
        return (T) top(main);
    }

    /** Lets the main thread run what a tap posted (dialog buttons answer through a message). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the drawer entry with this title. */
    static void openMenu(MainActivity main, String title) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView menu = main.findViewById(R.id.nav_recycler);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            final int item = i;
            menu.scrollToPosition(i);
            idleUntil("menu entry " + i, () -> menu.findViewHolderForAdapterPosition(item) != null);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) row).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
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

    /** A run from the centre to Gare de Lyon that the driver took and ended. */
    static String droppedOffRun(Account client, Account driver) throws Exception {
        available(driver);
        RunRequest run = new RunRequest();
        run.type = RunRequest.RunType.RUN_TYPE_RIDE;
        run.from = place("Hotel de Ville", 48.8566, 2.3522);
        run.to = place("Gare de Lyon", 48.8443, 2.3744);
        Response<Document<RunRequest>> created = client.api.runRequestCreate(run).execute();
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

    /** The run as the back end keeps it, read by one of its users. */
    static RunRequest run(Account account, String runId) throws Exception {
        User current = Services.session().getCurrentUser();
        Services.session().setCurrentUser(account.user);
        RunRequest run = account.api.runRequestGetOne(runId).execute().body().get();
        Services.session().setCurrentUser(current);
        return run;
    }

    static Place place(String name, double lat, double lng) {
        GeoPoint position = new GeoPoint();
        position.latitude = lat;
        position.longitude = lng;
        Place place = new Place(name + ", Paris", position);
        place.name = name;
        return place;
    }
}
