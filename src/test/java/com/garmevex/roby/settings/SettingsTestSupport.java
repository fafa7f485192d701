package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.robolectric.Robolectric;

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

    static Account signUp(String email, boolean driver) throws Exception {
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
            user.driver.driverLicence.driverLicenceNumber = "DL1";
            user.driver.vehicle = new Vehicle();
            user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeClassic;
            user.driver.vehicle.vehicleBrand = "Peugeot";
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
        return Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup().get();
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
}
