/*
 * Walks the sign-up and sign-in forms with empty, malformed and mismatched values and checks each
 * error against its dictionary text, whether it shows under a field or in a dialog. After each
 * error it enters a valid value to reach the next screen. Field errors are read from the
 * TextInputLayout around each input. Dialog errors are compared and then dismissed, since the next
 * step needs the dialog gone. The sign-up ends by cancelling at the last screen; the sign-in uses
 * an account made beforehand with clientAccount().
 */
package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.connexion.ConnexionSteps.click;
import static com.garmevex.roby.connexion.ConnexionSteps.clientAccount;
import static com.garmevex.roby.connexion.ConnexionSteps.dialog;
import static com.garmevex.roby.connexion.ConnexionSteps.entryScreen;
import static com.garmevex.roby.connexion.ConnexionSteps.message;
import static com.garmevex.roby.connexion.ConnexionSteps.phoneCode;
import static com.garmevex.roby.connexion.ConnexionSteps.press;
import static com.garmevex.roby.connexion.ConnexionSteps.type;
import static com.garmevex.roby.connexion.ConnexionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileCodeValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPasswordForgottenFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPersonalInfosFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterPasswordFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.phoneField.Country;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Empty and malformed fields of sign-up and sign-in show the app's own errors and go no further. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionChecksTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * The id must belong to a TextInputLayout. Returns null when it shows no error, so a cleared
     * error can be asserted.
     */
    private static String error(ConnexionActivity connexion, int input) {
        CharSequence error = ((TextInputLayout) connexion.findViewById(input)).getError();
        return error == null ? null : error.toString();
    }

    private static String dico(String key) {
        return Services.dico().getString(key);
    }

    /**
     * Checks the open dialog's message, then presses its positive button so the form can be used
     * again.
     */
    private static void dialogSays(String expected) throws InterruptedException {
        assertEquals(expected, message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void signUpFieldsShowTheirErrors() throws Exception {
        ConnexionActivity connexion = entryScreen();
        click(connexion, R.id.userchoice_signup_client);
        waitFor(connexion, ClientMobileFragment.class);
        PhoneInputLayout phone = connexion.findViewById(R.id.signin_phone_input);
        Spinner countries = phone.getSpinner();
        for (int i = 0; i < countries.getCount(); i++)
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("FR"))
                countries.setSelection(i);
        // The first provider channel, taken once and clicked each time a phone number is tried.
        View sms = ((ViewGroup) connexion.findViewById(R.id.validation_code_providers_view).findViewById(R.id.providers_layout)).getChildAt(0);

        // A valid number with the terms box still unchecked: the terms error comes as a dialog.
        phone.getEditText().setText("06 12 34 56 78");
        sms.performClick();
        dialogSays(dico("dico.phoneValidation.registration.step1.terms.errors.missingParameter"));
        ((CheckBox) connexion.findViewById(R.id.checkbox)).setChecked(true);
        // An empty number and a too-short one each put the invalid-value error under the phone
        // field.
        for (String bad : new String[]{"", "06 12"}) {
            phone.getEditText().setText(bad);
            sms.performClick();
            assertEquals(dico("dico.phoneValidation.registration.step1.phoneNumber.errors.invalidValue"), phone.getTextInputLayout().getError().toString());
        }
        phone.getEditText().setText("06 12 34 56 78");
        sms.performClick();
        // A valid number with the terms checked now brings the confirmation dialog, which is
        // accepted to go on to the code screen.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(connexion, ClientMobileCodeValidationFragment.class);
        type(connexion, R.id.pin_view, phoneCode("+33612345678"));

        waitFor(connexion, ClientEmailValidationFragment.class);
        click(connexion, R.id.email_validation_submit);
        assertEquals(dico("dico.authentication.login.step1.email.errors.missingParameter"), error(connexion, R.id.user_email_input));
        // An address without a domain suffix is refused as invalid.
        type(connexion, R.id.user_email, "zoe@example");
        click(connexion, R.id.email_validation_submit);
        assertEquals(dico("dico.authentication.login.step1.email.errors.invalidValue"), error(connexion, R.id.user_email_input));
        type(connexion, R.id.user_email, "zoe@example.com");
        click(connexion, R.id.email_validation_submit);

        waitFor(connexion, RegisterPasswordFragment.class);
        click(connexion, R.id.user_password_submit);
        // Submitting with no password puts the missing-value error under the password field.
        assertEquals(dico("dico.authentication.login.step2.password.errors.missingParameter"), error(connexion, R.id.user_password_input));
        type(connexion, R.id.user_password, "secret12");
        // Two different passwords give the invalid-value error in a dialog, not under the field.
        type(connexion, R.id.user_password_confirm, "secret21");
        click(connexion, R.id.user_password_submit);
        dialogSays(dico("dico.authentication.login.step2.password.errors.invalidValue"));
        // The two fields match but the password is only three letters long, so it is refused with
        // the text kept for Firebase's weak-password exception.
        type(connexion, R.id.user_password, "abc");
        type(connexion, R.id.user_password_confirm, "abc");
        click(connexion, R.id.user_password_submit);
        dialogSays(dico("dico.apiErrors.auth.firebaseError.FirebaseAuthWeakPasswordException"));
        type(connexion, R.id.user_password, "secret12");
        type(connexion, R.id.user_password_confirm, "secret12");
        click(connexion, R.id.user_password_submit);

        waitFor(connexion, ClientPersonalInfosFragment.class);
        click(connexion, R.id.user_infos_submit);
        assertEquals(dico("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"), error(connexion, R.id.user_firstname_input));
        type(connexion, R.id.user_firstname, "Zoé");
        // A last name of spaces only counts as missing, and the first name's error is gone once
        // that field is filled.
        type(connexion, R.id.user_lastname, "  ");
        click(connexion, R.id.user_infos_submit);
        assertEquals(null, error(connexion, R.id.user_firstname_input));
        assertEquals(dico("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"), error(connexion, R.id.user_lastname_input));

        // Giving up at the last step, once confirmed, leaves the form for the entry screen.
        click(connexion, R.id.toolbar_back);
        assertEquals(dico("dico.authentication.register.cancelConfirmation"), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(connexion, UserChoiceFragment.class);
        // The personal-info submit button is no longer in the activity once the entry screen is
        // back.
        assertNull(connexion.findViewById(R.id.user_infos_submit));
    }

    @Test
    public void signInFieldsShowTheirErrors() throws Exception {
        // The account's password is secret1, so wrong12 below is a wrong password for an existing
        // email.
        clientAccount("ann@example.com", "secret1", "Ann");
        ConnexionActivity connexion = entryScreen();
        click(connexion, R.id.userchoice_signin);
        waitFor(connexion, ClientEmailValidationFragment.class);
        type(connexion, R.id.user_email, "");
        type(connexion, R.id.user_password, "");
        // With both fields empty, the email field shows its missing-value error; once an email is
        // typed, the password field shows its own.
        click(connexion, R.id.email_validation_submit);
        assertEquals(dico("dico.authentication.login.step1.email.errors.missingParameter"), error(connexion, R.id.user_email_input));
        type(connexion, R.id.user_email, "ann@example.com");
        click(connexion, R.id.email_validation_submit);
        assertEquals(dico("dico.authentication.login.step2.password.errors.missingParameter"), error(connexion, R.id.user_password_input));
        type(connexion, R.id.user_password, "wrong12");
        click(connexion, R.id.email_validation_submit);
        // A wrong password for an existing account brings the dialog keyed userNotFound.
        dialogSays(dico("dico.apiErrors.auth.firebaseError.userNotFound"));

        click(connexion, R.id.button_forgotten_password);
        waitFor(connexion, ClientPasswordForgottenFragment.class);
        // The forgotten-password screen reports both an empty and a malformed email in dialogs
        // rather than under the field.
        type(connexion, R.id.email_text, "");
        click(connexion, R.id.submit);
        dialogSays(dico("dico.authentication.login.forgottenPassword.email.errors.missingParameter"));
        type(connexion, R.id.email_text, "ann.example.com");
        click(connexion, R.id.submit);
        dialogSays(dico("dico.authentication.login.forgottenPassword.email.errors.invalidValue"));
    }
}
