/*
 * Drives the client side of the settings screens under Robolectric: before every test the app is
 * reset, a client account is signed up and MainActivity is launched as that account. Each test
 * opens the profile menu from the drawer header, acts on views by id, then checks the data stored
 * for the account. A save is proven by waiting for ProfileFragment to come back and then reading
 * the stored User through SettingsTestSupport.stored. The phone test also runs UserPhoneActivity
 * by hand and reads the verification code from the back end's debug endpoint. The password tests
 * check the outcome by signing in to FirebaseAuth again.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static com.garmevex.roby.settings.SettingsTestSupport.stored;
import static com.garmevex.roby.settings.SettingsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.UserPhoneActivity;
import com.garmevex.roby.fragments.main.user.ProfileChangePasswordFragment;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;
import com.chaos.view.PinView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.garmevex.roby.fragments.main.user.ProfileFragment;
import com.garmevex.roby.fragments.main.user.ProfilePersonalInfosFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * setUp calls freshApp and signs the account up before every test, so each test begins at the
 * drawer of a newly launched MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientProfileTest {

    private Account ann;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // The second argument is false here, where the driver tests pass true.
        ann = signUp("ann@example.com", false);
        main = launchAs(ann);
    }

    /**
     * Clicking the drawer header switches to the profile menu, and screen is expected to return
     * the ProfileFragment now shown in main.
     */
    private ProfileFragment openProfile() throws Exception {
        main.findViewById(R.id.nav_header).performClick();
        return screen(main, ProfileFragment.class);
    }

    /** The drawer header opens the client's settings, whose first row shows him and opens his infos. */
    @Test
    public void profileMenuShowsTheUserAndOpensHisInfos() throws Exception {
        ProfileFragment profile = openProfile();
        TextView infos = profile.getView().findViewById(R.id.profile_personal_infos_setting).findViewById(R.id.item_settings_title);
        // The title packs three lines: the full name, a middle line that reads the text null for
        // this new account, and the e-mail.
        assertEquals("Ann Smith\nnull\nann@example.com", infos.getText().toString());
        tapRow(profile.getView().findViewById(R.id.profile_personal_infos_setting));
        screen(main, ProfilePersonalInfosFragment.class);
    }

    /** New names and a gender picked in the dialog are saved, and the screen goes back to the menu. */
    @Test
    public void personalInfosAreSaved() throws Exception {
        tapRow(openProfile().getView().findViewById(R.id.profile_personal_infos_setting));
        ProfilePersonalInfosFragment infos = screen(main, ProfilePersonalInfosFragment.class);
        ((EditText) infos.getView().findViewById(R.id.profile_personal_info_firstname_field)).setText("Anna");
        ((EditText) infos.getView().findViewById(R.id.profile_personal_info_lastname_field)).setText("Jones");
        infos.getView().findViewById(R.id.profile_personal_info_gender_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the gender list is the male entry, as the next assertion shows; the click
        // fills the gender field and leaves the form open.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(User.Gender.GENDER_MALE.getDisplayName(),
                ((EditText) infos.getView().findViewById(R.id.profile_personal_info_gender_field)).getText().toString());
        // Validating saves and pops back to the menu; waiting for ProfileFragment is what orders
        // the save before stored is read.
        infos.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();

        screen(main, ProfileFragment.class);
        User saved = stored(ann);
        assertEquals("Anna", saved.firstname);
        assertEquals("Jones", saved.lastname);
        assertEquals(User.Gender.GENDER_MALE, saved.gender);
    }

    /** A blank first name, then a blank last name, is refused with the code's own error; nothing is sent. */
    @Test
    public void blankNamesAreRefused() throws Exception {
        tapRow(openProfile().getView().findViewById(R.id.profile_personal_infos_setting));
        ProfilePersonalInfosFragment infos = screen(main, ProfilePersonalInfosFragment.class);
        ((EditText) infos.getView().findViewById(R.id.profile_personal_info_firstname_field)).setText("  ");
        infos.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();
        assertEquals(Services.dico().getString("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"),
                String.valueOf(((TextInputLayout) infos.getView().findViewById(R.id.profile_personal_info_firstname)).getError()));

        ((EditText) infos.getView().findViewById(R.id.profile_personal_info_firstname_field)).setText("Anna");
        ((EditText) infos.getView().findViewById(R.id.profile_personal_info_lastname_field)).setText("");
        infos.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();
        assertEquals(Services.dico().getString("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"),
                String.valueOf(((TextInputLayout) infos.getView().findViewById(R.id.profile_personal_info_lastname)).getError()));
        // The condition is already true, so idleUntil only lets pending work run before checking
        // that nothing was saved.
        idleUntil("a moment", () -> true);
        // The same fragment instance must still be on screen, and the stored first name is still
        // the one from sign-up.
        assertTrue(screen(main, ProfilePersonalInfosFragment.class) == infos);
        assertEquals("Ann", stored(ann).firstname);
    }

    /**
     * The phone button opens the phone screen; the code the back end sent validates the number,
     * which comes back to the form and is saved with its validation token.
     */
    @Test
    public void phoneNumberIsChangedWithTheCode() throws Exception {
        tapRow(openProfile().getView().findViewById(R.id.profile_personal_infos_setting));
        ProfilePersonalInfosFragment infos = screen(main, ProfilePersonalInfosFragment.class);
        infos.getView().findViewById(R.id.profile_personal_info_phone_button).performClick();
        // The phone button starts UserPhoneActivity for a result rather than swapping fragments;
        // Robolectric records the intent, which is used both to build that activity and to route
        // its result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserPhoneActivity.class.getName(), request.intent.getComponent().getClassName());

        // Built by hand from the recorded intent, since Robolectric only records started
        // activities and does not launch them.
        UserPhoneActivity phone = Robolectric.buildActivity(UserPhoneActivity.class, request.intent).setup().get();
        // Once the form exists, the number is typed with spaces, the checkbox is ticked, the first
        // provider in providers_layout is chosen and the confirmation dialog is accepted, which
        // makes the back end send a code.
        idleUntil("the phone form", () -> phone.findViewById(R.id.signin_phone_input) != null);
        ((PhoneInputLayout) phone.findViewById(R.id.signin_phone_input)).getEditText().setText("+33 6 12 34 56 78");
        ((CheckBox) phone.findViewById(R.id.checkbox)).setChecked(true);
        ((LinearLayout) phone.findViewById(R.id.providers_layout)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // When the PIN view appears, the code is looked up under the number without spaces, the
        // form the debug endpoint keys it by.
        idleUntil("the code screen", () -> phone.findViewById(R.id.pin_view) != null);
        ((PinView) phone.findViewById(R.id.pin_view)).setText(code("+33612345678"));
        phone.findViewById(R.id.code_validation_submit).performClick();
        // Submitting a valid code finishes the activity, and by then its result code and intent
        // are set.
        idleUntil("the phone screen's result", phone::isFinishing);

        // The phone activity's result is handed to main with the original request intent, so the
        // personal-infos screen's result handling receives the number.
        shadowOf(main).receiveResult(request.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        // The form shows the number without spaces, and validating stores it on the user.
        assertEquals("+33612345678", ((EditText) infos.getView().findViewById(R.id.profile_personal_info_phone_field)).getText().toString());
        infos.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();
        screen(main, ProfileFragment.class);
        assertEquals("+33612345678", stored(ann).phoneNumber);
    }

    /** The code the back end sent to a phone (its debug page). */
    private static String code(String phone) throws Exception {
        // The debug endpoint of the local back end returns a JSON object keyed by phone number,
        // each entry holding a code field.
        java.net.URL url = new java.net.URL("http://localhost:8080/debug/phoneCodes");
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one token.
        String body = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonObject(phone).get("code").getAsString();
    }

    /**
     * Taps the password row of the profile menu and returns the change-password screen.
     */
    private ProfileChangePasswordFragment openPassword() throws Exception {
        tapRow(openProfile().getView().findViewById(R.id.profile_password_setting));
        return screen(main, ProfileChangePasswordFragment.class);
    }

    /**
     * Fills the old, new and confirmation fields and submits; the caller checks the outcome and
     * may have to wait for the back end.
     */
    private static void fill(ProfileChangePasswordFragment screen, String old, String password, String confirm) {
        ((EditText) screen.getView().findViewById(R.id.profile_password_old_field)).setText(old);
        ((EditText) screen.getView().findViewById(R.id.profile_password_new_field)).setText(password);
        ((EditText) screen.getView().findViewById(R.id.profile_password_new_confirm_field)).setText(confirm);
        screen.getView().findViewById(R.id.profile_password_validate_action).performClick();
    }

    private static boolean signsIn(String password) throws Exception {
        // Signing out first makes the result depend only on this password, not on the session the
        // app already holds.
        FirebaseAuth.getInstance().signOut();
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", password);
        // The Task completes asynchronously, so the test idles until it does before reading
        // whether it succeeded.
        idleUntil("the sign-in", signIn::isComplete);
        return signIn.isSuccessful();
    }

    /** The current password and twice the new one change the account's password; the menu comes back. */
    @Test
    public void passwordIsChanged() throws Exception {
        // secret1 is the account's sign-up password, as the sign-in checks in both password tests
        // show.
        fill(openPassword(), "secret1", "secret2", "secret2");
        screen(main, ProfileFragment.class);
        // The new password works and the old one no longer does.
        assertTrue(signsIn("secret2"));
        assertFalse(signsIn("secret1"));
    }

    /** A missing or wrong current password and a confirmation that differs show the code's errors. */
    @Test
    public void passwordErrorsAreShown() throws Exception {
        ProfileChangePasswordFragment screen = openPassword();
        TextInputLayout old = screen.getView().findViewById(R.id.profile_password_old);
        TextInputLayout confirm = screen.getView().findViewById(R.id.profile_password_new_confirm);
        // An empty current password is refused on the device: the error is set right after the
        // click, with no wait.
        fill(screen, "", "secret2", "secret2");
        assertEquals(Services.dico().getString("dico.common.parameters.oldPassword"), String.valueOf(old.getError()));
        // A confirmation that differs from the new password puts matchPassword on the confirmation
        // field.
        fill(screen, "secret1", "secret2", "secret3");
        assertEquals(Services.dico().getString("dico.common.parameters.matchPassword"), String.valueOf(confirm.getError()));
        // A wrong but non-empty current password passes the local checks, so its refusal comes
        // back asynchronously, hence the wait for the old-password error.
        fill(screen, "wrong1", "secret2", "secret2");
        idleUntil("the refusal", () -> old.getError() != null);
        assertEquals(Services.dico().getString("dico.common.parameters.oldPassword"), String.valueOf(old.getError()));
        // The refused change leaves secret1 as the account's password.
        assertTrue(signsIn("secret1"));
    }
}
