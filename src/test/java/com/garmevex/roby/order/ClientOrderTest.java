/*
 * Runs the client's ordering flows end to end under Robolectric, against the back end behind
 * Services.api() and the Firebase auth and database. The helpers chain: signUp and currentToken
 * obtain an identity token, driverNearby creates a validated driver near the client,
 * signedInClient walks Splash, Connexion and Main to the home map, and toFares, order and
 * acceptedRunOnScreen carry a run from the search to the driver's panel. Each step waits with
 * idleUntil on visible state rather than on fixed delays, and REBUDatas.getInstance().runRequest
 * is read as the app's current run. callsRefused and callsAccepted bracket stretches where the
 * back end rejects the client's token. Static state such as lastDriverId and the app's singletons
 * is shared, and freshApp is called before every test.
 */
package com.garmevex.roby.order;

import static com.garmevex.roby.AppTestSupport.callsDone;
import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.map.CriteriaFragment;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.map.PlacePickerDestinationFragment;
import com.garmevex.roby.fragments.main.order.FavoriteDriversFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.order.clientWaiting.ClientWaitingFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.RunRequest;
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
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A client orders a run from the home map. */
@RunWith(RobolectricTestRunner.class)
public class ClientOrderTest {

    /** Where the client stands: near Paris City Hall. */
    static final double LAT = 48.8570, LNG = 2.3530;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so every test starts from the same app state before signing
        // anyone up.
        freshApp();
    }

    // ------------------------------------------------------------------ helpers

    static String signUp(String email) throws Exception {
        // Signing out first clears getCurrentUser, so the wait below ends only on the new account
        // and not on a user still signed in from earlier.
        FirebaseAuth.getInstance().signOut();
        // The returned Task is not kept. Success shows only as a current user, and a failed
        // sign-up leaves the wait unsatisfied.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        return currentToken();
    }

    /** A fresh identity token of the signed-in user. */
    static String currentToken() throws Exception {
        // getIdToken(true) forces a refresh instead of reusing a cached token. The Task is polled
        // until complete, and getResult throws if it failed.
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        return token.getResult().getToken();
    }

    /** A validated driver, available near the client, as a second device would be. */
    static String lastDriverId;

    /**
     * Uses the default driver first name that most tests rely on.
     */
    static RebuApiService driverNearby() throws Exception {
        return driverNearby("Dan");
    }

    /**
     * Returns a separate API client that carries the driver's own token, so driver calls stay
     * apart from the app's Services.api(). As a side effect it sets lastDriverId, which callers
     * read right afterwards.
     */
    static RebuApiService driverNearby(String name) throws Exception {
        RebuApiService api = new RebuApiService();
        // The address is the lower-cased name at example.com, so each distinct name gives a
        // distinct account.
        String email = name.toLowerCase() + "@example.com";
        api.setAuthToken(signUp(email));
        User user = new User();
        user.email = email;
        user.firstname = name;
        user.lastname = "Driver";
        user.isDriver = true;
        // The nested taxiLicence, driverLicence and vehicle are written to directly, so a new
        // User.Driver must already hold those objects.
        user.driver = new User.Driver();
        user.driver.taxiLicence.taxiLicenceNumber = "T-1";
        user.driver.driverLicence.driverLicenceNumber = "D-1";
        user.driver.vehicle.vehicleType = Vehicle.VehicleType.VehicleTypeBreak;
        user.driver.vehicle.vehicleBrand = "peugeot";
        user.driver.vehicle.vehicleLicencePlate = "AB-123-CD";
        user.driver.vehicle.vehicleSeatNumber = 4;
        // parseUser turns the create reply's body into a User, whose id is kept.
        User created = api.parseUser(api.userCreate(user).execute().body());
        lastDriverId = created.getId();
        // The position as the driver's device sends it, with its own session.
        Services.session().setCurrentUser(created);
        // The driver stands 0.005° of latitude north of the client, about 556 m.
        assertTrue(api.userUpdatePosition(created.getId(), new GeoPoint(LAT + 0.005, LNG)).execute().isSuccessful());
        // Clearing the session and signing out afterwards leaves no trace of the driver's identity
        // in the app before the client signs up.
        Services.session().setCurrentUser(null);
        FirebaseAuth.getInstance().signOut();
        return api;
    }

    /** A signed-in client at LAT, LNG starts the app and lands on the home map. */
    static MainActivity signedInClient() throws Exception {
        // The app's own API client gets the client's token before his user record is created.
        // callsAccepted later signs in again with the same address and password.
        Services.api().setAuthToken(signUp("ann@example.com"));
        User user = new User();
        user.email = "ann@example.com";
        user.firstname = "Ann";
        user.lastname = "Client";
        user.isClient = true;
        assertTrue(Services.api().userCreate(user).execute().isSuccessful());
        // Client auth mode is set before launch, so the app starts on the client side.
        Services.session().setUserType(Config.AuthMode.AuthModeClient);
        // A fix is simulated here and again once MainActivity exists. The home-map wait also
        // requires gpsService().myLocation to be set.
        gps(LAT, LNG);
        relaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash started is replayed to build ConnexionActivity; the same hand-off
        // links Connexion to Main below.
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idleUntil("the main screen", () -> {
            // peek, not get, leaves the intent queued for the get that builds MainActivity after
            // the wait.
            Intent started = shadowOf(connexion).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(connexion).getNextStartedActivity()).setup().get();
        gps(LAT, LNG);
        idleUntil("the home map", () -> top(main) instanceof MapFragment && Services.gpsService().myLocation != null);
        return main;
    }

    static void gps(double lat, double lng) {
        // The default accuracy is 5 m. impreciseFixIsToldOnThePickUp waits for an accuracy above
        // this value to know its worse fix has arrived.
        gps(lat, lng, 5);
    }

    static void gps(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's shadow delivers the location to the listeners registered on the
        // LocationManager.
        shadowOf(manager).simulateLocation(location);
    }

    static GoogleMap map(Fragment fragment) throws Exception {
        // Reads the GoogleMap from a private field by reflection: a LocateFragment names it mMap,
        // any other fragment map. getDeclaredField sees only fields declared on the class itself,
        // so a fragment without that field throws NoSuchFieldException.
        Field field = fragment.getClass().getDeclaredField(fragment instanceof LocateFragment ? "mMap" : "map");
        field.setAccessible(true);
        return (GoogleMap) field.get(fragment);
    }

    /** Taps the button of the dialog on top that reads text. */
    static void tapDialog(String text) throws Exception {
        // Waits until the latest dialog is showing and holds a button with the text. After the
        // click, the main looper is idled so the click's effects run before the caller goes on.
        idleUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Joins the text of every TextView in the latest dialog, one per line. A null from
     * getLatestDialog, when no dialog was shown, makes it throw.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder all = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Visits a view before its children, so the texts come out in layout order.
     */
    private static void texts(View view, StringBuilder all) {
        if (view instanceof TextView)
            all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), all);
    }

    /**
     * Depth-first search for the first Button whose text matches ignoring case; returns null when
     * none does.
     */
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

    /**
     * Looks a dictionary string up by key through Services, so assertions compare against the same
     * text the app shows.
     */
    static String dico(String key) {
        return Services.dico().getString(key);
    }

    /** In the place picker on top: types text and taps the first answer. */
    static void pickPlace(MainActivity main, String text) throws Exception {
        // The picker may not be on top, so it is searched among all the activity's fragments, and
        // the wait also needs its view created.
        idleUntil("the place picker", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlacePickerDestinationFragment && f.getView() != null));
        Fragment picker = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlacePickerDestinationFragment).findFirst().get();
        ((TextView) picker.getView().findViewById(R.id.where)).setText(text);
        // After the text is set, the wait needs both adapter items and at least one laid-out row
        // before the first row is clicked. The picker counts as closed once it is no longer added.
        RecyclerView list = picker.getView().findViewById(R.id.recycler);
        idleUntil("the answers for " + text, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idleUntil("the picker to close", () -> !picker.isAdded());
    }

    /** From the home map, "Where to?" up to the fares of a run to the Eiffel Tower. */
    static MapFragment toFares(MainActivity main) throws Exception {
        main.findViewById(R.id.where).performClick();
        return toFaresAfterDestinationPicker(main);
    }

    /** With the destination search open: the Eiffel Tower, then the pick-up where the client is. */
    static MapFragment toFaresAfterDestinationPicker(MainActivity main) throws Exception {
        // Picks a place in the search, confirms it on the destination LocateFragment, then
        // confirms the pick-up on a second LocateFragment. The fares are ready when
        // estimatedPricing is set and the order button is enabled.
        pickPlace(main, "eiffel");
        idleUntil("the destination screen", () -> top(main) instanceof LocateFragment && main.findViewById(R.id.check).isEnabled()
                && ((TextView) main.findViewById(R.id.actual_location)).getText().toString().contains("Eiffel"));
        // Kept so the next wait can tell the pick-up screen from the destination screen, since
        // both are LocateFragments.
        Fragment destination = top(main);
        main.findViewById(R.id.check).performClick();
        idleUntil("the pick-up screen", () -> top(main) instanceof LocateFragment && top(main) != destination && top(main).getView() != null
                && top(main).getView().findViewById(R.id.check).isEnabled()
                && ((TextView) top(main).getView().findViewById(R.id.actual_location)).getText().length() > 0);
        top(main).getView().findViewById(R.id.check).performClick();
        idleUntil("the fares", () -> top(main) instanceof MapFragment && top(main).getView() != null
                && REBUDatas.getInstance().runRequest.estimatedPricing != null && top(main).getView().findViewById(R.id.order).isEnabled());
        return (MapFragment) top(main);
    }

    /** From the fares, the order as the client places it (no WhatsApp here: "no" orders anyway). */
    static void order(MainActivity main) throws Exception {
        // The order button first raises the messaging-app install prompt; after the refusal the
        // order is placed and ClientWaitingFragment comes on top.
        main.findViewById(R.id.order).performClick();
        tapDialog(dico("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.no"));
        idleUntil("the waiting screen", () -> top(main) instanceof ClientWaitingFragment && top(main).getView() != null);
    }

    /** From the home map, the run to the Eiffel Tower ordered and accepted by the driver: its panel on the map. */
    static String acceptedRunOnScreen(MainActivity main, RebuApiService driver) throws Exception {
        toFares(main);
        order(main);
        // The id of the order just placed is read from the app's current run.
        String runId = REBUDatas.getInstance().runRequest.getId();
        // The driver accepts through his own client at his own spot, 0.005° north of the client.
        // The client's screen must then show his name in the driver panel.
        assertTrue(driver.runRequestDriverAccept(runId, at(LAT + 0.005, LNG)).execute().isSuccessful());
        idleUntil("the driver panel", () -> top(main) instanceof MapFragment && top(main).getView() != null
                && ((TextView) main.findViewById(R.id.driver_client_taxi_name)).getText().toString().contains("Dan"));
        return runId;
    }

    /** Taps the toolbar's navigation icon (close, back). */
    static void tapToolbarIcon(MainActivity main) {
        // The ImageButton that holds the navigation icon is found as the toolbar child whose
        // drawable is that icon object, compared by identity.
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon())
                toolbar.getChildAt(i).performClick();
    }

    /**
     * The client's identity token has expired and cannot be renewed (his identity session is
     * gone): the back end refuses his calls (403) until callsAccepted.
     */
    static void callsRefused() throws Exception {
        // Splits the identity token into its three JWT parts; the second part is base64url JSON
        // holding the claims.
        String[] parts = currentToken().split("\\.");
        org.json.JSONObject payload = new org.json.JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        // exp is in seconds since the epoch, so 1 puts the expiry long in the past.
        payload.put("exp", 1);
        // The payload is re-encoded without padding, as JWT parts are. The trailing dot keeps the
        // three-part shape with an empty signature.
        Services.api().setAuthToken(parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".");
        FirebaseAuth.getInstance().signOut();
    }

    /** The client signs in to the identity service again, and the app carries his new token. */
    static void callsAccepted() throws Exception {
        // Signs in with the same address and password signUp gave the client. The Task is not
        // kept, so success shows only as a current user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        idleUntil("the sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // A freshly forced token replaces the broken one on the app's API client.
        Services.api().setAuthToken(currentToken());
    }

    /** Whether the app follows the device's own position for the run in progress. */
    static boolean followsOwnPosition() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The app counts as following the device when a listener from the io.nlopez.smartlocation
        // package is registered on the LocationManager; with none left, it has stopped.
        return shadowOf(manager).getLocationUpdateListeners().stream().anyMatch(l -> l.getClass().getName().startsWith("io.nlopez.smartlocation"));
    }

    /**
     * A bare Location with coordinates only, no accuracy or time, passed to the driver's accept
     * call.
     */
    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    // ------------------------------------------------------------------ tests

    /** The home map shows the client's own position and the drivers around. */
    @Test
    public void homeMapShowsOwnPositionAndDriversAround() throws Exception {
        // driverNearby signs out at its end, so it runs before the client signs in rather than
        // after.
        driverNearby();
        MainActivity main = signedInClient();
        MapFragment home = (MapFragment) top(main);
        assertEquals(dico("dico.client.runRequest.form.fields.toAddress.label"), ((TextView) main.findViewById(R.id.search)).getText().toString());
        idleUntil("the drivers around", () -> main.findViewById(R.id.around_me_drivers).getVisibility() == View.VISIBLE);
        GoogleMap map = map(home);
        // At least two markers: the client's own position and the driver created above.
        idleUntil("the markers", () -> map.getMarkers().size() >= 2);
    }

    /** "Where to?", a destination found by search, the pick-up on the map, the fares, the order. */
    @Test
    public void immediateOrderFromWhereTo() throws Exception {
        MainActivity main = signedInClient();
        toFares(main);
        // Right after toFares, before any order, the app's current run already holds the
        // destination and a priced estimate.
        assertTrue(REBUDatas.getInstance().runRequest.to.displayName(false).contains("Eiffel"));
        assertNotNull(REBUDatas.getInstance().runRequest.estimatedPricing);
        main.findViewById(R.id.order).performClick();
        tapDialog(dico("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.no"));
        idleUntil("the waiting screen", () -> top(main) instanceof ClientWaitingFragment);
        // Just after the order, the current run's status wire name is notifying.
        assertEquals("notifying", REBUDatas.getInstance().runRequest.status.type);
    }

    /**
     * After the pick-up, the run's refresh refused for an expired token keeps the run on screen;
     * the client cancels, and the app stops following his position.
     */
    @Test
    public void pickedUpRunOutlivesARefusedRefreshAndIsCancelled() throws Exception {
        RebuApiService driver = driverNearby();
        MainActivity main = signedInClient();
        String runId = acceptedRunOnScreen(main, driver);
        GoogleMap map = map(top(main));
        // From here the app's token is rejected, while the driver's separate client still gets
        // through, so the app's refresh after the pickup fails.
        callsRefused();
        assertTrue(driver.runRequestDriverPickup(runId).execute().isSuccessful());
        // callsDone on the app's client makes the wait also cover the refused call, so the checks
        // run after it has failed.
        idleUntil("the route", () -> REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_PICKED_UP
                && !map.getPolylines().isEmpty() && callsDone(Services.api()));
        assertTrue(followsOwnPosition());
        // The token is restored before cancelling, because runRequestCancel goes through the app's
        // own client.
        callsAccepted();

        // The cancel goes straight to the API rather than through the UI; the app must notice it,
        // return to the home map and drop its location listener.
        assertTrue(Services.api().runRequestCancel(runId).execute().isSuccessful());
        idleUntil("the home map", () -> top(main) instanceof MapFragment && main.findViewById(R.id.where).getVisibility() == View.VISIBLE);
        assertFalse(followsOwnPosition());
    }

    /** The driver accepts and comes, picks up, drops off; the client rates and adds him to his favourites. */
    @Test
    public void clientFollowsTheRunAndRatesIt() throws Exception {
        RebuApiService driver = driverNearby();
        // Read right after driverNearby, before anything else can overwrite lastDriverId.
        String driverId = lastDriverId;
        MainActivity main = signedInClient();
        String runId = acceptedRunOnScreen(main, driver);
        GoogleMap map = map(top(main));
        // The driver's device sends where he is as he comes.
        java.util.Map<String, String> position = new java.util.HashMap<>();
        position.put("latitude", String.valueOf(LAT + 0.003));
        position.put("longitude", String.valueOf(LNG));
        position.put("bearing", "180.0");
        // Writes the driver's position to the Realtime Database under tracking/<id>/position, as
        // his device would. The map must then show a marker within 1e-6 of LAT + 0.003.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("tracking/" + driverId + "/position").setValue(position);
        idleUntil("the driver on the map", () -> map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - (LAT + 0.003)) < 1e-6));

        assertTrue(driver.runRequestDriverPickup(runId).execute().isSuccessful());
        idleUntil("the route", () -> REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_PICKED_UP && !map.getPolylines().isEmpty());
        // The route's polyline uses the app's black colour resource.
        assertEquals(androidx.core.content.ContextCompat.getColor(main, R.color.black), map.getPolylines().get(0).getColor());

        // The run read again after the drop-off is refused: the screen stays.
        callsRefused();
        assertTrue(driver.runRequestDriverDropoff(runId).execute().isSuccessful());
        // Besides the dropped-off status, the wait needs the app's calls finished, so the refused
        // read has happened.
        idleUntil("the drop-off", () -> REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_DROPPED_OFF
                && callsDone(Services.api()));
        callsAccepted();
        // The client's screen reads the dropped-off run again before the driver is done with the payment.
        long until = System.currentTimeMillis() + 1500;
        // Idles for 1.5 s of wall time, which gives the app's refresh time to read the run while
        // it is dropped off and not yet paid.
        idleUntil("a moment", () -> System.currentTimeMillis() > until);
        // The payment is validated with a default Payment; after that the client's app moves to
        // NotationFragment.
        assertTrue(driver.runRequestDriverValidatePayment(runId, new RunRequest.Payment()).execute().isSuccessful());
        idleUntil("the rating screen", () -> top(main) instanceof NotationFragment && top(main).getView() != null);

        CustomRatingBarMenu stars = main.findViewById(R.id.rating);
        // The score listener is called by hand with the same value, as a tap on the stars would
        // call it.
        stars.setScore(5);
        stars.getOnScoreChanged().scoreChanged(5);
        main.findViewById(R.id.addFavoriteButton).performClick();
        main.findViewById(R.id.submit_feedback_no).performClick();
        idleUntil("the home map", () -> top(main) instanceof MapFragment && main.findViewById(R.id.where).getVisibility() == View.VISIBLE);
        RunRequest rated = Services.api().runRequestGetOne(runId).execute().body().get();
        // The rating the back end stored is read back and must equal 5 within 0.01.
        assertEquals(5, rated.clientRate.getValue(), 0.01);
        User me = Services.api().parseUser(Services.api().userGetOne(Services.session().getCurrentUser().getId()).execute().body());
        // The favourite added on the rating screen is the driver created earlier, found at index 0
        // by first name.
        assertEquals("Dan", me.getClientFavoriteDrivers().get(0).firstname);

        // The store rating prompt follows a rated run.
        idleUntil("the store rating prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains(dico("dico.common.popupAppRatingPlayStore.description")));
    }

    /** No driver answers in time; the client gives up from the no-driver panel. */
    @Test
    public void noDriverAnswersAndClientCancels() throws Exception {
        MainActivity main = signedInClient();
        toFares(main);
        order(main);
        View noDriver = main.findViewById(R.id.no_drivers_view);
        assertEquals(View.GONE, noDriver.getVisibility());
        // Idles the main looper for the configured notifying timeout plus one second, so the
        // no-driver timer has fired. For example, a 60000 ms timeout idles 61000 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Services.config().getClientRunRequestsNotifyingTimeout() + 1000));
        assertEquals(View.VISIBLE, noDriver.getVisibility());
        main.findViewById(R.id.no_driver_responding_button_cancel).performClick();
        tapDialog(dico("dico.client.runRequest.requestSummary.popinCancel.actions.yes"));
        idleUntil("the cancel feedback", () -> top(main) instanceof FeedbackFragment);
        // The back end's stored status after this cancel is clientCancelledBeforeScheduled.
        assertEquals("clientCancelledBeforeScheduled", Services.api().runRequestGetOne(REBUDatas.getInstance().runRequest.getId()).execute().body().get().status.type);
    }

    /** An order for later, from the date button. */
    @Test
    public void orderForLater() throws Exception {
        MainActivity main = signedInClient();
        // The date button opens a picker, and OK keeps its proposed time. The destination search
        // is then already open, so the flow resumes at the picker instead of tapping where.
        main.findViewById(R.id.date_hour).performClick();
        tapDialog(main.getString(android.R.string.ok));
        toFaresAfterDestinationPicker(main);
        order(main);
        RunRequest run = Services.api().runRequestGetOne(REBUDatas.getInstance().runRequest.getId()).execute().body().get();
        assertTrue(run.delayed);
        // The pickup must lie more than 50 × 60 × 1000 = 3,000,000 ms after now.
        assertTrue(run.desiredPickupDate.getTime() > System.currentTimeMillis() + 50 * 60 * 1000);
    }

    /** Criteria chosen at the fares are saved and go with the order. */
    @Test
    public void criteriaGoWithTheOrder() throws Exception {
        MainActivity main = signedInClient();
        toFares(main);
        main.findViewById(R.id.toolbar_criteria).performClick();
        idleUntil("the criteria", () -> top(main) instanceof CriteriaFragment && top(main).getView() != null);
        ViewGroup rows = main.findViewById(R.id.criteria_container);
        // Ticks the first checkbox-like button found in the criteria rows.
        firstCheckBox(rows).performClick();
        main.findViewById(R.id.criteria_validate_action).performClick();
        idleUntil("the fares again", () -> top(main) instanceof MapFragment);
        // The toolbar's counter shows one chosen criterion.
        assertEquals("1", ((TextView) main.findViewById(R.id.toolbar_criteria_text)).getText().toString());
        order(main);
        RunRequest run = Services.api().runRequestGetOne(REBUDatas.getInstance().runRequest.getId()).execute().body().get();
        // The first configured criterion is the one sent, at index 0 of desiredCriterias, so the
        // rows follow config order.
        assertEquals(Services.config().getClientDesiredCriterias()[0], run.desiredCriterias.get(0));
    }

    /** An unset home address is chosen on the map and saved; then it starts an order to home. */
    @Test
    public void favouriteHomeAddress() throws Exception {
        MainActivity main = signedInClient();
        // With no home set, the home shortcut opens a LocateFragment to choose it. Confirming
        // stores it on the session user, and then the back end's record is checked too.
        main.findViewById(R.id.menu_fav_home).performClick();
        idleUntil("the address screen", () -> top(main) instanceof LocateFragment && top(main).getView() != null
                && top(main).getView().findViewById(R.id.check).isEnabled()
                && ((TextView) top(main).getView().findViewById(R.id.actual_location)).getText().length() > 0);
        top(main).getView().findViewById(R.id.check).performClick();
        idleUntil("the home address saved", () -> Services.session().getCurrentUser().getHomeAddress() != null);
        User saved = Services.api().parseUser(Services.api().userGetOne(Services.session().getCurrentUser().getId()).execute().body());
        assertNotNull(saved.getHomeAddress());
        idleUntil("the home map", () -> top(main) instanceof MapFragment);
        // A second tap, with home now set, goes straight to the pick-up screen, and the run's
        // destination is named home.
        main.findViewById(R.id.menu_fav_home).performClick();
        idleUntil("the pick-up screen", () -> top(main) instanceof LocateFragment);
        assertEquals("home", REBUDatas.getInstance().runRequest.to.name);
    }

    /** The help button of a waiting run opens the client's help article with a ticket for the run. */
    @Test
    public void helpButtonOfARun() throws Exception {
        MainActivity main = signedInClient();
        toFares(main);
        order(main);
        // The info button starts the support library's article activity, whose text extra must
        // hold that article number and the run id.
        main.findViewById(R.id.toolbar_info).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(zendesk.support.guide.ViewArticleActivity.class.getName(), help.getComponent().getClassName());
        String text = help.getStringExtra("zendesk.text");
        // The text doubles as the assertion message, so a failure shows what it held.
        assertTrue(text, text.contains("360028059972") && text.contains(REBUDatas.getInstance().runRequest.getId()));
    }

    /** Validating the destination before any place is known shows the code's own message. */
    @Test
    public void noDestinationShowsItsMessage() throws Exception {
        MainActivity main = signedInClient();
        main.findViewById(R.id.where).performClick();
        // The LocateFragment is searched among all fragments because it may not be on top yet. Its
        // check is then pressed before any place is known.
        idleUntil("the destination screen", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LocateFragment && f.getView() != null));
        Fragment destination = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LocateFragment).findFirst().get();
        destination.getView().findViewById(R.id.check).performClick();
        assertTrue(dialogText().contains(dico("dico.client.runRequest.form.fields.toAddress.errors.geolocationFailed")));
    }

    /** The client's favourite drivers, reordered and one removed, as the back end keeps them. */
    @Test
    public void favouriteDriversReorderedAndRemoved() throws Exception {
        driverNearby("Dan");
        String dan = lastDriverId;
        driverNearby("Eve");
        String eve = lastDriverId;
        MainActivity main = signedInClient();
        User me = Services.session().getCurrentUser();
        // Both favourites are set through the API as a new HasMany of two User identifiers, in the
        // order the drivers were created.
        me.clientFavoriteDriversRelationShips = new moe.banana.jsonapi2.HasMany<>();
        me.clientFavoriteDriversRelationShips.add(new moe.banana.jsonapi2.ResourceIdentifier("User", dan));
        me.clientFavoriteDriversRelationShips.add(new moe.banana.jsonapi2.ResourceIdentifier("User", eve));
        assertTrue(Services.api().userUpdate(me.getId(), me).execute().isSuccessful());

        // Opens the favourites screen directly instead of through the menu.
        main.navigateReplaceToFragment(new FavoriteDriversFragment());
        RecyclerView list = main.findViewById(R.id.favorite_drivers_list);
        idleUntil("the two drivers", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        FavoriteDriversFragment screen = (FavoriteDriversFragment) top(main);
        // Edit is toggled on, the item at 0 is moved to 1, and edit is toggled off. The back end
        // then lists the second-created driver first.
        main.findViewById(R.id.toolbar_edit).performClick();
        screen.onItemMove(0, 1);
        main.findViewById(R.id.toolbar_edit).performClick();
        idleUntil("the new order saved", () -> favourites().equals(java.util.Arrays.asList(eve, dan)));
        // Dismissing position 0 removes the driver now first, leaving only the other one.
        screen.onItemDismiss(0);
        idleUntil("the removal saved", () -> favourites().equals(java.util.Arrays.asList(dan)));
    }

    /**
     * Reads the current user's favourite driver ids from the back end, in order. IOException is
     * wrapped because the callers use this inside wait lambdas.
     */
    private static java.util.List<String> favourites() {
        try {
            User me = Services.api().parseUser(Services.api().userGetOne(Services.session().getCurrentUser().getId()).execute().body());
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (User driver : me.getClientFavoriteDrivers())
                ids.add(driver.getId());
            return ids;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A fixed-price trip chosen in the search is ordered at its package price. */
    @Test
    public void packageFareFromTheSearch() throws Exception {
        MainActivity main = signedInClient();
        main.findViewById(R.id.where).performClick();
        idleUntil("the fares of the search", () -> main.findViewById(R.id.search_fares_layout) != null
                && main.findViewById(R.id.search_fares_layout).getVisibility() == View.VISIBLE);
        // Switches the search's fares to the airport list, then waits for the row labelled with
        // the airport package name.
        main.findViewById(R.id.toggle_fares_airports).performClick();
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlacePickerDestinationFragment)
                .findFirst().get().getView().findViewById(R.id.recycler);
        String cdg = dico("dico.packages.airportCdg");
        idleUntil("the airport fares", () -> withText(list, cdg) != null);
        // withText returns the RecyclerView row, so the click reaches the row's listener rather
        // than its inner label.
        withText(list, cdg).performClick();
        idleUntil("the destination screen", () -> top(main) instanceof LocateFragment && main.findViewById(R.id.check).isEnabled()
                && ((TextView) main.findViewById(R.id.actual_location)).getText().length() > 0);
        Fragment destination = top(main);
        main.findViewById(R.id.check).performClick();
        idleUntil("the pick-up screen", () -> top(main) instanceof LocateFragment && top(main) != destination && top(main).getView() != null
                && top(main).getView().findViewById(R.id.check).isEnabled());
        top(main).getView().findViewById(R.id.check).performClick();
        idleUntil("the fares", () -> top(main) instanceof MapFragment && REBUDatas.getInstance().runRequest.estimatedPricing != null);
        // The first estimate carries a packaging, meaning the fixed package price applies.
        assertNotNull(REBUDatas.getInstance().runRequest.estimatedPricing[0].packaging);
    }

    /** EventBus: when the client's positions cannot reach the back end, the home map says the network is lost. */
    @Test
    public void lostBackEndShowsNetworkLost() throws Exception {
        MainActivity main = signedInClient();
        // With the server stopped, the app's position calls fail. The whole content view is
        // searched for the network-lost text.
        com.garmevex.roby.stubserver.StubServer.stop();
        View content = main.findViewById(android.R.id.content);
        idleUntil("the network lost bar", () -> withText(content, dico("dico.common.errors.networkLost.text")) != null);
    }

    /** A fix less precise than the config asks is told on the pick-up screen. */
    @Test
    public void impreciseFixIsToldOnThePickUp() throws Exception {
        MainActivity main = signedInClient();
        // The fix's accuracy is four times the configured precision; for example, 5 gives 20 m.
        // The wait checks for any value above the 5 m that gps sets by default.
        gps(LAT, LNG, (float) Services.config().getClientPositionAdjustmentPrecision() * 4);
        idleUntil("the imprecise fix", () -> Services.gpsService().myLocation.getAccuracy() > 5);
        main.findViewById(R.id.where).performClick();
        pickPlace(main, "eiffel");
        idleUntil("the destination screen", () -> top(main) instanceof LocateFragment && main.findViewById(R.id.check).isEnabled());
        // Confirming the destination with this fix raises the invalidAccuracy dialog on the
        // pick-up side.
        main.findViewById(R.id.check).performClick();
        idleUntil("the accuracy message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains(dico("dico.client.runRequest.form.fields.fromAddress.errors.invalidAccuracy")));
    }

    /** Sent to the store for WhatsApp, the client comes back to an order button he can press. */
    @Test
    public void orderButtonUsableAfterTheStore() throws Exception {
        MainActivity main = signedInClient();
        toFares(main);
        main.findViewById(R.id.order).performClick();
        tapDialog(dico("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.yes"));
        // Answering yes starts an activity whose data URI names the app's package, and afterwards
        // the order button must still be enabled.
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("com.whatsapp"));
        assertTrue(main.findViewById(R.id.order).isEnabled());
    }

    /** Every run status the back end writes is read back as itself. */
    @Test
    public void runStatusesReadFromTheirWireNames() {
        // Each status's type string maps back to that same constant, which also proves no two
        // statuses share a type string.
        for (RunRequest.Status status : RunRequest.Status.values())
            assertEquals(status, RunRequest.Status.getStatus(status.type));
    }

    /** The view under root (itself or the row holding it) whose text is text. */
    private static View withText(View root, String text) {
        // Depth-first search. When the match sits inside a RecyclerView, the direct child row is
        // returned instead of the label, so a click reaches the row's listener.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : found;
            }
        return null;
    }

    /**
     * Depth-first search for the first CompoundButton, such as a CheckBox or a Switch; returns
     * null when there is none.
     */
    private static View firstCheckBox(View view) {
        if (view instanceof android.widget.CompoundButton)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
