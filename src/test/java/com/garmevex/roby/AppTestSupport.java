package com.garmevex.roby;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.garmevex.roby.service.dico.DicoService;
import com.garmevex.roby.service.installationManager.InstallationManagerService;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.stubserver.StubServer;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import moe.banana.jsonapi2.Document;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh back end and fresh app services for each test (the services
 * are process-wide singletons, and a test is a new process), and waiting as a device does.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * An empty back end (also answering TLS for the outside hosts the app names) and the app's
     * services as a new process has them; location granted, touch mode.
     */
    public static void freshApp() throws Exception {
        StubServer.start(8080);
        StubServer.startTls(443, new File("target/tls"));
        StubServer.reset();
        relaunch();
    }

    /** The app's services as a new process has them (what was saved on the device stays). */
    public static void relaunch() throws Exception {
        Method getInstance = Services.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Services services = (Services) getInstance.invoke(null);
        finishCalls(services.api);
        services.api = new RebuApiService();
        services.dico = new DicoService();
        services.installationManager = new InstallationManagerService();
        services.session = new SessionService(services.api.getMoshi());
        setField(services, "config", new com.garmevex.roby.service.api.model.Config());
        REBUDatas.getInstance().runRequest = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A phone used with the finger is in touch mode: a field that gives up its focus leaves
        // the window without one instead of passing it on.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Lets the calls still under way, and what they start, end where they began, before the app is replaced. */
    private static void finishCalls(RebuApiService api) throws Exception {
        idleUntil("the calls under way", () -> callsDone(api));
    }

    /**
     * No call of the app's API is under way and the main thread has nothing left to do now. The
     * calls go through the client that the API was built with, which a later token does not replace.
     */
    public static boolean callsDone(RebuApiService api) {
        try {
            Field field = RebuApiService.class.getDeclaredField("retrofitApi");
            field.setAccessible(true);
            Object retrofitApi = field.get(api);
            if (retrofitApi != null) {
                Object handler = java.lang.reflect.Proxy.getInvocationHandler(retrofitApi);
                Field retrofit = java.util.Arrays.stream(handler.getClass().getDeclaredFields())
                        .filter(captured -> captured.getType() == retrofit2.Retrofit.class).findFirst().get();
                retrofit.setAccessible(true);
                okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
                if (calls.runningCallsCount() + calls.queuedCallsCount() > 0)
                    return false;
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getField(name);
        field.set(target, value);
    }

    /** Lets the main thread run, clock moving, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The screen on top of an activity's content. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * A Firebase account and its back-end user, signed in as the app's start and sign-in leave
     * them: the installation's config and texts loaded, the token given to the API and the user in
     * the session.
     */
    public static User signedInUser(String email, boolean driver) throws Exception {
        Services.installationManager().setInstallationId("device-" + email);
        Services.session().updateInstallation(Services.api().updateConfig(Services.installationManager().getInstallationId()).execute().body());
        User signedIn = signUp(Services.api(), email, driver, true);
        Services.session().setUserType(driver ? Config.AuthMode.AuthModeDriver : Config.AuthMode.AuthModeClient);
        Services.session().setCurrentUser(signedIn);
        Services.session().isLoaded = true;
        return signedIn;
    }

    /**
     * A client signed up on the back end who starts the app as a device does (splash, sign-in
     * screens, login): the intent that opens the main screen.
     */
    public static Intent signInClient(String email) throws Exception {
        signedInUser(email, false);
        return startToMain();
    }

    /** The app started again (splash, sign-in check) for the signed-in user: the intent that opens the main screen. */
    private static Intent startToMain() throws Exception {
        relaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idleUntil("the main screen", () -> {
            Intent next = shadowOf(connexion).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        return shadowOf(connexion).getNextStartedActivity();
    }

    /** A signed-up user with his own connection to the back end. */
    public static final class Account {
        public final String email;
        public final RebuApiService api = new RebuApiService();
        public User user;

        Account(String email) {
            this.email = email;
        }
    }

    /** The activity controller of the last launch, to re-create the main screen as the system does. */
    public static ActivityController<MainActivity> controller;

    public static Account signUp(String email, boolean driver) throws Exception {
        return signUp(email, driver, true);
    }

    /**
     * A client, or a driver with a complete profile (which the back end validates at once) or
     * without his driving licence number (a new driver, who may still edit his documents).
     */
    public static Account signUp(String email, boolean driver, boolean complete) throws Exception {
        Account account = new Account(email);
        account.user = signUp(account.api, email, driver, complete);
        return account;
    }

    /** A Firebase account and its back-end user, made through the given connection, which keeps the account's token. */
    private static User signUp(RebuApiService api, String email, boolean driver, boolean complete) throws Exception {
        Task<AuthResult> signUp = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", signUp::isComplete);
        assertTrue(String.valueOf(signUp.getException()), signUp.isSuccessful());
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        api.setAuthToken(token.getResult().getToken());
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
        retrofit2.Response<Document<User>> created = api.userCreate(user).execute();
        assertTrue(created.isSuccessful());
        return api.parseUser(created.body());
    }

    /** The app started again as the given user: splash, sign-in check, main screen. */
    public static MainActivity launchAs(Account account) throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.email, "secret1");
        idleUntil("the sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null
                && account.email.equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
        Services.session().setUserType(account.user.isDriver ? Config.AuthMode.AuthModeDriver : Config.AuthMode.AuthModeClient);
        controller = Robolectric.buildActivity(MainActivity.class, startToMain()).setup();
        idleUntil("the start's calls", () -> callsDone(Services.api()));
        return controller.get();
    }

    /** An available driver standing in the city centre. */
    public static void available(Account driver) throws Exception {
        assertTrue(driver.api.updateDriverAvailability(driver.user.getId(), true).execute().isSuccessful());
        User current = Services.session().getCurrentUser();
        Services.session().setCurrentUser(driver.user);
        GeoPoint p = new GeoPoint();
        p.latitude = 48.8570;
        p.longitude = 2.3525;
        assertTrue(driver.api.userUpdatePosition(driver.user.getId(), p).execute().isSuccessful());
        Services.session().setCurrentUser(current);
    }

    /** A ride from the centre (Hotel de Ville) to Gare de Lyon, a fixed-price trip. */
    public static RunRequest ride() {
        RunRequest run = new RunRequest();
        run.type = RunRequest.RunType.RUN_TYPE_RIDE;
        run.from = place("Hotel de Ville", 48.8566, 2.3522);
        run.to = place("Gare de Lyon", 48.8443, 2.3744);
        return run;
    }

    /** A ride that the driver, available, took. */
    public static String acceptedRun(Account client, Account driver) throws Exception {
        available(driver);
        retrofit2.Response<Document<RunRequest>> created = client.api.runRequestCreate(ride()).execute();
        assertTrue(String.valueOf(created.code()), created.isSuccessful());
        String id = created.body().get().getId();
        Location at = new Location("gps");
        at.setLatitude(48.8570);
        at.setLongitude(2.3525);
        assertTrue(driver.api.runRequestDriverAccept(id, at).execute().isSuccessful());
        return id;
    }

    /** A ride that the driver, available, took and ended. */
    public static String droppedOffRun(Account client, Account driver) throws Exception {
        String id = acceptedRun(client, driver);
        assertTrue(driver.api.runRequestDriverPickup(id).execute().isSuccessful());
        assertTrue(driver.api.runRequestDriverDropoff(id).execute().isSuccessful());
        return id;
    }

    /** The run as the back end keeps it, read by one of its users. */
    public static RunRequest run(Account account, String runId) throws Exception {
        User current = Services.session().getCurrentUser();
        Services.session().setCurrentUser(account.user);
        RunRequest run = account.api.runRequestGetOne(runId).execute().body().get();
        Services.session().setCurrentUser(current);
        return run;
    }

    private static Place place(String name, double lat, double lng) {
        GeoPoint position = new GeoPoint();
        position.latitude = lat;
        position.longitude = lng;
        Place place = new Place(name + ", Paris", position);
        place.name = name;
        return place;
    }
}
