package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.connexion.IntroFragmentV2;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPersonalInfosFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterSummaryFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;

/** Steps the connexion tests share: the device's position, screens, dialogs, the back end's codes. */
public final class ConnexionSteps {

    private ConnexionSteps() {
    }

    /** The device knows where it is (GPS on, a fix in Paris). */
    public static void gps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The app as started from its icon without a user: the tutorial, skipped, then the entry screen. */
    static ConnexionActivity entryScreen() throws InterruptedException {
        gps();
        return entryScreen(Robolectric.buildActivity(ConnexionActivity.class).setup().get());
    }

    /** From the start of this sign-in activity to the entry screen (the tutorial skipped when it shows). */
    public static ConnexionActivity entryScreen(ConnexionActivity connexion) throws InterruptedException {
        idleUntil("the tutorial or the entry screen", () -> top(connexion) instanceof IntroFragmentV2 || top(connexion) instanceof UserChoiceFragment);
        if (top(connexion) instanceof IntroFragmentV2) {
            idleUntil("the tutorial's buttons", () -> top(connexion).isResumed());
            click(connexion, R.id.intro_pass_button);
        }
        idleUntil("the entry screen", () -> top(connexion) instanceof UserChoiceFragment && top(connexion).getView() != null);
        return connexion;
    }

    /** As AppTestSupport.idleUntil, for waits longer than its own limit. */
    static void waitLong(String what, long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                org.junit.Assert.fail("Timed out waiting for " + what);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** A client account made at the back end beforehand (not signed in on this device). */
    static void clientAccount(String email, String password, String firstname) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idleUntil("the account", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        backEndUser(firstname);
    }

    /** The back-end user of the Firebase account signed in now, then signed out. */
    static void backEndUser(String firstname) throws Exception {
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        Services.api().setAuthToken(token.getResult().getToken());
        User user = new User();
        user.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        user.firstname = firstname;
        user.isClient = true;
        org.junit.Assert.assertTrue(Services.api().userCreate(user).execute().isSuccessful());
        Services.api().setAuthToken(null);
        FirebaseAuth.getInstance().signOut();
    }

    /** The sign-in screen of the entry screen's "sign in". */
    static ConnexionActivity signInScreen(ConnexionActivity connexion) throws InterruptedException {
        click(connexion, R.id.userchoice_signin);
        waitFor(connexion, ClientEmailValidationFragment.class);
        return connexion;
    }

    /**
     * From the entry screen, a first Google sign-in, which makes the account: the name (Gus
     * Green), the welcome, Validate, up to the main screen's start.
     */
    public static void newGoogleClient(ConnexionActivity connexion) throws InterruptedException {
        click(signInScreen(connexion), R.id.email_validation_google_plus);
        shadowOf(connexion).receiveResult(shadowOf(connexion).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(connexion, ClientPersonalInfosFragment.class);
        type(connexion, R.id.user_firstname, "Gus");
        type(connexion, R.id.user_lastname, "Green");
        click(connexion, R.id.user_infos_submit);
        waitFor(connexion, RegisterSummaryFragment.class);
        click(connexion, R.id.submit);
        idleUntil("the main screen", () -> started(connexion, MainActivity.class));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for a screen of this class on top, with its view made. */
    static <T> T waitFor(Activity activity, Class<T> screen) throws InterruptedException {
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top((ConnexionActivity) activity)) && top((ConnexionActivity) activity).getView() != null
                && top((ConnexionActivity) activity).isResumed());
        return screen.cast(top((ConnexionActivity) activity));
    }

    /** The dialog on screen, waited for. */
    static AlertDialog dialog() throws InterruptedException {
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the dialog shows this text anywhere (title or message). */
    static boolean shows(AlertDialog dialog, String text) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
                return true;
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        return false;
    }

    /** Presses a button of the dialog on screen; it is gone afterwards. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
        if (dialog.isShowing())
            dialog.dismiss();
        ShadowDialog.reset();
    }

    /** The screen the activity started last, if it is of that class. */
    static boolean started(Activity activity, Class<?> next) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName());
    }

    /** The code the back end sent to this phone, as its debug page lists it. */
    static String phoneCode(String phone) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://localhost:8080/debug/phoneCodes").openStream(), "UTF-8")) {
            JsonObject codes = JsonParser.parseReader(in).getAsJsonObject();
            return codes.has(phone) ? codes.getAsJsonObject(phone).get("code").getAsString() : null;
        }
    }
}
