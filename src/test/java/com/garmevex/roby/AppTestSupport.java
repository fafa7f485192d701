package com.garmevex.roby;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.RebuApiService;
import com.garmevex.roby.service.dico.DicoService;
import com.garmevex.roby.service.installationManager.InstallationManagerService;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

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

    /** An empty back end and the app's services as a new process has them; location granted. */
    public static void freshApp() throws Exception {
        StubServer.start(8080);
        StubServer.reset();
        relaunch();
    }

    /** The app's services as a new process has them (what was saved on the device stays). */
    public static void relaunch() throws Exception {
        Method getInstance = Services.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Services services = (Services) getInstance.invoke(null);
        services.api = new RebuApiService();
        services.dico = new DicoService();
        services.installationManager = new InstallationManagerService();
        services.session = new SessionService(services.api.getMoshi());
        setField(services, "config", new com.garmevex.roby.service.api.model.Config());
        REBUDatas.getInstance().runRequest = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getField(name);
        field.set(target, value);
    }

    /** Lets the main thread run, clock moving, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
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
     * The Google Maps web API calls reach the stand-in back end, which serves the same paths over
     * plain http: the app's Retrofit service is rebuilt on the back end's address, and https URLs
     * to maps.googleapis.com (Directions) open the same path there; other https URLs are left as
     * they are.
     */
    public static void googleWebApisOnStandIn() throws Exception {
        Field service = com.garmevex.roby.tools.google.RetroFitGoogle.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, new retrofit2.Retrofit.Builder().baseUrl("http://localhost:8080/maps/api/")
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new com.google.gson.GsonBuilder().setLenient().create()))
                .build().create(com.garmevex.roby.tools.google.RetroFitGoogle.Service.class));
        if (System.getProperty("test.googleWebApisOnStandIn") != null)
            return;
        final java.net.URL https = new java.net.URL("https://localhost/");
        java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
            @Override
            protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                if ("maps.googleapis.com".equals(url.getHost()))
                    return new java.net.URL("http://localhost:8080" + url.getFile()).openConnection();
                return new java.net.URL(https, url.toExternalForm()).openConnection();
            }
        });
        System.setProperty("test.googleWebApisOnStandIn", "true");
    }
}
