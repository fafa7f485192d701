/*
 * Robolectric tests of signing in from ConnexionActivity: email and password, a first Google
 * sign-in, Facebook, the forgotten-password reset, and logout followed by a new sign-in. Accounts
 * are prepared first, through ConnexionSteps helpers or FirebaseAuth directly, and the sign-in
 * screen is reached with signInScreen(entryScreen()). Success is judged by MainActivity being
 * started and by the user in Services.session(). Unlike OnboardingTest, setUp does not call gps().
 */
package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.connexion.ConnexionSteps.backEndUser;
import static com.garmevex.roby.connexion.ConnexionSteps.click;
import static com.garmevex.roby.connexion.ConnexionSteps.clientAccount;
import static com.garmevex.roby.connexion.ConnexionSteps.dialog;
import static com.garmevex.roby.connexion.ConnexionSteps.entryScreen;
import static com.garmevex.roby.connexion.ConnexionSteps.newGoogleClient;
import static com.garmevex.roby.connexion.ConnexionSteps.press;
import static com.garmevex.roby.connexion.ConnexionSteps.shows;
import static com.garmevex.roby.connexion.ConnexionSteps.signInScreen;
import static com.garmevex.roby.connexion.ConnexionSteps.started;
import static com.garmevex.roby.connexion.ConnexionSteps.type;
import static com.garmevex.roby.connexion.ConnexionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPasswordForgottenFragment;
import com.garmevex.roby.fragments.main.user.ProfileFragment;
import com.garmevex.roby.service.Services;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Each test starts from freshApp().
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /** Signs in with email and password; answers the main screen's start. */
    private static Intent signIn(ConnexionActivity connexion, String email, String password) throws InterruptedException {
        // Both fields are filled before the submit click; idleUntil polls until a start of
        // MainActivity has been recorded.
        type(connexion, R.id.user_email, email);
        type(connexion, R.id.user_password, password);
        click(connexion, R.id.email_validation_submit);
        idleUntil("the main screen", () -> started(connexion, MainActivity.class));
        // Consumes that recorded intent; callers that need MainActivity must build it from this
        // return value.
        return shadowOf(connexion).getNextStartedActivity();
    }

    @Test
    public void clientSignsInWithEmailAndPassword() throws Exception {
        // The account's email and password must match the ones typed on the next line; "Ann" is
        // the first name the session is expected to hold.
        clientAccount("ann@example.com", "secret1", "Ann");
        signIn(signInScreen(entryScreen()), "ann@example.com", "secret1");
        assertEquals("Ann", Services.session().getCurrentUser().firstname);
        // The user alone is not enough: the session must also report itself loaded.
        assertTrue(Services.session().isLoaded);
    }

    /** A first Google sign-in makes the account: the name, the welcome, then the main screen. */
    @Test
    public void newClientSignsInWithGoogle() throws Exception {
        newGoogleClient(entryScreen());
        assertEquals("Gus", Services.session().getCurrentUser().firstname);
        assertTrue(Services.session().getCurrentUser().hasSocialRegistration);
    }

    /** Someone with an account made through Facebook signs in with Facebook again. */
    @Test
    public void clientSignsInWithFacebook() throws Exception {
        // A Firebase user made with a Facebook credential must exist before any screen is built;
        // idleUntil waits for it, then backEndUser gives that account the name "Fay" checked at
        // the end.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("facebook-device-user"));
        idleUntil("the account", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        backEndUser("Fay");

        ConnexionActivity connexion = signInScreen(entryScreen());
        click(connexion, R.id.email_validation_facebook);
        idleUntil("the main screen", () -> started(connexion, MainActivity.class));
        assertEquals("Fay", Services.session().getCurrentUser().firstname);
    }

    /** The reset screen takes the place of the sign-in screen; once the mail is sent, back to sign-in. */
    @Test
    public void forgottenPasswordSendsTheResetMail() throws Exception {
        clientAccount("ann@example.com", "secret1", "Ann");
        ConnexionActivity connexion = signInScreen(entryScreen());
        click(connexion, R.id.button_forgotten_password);
        waitFor(connexion, ClientPasswordForgottenFragment.class);
        // Null means the sign-in form's submit button is no longer in the hierarchy, so the reset
        // screen replaced it rather than being layered on top.
        assertNull(connexion.findViewById(R.id.email_validation_submit));

        type(connexion, R.id.email_text, "ann@example.com");
        click(connexion, R.id.submit);
        // Only after the confirmation dialog's positive button is pressed does the flow return to
        // ClientEmailValidationFragment.
        assertTrue(shows(dialog(), Services.dico().getString("dico.authentication.login.forgottenPassword.confirmationMessage")));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(connexion, ClientEmailValidationFragment.class);
    }

    /** Logout from the profile leads back to the sign-in screens, where the same client signs in again. */
    @Test
    public void clientLogsOutAndSignsInAgain() throws Exception {
        clientAccount("ann@example.com", "secret1", "Ann");
        Intent next = signIn(signInScreen(entryScreen()), "ann@example.com", "secret1");
        // Robolectric does not launch the recorded start, so MainActivity is built from the intent
        // signIn returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        click(main, R.id.nav_header);
        // Waits for isResumed as well, so the profile's views are attached before the logout row
        // is clicked.
        idleUntil("the profile", () -> top(main) instanceof ProfileFragment && top(main).isResumed());
        // The click goes to the row's inner item_settings_container, found under
        // profile_logout_action.
        main.findViewById(R.id.profile_logout_action).findViewById(R.id.item_settings_container).performClick();
        idleUntil("the sign-in screens", () -> started(main, ConnexionActivity.class));
        // Logout must clear both the Firebase user and the session's user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Services.session().getCurrentUser());

        // The new ConnexionActivity is built from the intent MainActivity started on logout.
        ConnexionActivity again = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ConnexionActivity signInAgain = signInScreen(entryScreen(again));
        // The email is kept for the next sign-in; the password is not kept on the device.
        assertEquals("ann@example.com", ((TextView) signInAgain.findViewById(R.id.user_email)).getText().toString());
        assertEquals("", ((TextView) signInAgain.findViewById(R.id.user_password)).getText().toString());
        signIn(signInAgain, "ann@example.com", "secret1");
        // The same credentials must sign in again and load the same first name.
        assertEquals("Ann", Services.session().getCurrentUser().firstname);
    }
}
