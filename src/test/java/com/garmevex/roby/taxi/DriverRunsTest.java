package com.garmevex.roby.taxi;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.service.ForegroundGPSService;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The driver's side of a run, from the driver's home screen, with a client's run made through the
 * client's own API calls against the same back end.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRunsTest {

    /** Gare de Lyon: a taxi rank, and the client's pick-up nearby. */
    private static final double LAT = 48.8443;
    private static final double LNG = 2.3744;

    private MainActivity main;
    private String driverId;

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    // ------------------------------------------------------------------ jobs

    /** The switch makes the driver available (position service started) and unavailable again. */
    @Test
    public void driverGoesAvailableAndUnavailable() throws Exception {
        DriverWaitingFragment home = startDriver();
        TextView title = main.findViewById(R.id.title);
        assertEquals(Services.dico().getString("dico.driver.waiting.unavailable"), title.getText().toString());

        main.findViewById(R.id.switche).performClick();
        idleUntil("available", () -> title.getText().toString().equals(Services.dico().getString("dico.driver.waiting.available")));
        assertTrue(serverUser().isDriverAvailable);
        Intent started = nextService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION);
        assertEquals(driverId, started.getStringExtra("userId"));

        main.findViewById(R.id.switche).performClick();
        idleUntil("unavailable", () -> title.getText().toString().equals(Services.dico().getString("dico.driver.waiting.unavailable")));
        assertTrue(!serverUser().isDriverAvailable);
        nextService(ForegroundGPSService.STOPFOREGROUND_ACTION);
    }

    // ------------------------------------------------------------------ helpers

    /** A fix where the device is, as the location provider gives it. */
    private static void gps(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Signs up a new account on the device; returns its id token. */
    private static String signUp(String email) throws Exception {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        return token.getResult().getToken();
    }

    /** A driver with a complete profile (validated at once), signed in, on the home screen. */
    private DriverWaitingFragment startDriver() throws Exception {
        gps(LAT, LNG);
        Services.api().setAuthToken(signUp("dan@example.com"));
        User user = new User();
        user.email = "dan@example.com";
        user.isDriver = true;
        user.firstname = "Dan";
        user.lastname = "Driver";
        user.driver = new User.Driver();
        user.driver.taxiLicence = new User.TaxiLicence();
        user.driver.taxiLicence.taxiLicenceNumber = "T-1";
        user.driver.driverLicence = new User.DriverLicence();
        user.driver.driverLicence.driverLicenceNumber = "D-1";
        user.driver.vehicle = new Vehicle();
        user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeClassic;
        user.driver.vehicle.vehicleBrand = "renault";
        user.driver.vehicle.vehicleLicencePlate = "AB-123-CD";
        user.driver.vehicle.vehicleSeatNumber = 4;
        retrofit2.Response<moe.banana.jsonapi2.Document<User>> created = Services.api().userCreate(user).execute();
        assertTrue(created.isSuccessful());
        driverId = created.body().get().getId();
        Services.session().setUserType(Config.AuthMode.AuthModeDriver);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        idleUntil("the main screen", () -> {
            next.set(shadowOf(connexion).peekNextStartedActivity());
            return next.get() != null && next.get().getComponent().getClassName().equals(MainActivity.class.getName());
        });
        main = Robolectric.buildActivity(MainActivity.class, next.get()).setup().get();
        idleUntil("the driver's home", () -> top(main) instanceof DriverWaitingFragment);
        return (DriverWaitingFragment) top(main);
    }

    /** The user as the back end has it now. */
    private User serverUser() throws Exception {
        return Services.api().parseUser(Services.api().userGetOne(driverId).execute().body());
    }

    /** The next service intent the app started, which must carry the action. */
    private Intent nextService(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        assertTrue("no service start with " + action, intent != null);
        return intent;
    }
}
