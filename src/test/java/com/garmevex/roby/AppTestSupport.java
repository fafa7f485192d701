package com.garmevex.roby;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.dico.DicoService;
import com.garmevex.roby.service.installationManager.InstallationManagerService;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import moe.banana.jsonapi2.Document;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: a fresh back end and fresh app services for each test (the services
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

    /** No call of the app's API is under way and the main thread has nothing left to do now. */
    public static boolean callsDone(RebuApiService api) {
        try {
            Field field = RebuApiService.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(api);
            return (client == null || client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle();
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
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        Services.api().setAuthToken(token.getResult().getToken());
        User user = new User();
        user.email = email;
        user.firstname = "Ann";
        user.lastname = "Lee";
        user.isClient = !driver;
        user.isDriver = driver;
        retrofit2.Response<Document<User>> created = Services.api().userCreate(user).execute();
        assertTrue(created.isSuccessful());
        User signedIn = Services.api().parseUser(created.body());
        Services.session().setUserType(driver ? Config.AuthMode.AuthModeDriver : Config.AuthMode.AuthModeClient);
        Services.session().setCurrentUser(signedIn);
        Services.session().isLoaded = true;
        return signedIn;
    }

    /**
     * A client signed up on the back end who starts the app as a device does (splash, sign-in
     * screens, login): the intent that opens the main screen.
     */
    public static android.content.Intent signInClient(String email) throws Exception {
        signedInUser(email, false);
        relaunch();
        com.garmevex.roby.activity.SplashActivity splash = org.robolectric.Robolectric.buildActivity(com.garmevex.roby.activity.SplashActivity.class).setup().get();
        com.garmevex.roby.activity.ConnexionActivity connexion = org.robolectric.Robolectric.buildActivity(com.garmevex.roby.activity.ConnexionActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idleUntil("the main screen", () -> {
            android.content.Intent next = shadowOf(connexion).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(com.garmevex.roby.activity.MainActivity.class.getName());
        });
        return shadowOf(connexion).getNextStartedActivity();
    }
}
