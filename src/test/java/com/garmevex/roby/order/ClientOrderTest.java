package com.garmevex.roby.order;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.map.PlacePickerDestinationFragment;
import com.garmevex.roby.fragments.main.order.clientWaiting.ClientWaitingFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** A client orders a run from the home map. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowRetrofitPlatform.class)
public class ClientOrderTest {

    /** Where the client stands: near Paris City Hall. */
    static final double LAT = 48.8570, LNG = 2.3530;

    @Before
    public void setUp() throws Exception {
        freshApp();
        AppTestSupport.googleWebApisOnStandIn();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    // ------------------------------------------------------------------ helpers

    static String signUp(String email) throws Exception {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        return token.getResult().getToken();
    }

    /** A validated driver, available near the client, as a second device would be. */
    static RebuApiService driverNearby() throws Exception {
        RebuApiService api = new RebuApiService();
        api.setAuthToken(signUp("dan@example.com"));
        User user = new User();
        user.email = "dan@example.com";
        user.firstname = "Dan";
        user.lastname = "Driver";
        user.isDriver = true;
        user.driver = new User.Driver();
        user.driver.taxiLicence.taxiLicenceNumber = "T-1";
        user.driver.driverLicence.driverLicenceNumber = "D-1";
        user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeBreak;
        user.driver.vehicle.vehicleBrand = "peugeot";
        user.driver.vehicle.vehicleLicencePlate = "AB-123-CD";
        user.driver.vehicle.vehicleSeatNumber = 4;
        User created = api.parseUser(api.userCreate(user).execute().body());
        // The position as the driver's device sends it, with its own session.
        Services.session().setCurrentUser(created);
        assertTrue(api.userUpdatePosition(created.getId(), new GeoPoint(LAT + 0.005, LNG)).execute().isSuccessful());
        Services.session().setCurrentUser(null);
        FirebaseAuth.getInstance().signOut();
        return api;
    }

    /** A signed-in client at LAT, LNG starts the app and lands on the home map. */
    static MainActivity signedInClient() throws Exception {
        Services.api().setAuthToken(signUp("ann@example.com"));
        User user = new User();
        user.email = "ann@example.com";
        user.firstname = "Ann";
        user.lastname = "Client";
        user.isClient = true;
        assertTrue(Services.api().userCreate(user).execute().isSuccessful());
        Services.session().setUserType(Config.AuthMode.AuthModeClient);
        gps(LAT, LNG);
        relaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idleUntil("the main screen", () -> {
            Intent started = shadowOf(connexion).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup().get();
        gps(LAT, LNG);
        idleUntil("the home map", () -> top(main) instanceof MapFragment && Services.gpsService().myLocation != null);
        return main;
    }

    static void gps(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    static GoogleMap map(Fragment fragment) throws Exception {
        Field field = fragment.getClass().getDeclaredField(fragment instanceof LocateFragment ? "mMap" : "map");
        field.setAccessible(true);
        return (GoogleMap) field.get(fragment);
    }

    /** Taps the button of the dialog on top that reads text. */
    static void tapDialog(String text) throws Exception {
        idleUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder all = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void texts(View view, StringBuilder all) {
        if (view instanceof TextView)
            all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), all);
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static String dico(String key) {
        return Services.dico().getString(key);
    }

    /** In the place picker on top: types text and taps the first answer. */
    static void pickPlace(MainActivity main, String text) throws Exception {
        idleUntil("the place picker", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlacePickerDestinationFragment && f.getView() != null));
        Fragment picker = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlacePickerDestinationFragment).findFirst().get();
        ((TextView) picker.getView().findViewById(R.id.where)).setText(text);
        RecyclerView list = picker.getView().findViewById(R.id.recycler);
        idleUntil("the answers for " + text, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idleUntil("the picker to close", () -> !picker.isAdded());
    }

    /** From the home map, "Where to?" up to the fares of a run to the Eiffel Tower. */
    static MapFragment toFares(MainActivity main) throws Exception {
        main.findViewById(R.id.where).performClick();
        pickPlace(main, "eiffel");
        idleUntil("the destination screen", () -> top(main) instanceof LocateFragment && main.findViewById(R.id.check).isEnabled()
                && ((TextView) main.findViewById(R.id.actual_location)).getText().toString().contains("Eiffel"));
        Fragment destination = top(main);
        main.findViewById(R.id.check).performClick();
        idleUntil("the pick-up screen", () -> top(main) instanceof LocateFragment && top(main) != destination && top(main).getView() != null
                && top(main).getView().findViewById(R.id.check).isEnabled()
                && ((TextView) top(main).getView().findViewById(R.id.actual_location)).getText().length() > 0);
        top(main).getView().findViewById(R.id.check).performClick();
        idleUntil("the fares", () -> top(main) instanceof MapFragment && top(main).getView() != null
                && top(main).getView().findViewById(R.id.order).isEnabled());
        return (MapFragment) top(main);
    }

    // ------------------------------------------------------------------ jobs

    /** J1: the home map shows the client's own position and the drivers around. */
    @Test
    public void homeMapShowsOwnPositionAndDriversAround() throws Exception {
        driverNearby();
        MainActivity main = signedInClient();
        MapFragment home = (MapFragment) top(main);
        assertEquals(dico("dico.client.runRequest.form.fields.toAddress.label"), ((TextView) main.findViewById(R.id.search)).getText().toString());
        idleUntil("the drivers around", () -> main.findViewById(R.id.around_me_drivers).getVisibility() == View.VISIBLE);
        GoogleMap map = map(home);
        idleUntil("the markers", () -> map.getMarkers().size() >= 2);
    }

    /** J2, J5, J6, J7: "Where to?", a destination found by search, the pick-up on the map, the fares, the order. */
    @Test
    public void immediateOrderFromWhereTo() throws Exception {
        MainActivity main = signedInClient();
        MapFragment fares = toFares(main);
        assertTrue(REBUDatas.getInstance().runRequest.to.displayName(false).contains("Eiffel"));
        assertNotNull(REBUDatas.getInstance().runRequest.estimatedPricing);
        main.findViewById(R.id.order).performClick();
        tapDialog(dico("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.no"));
        idleUntil("the waiting screen", () -> top(main) instanceof ClientWaitingFragment);
        assertEquals("notifying", REBUDatas.getInstance().runRequest.status.type);
    }
}
