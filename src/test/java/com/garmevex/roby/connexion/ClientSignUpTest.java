/*
 * Drives a client's whole sign-up through the sign-in activity's screens, typing into the real
 * views and answering dialogs, and checks the signed-in user the session ends with. Each screen is
 * awaited by its fragment class before its fields are touched, since each step moves on only after
 * the back end answers. The SMS codes are read back by phone number with phoneCode().
 */
package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.connexion.ConnexionSteps.click;
import static com.garmevex.roby.connexion.ConnexionSteps.dialog;
import static com.garmevex.roby.connexion.ConnexionSteps.entryScreen;
import static com.garmevex.roby.connexion.ConnexionSteps.message;
import static com.garmevex.roby.connexion.ConnexionSteps.phoneCode;
import static com.garmevex.roby.connexion.ConnexionSteps.press;
import static com.garmevex.roby.connexion.ConnexionSteps.started;
import static com.garmevex.roby.connexion.ConnexionSteps.type;
import static com.garmevex.roby.connexion.ConnexionSteps.waitFor;
import static com.garmevex.roby.connexion.ConnexionSteps.waitLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileCodeValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPersonalInfosFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterPasswordFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterSummaryFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.phoneField.Country;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientSignUpTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * A new client: phone number with its country, the SMS code (a wrong one first, then a new
     * one asked again once the wait is over), email, password, name; the welcome, then the main screen.
     */
    @Test
    public void newClientSignsUpAndReachesTheMainScreen() throws Exception {
        ConnexionActivity connexion = entryScreen();
        click(connexion, R.id.userchoice_signup_client);

        waitFor(connexion, ClientMobileFragment.class);
        PhoneInputLayout phone = connexion.findViewById(R.id.signin_phone_input);
        Spinner countries = phone.getSpinner();
        // Selects France by its country code. The loop has no break, so the last matching row
        // would win; with no match the selection is left as it was.
        for (int i = 0; i < countries.getCount(); i++)
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("FR"))
                countries.setSelection(i);
        // Typed as a local number. The session later holds +33612345678, so the app joins the
        // country's prefix and drops the leading 0.
        phone.getEditText().setText("06 12 34 56 78");
        ((CheckBox) connexion.findViewById(R.id.checkbox)).setChecked(true);
        // The first channel asks for a code, and its confirmation dialog is accepted.
        firstChannel(connexion, R.id.validation_code_providers_view).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        waitFor(connexion, ClientMobileCodeValidationFragment.class);
        String first = phoneCode("+33612345678");
        // Types a code that is sure to be wrong: 1111 if the real one is 0000, and 0000 otherwise.
        type(connexion, R.id.pin_view, first.equals("0000") ? "1111" : "0000");
        assertEquals(Services.dico().getString("dico.apiErrors.auth.invalidPhoneValidationCode"), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // A new code can be asked once the wait the back end set is over.
        View providers = connexion.findViewById(R.id.validation_code_providers_view);
        // Allows up to 45000 ms for the channels to show again, since the wait the back end set is
        // counted down in real time.
        waitLong("the end of the wait", 45000, () -> providers.getVisibility() == View.VISIBLE);
        Thread.sleep(1000); // the count shows whole seconds: the last one ends the wait
        firstChannel(connexion, R.id.validation_code_providers_view).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Until the new code is sent, phoneCode() may fail or return the old code, so both count
        // as not yet.
        idleUntil("a new code", () -> {
            try {
                return phoneCode("+33612345678") != null && !phoneCode("+33612345678").equals(first);
            } catch (Exception e) {
                return false;
            }
        });
        // The app has the new code's token once it counts down to the next request again.
        idleUntil("the new wait", () -> providers.getVisibility() != View.VISIBLE);
        // The code is read again here, after the new wait has started, so the value typed is the
        // latest one.
        type(connexion, R.id.pin_view, phoneCode("+33612345678"));

        waitFor(connexion, ClientEmailValidationFragment.class);
        type(connexion, R.id.user_email, "zoe@example.com");
        click(connexion, R.id.email_validation_submit);

        waitFor(connexion, RegisterPasswordFragment.class);
        type(connexion, R.id.user_password, "secret12");
        type(connexion, R.id.user_password_confirm, "secret12");
        click(connexion, R.id.user_password_submit);

        waitFor(connexion, ClientPersonalInfosFragment.class);
        type(connexion, R.id.user_firstname, "Zoé");
        type(connexion, R.id.user_lastname, "Martin");
        click(connexion, R.id.user_infos_submit);

        waitFor(connexion, RegisterSummaryFragment.class);
        assertEquals(Services.dico().getString("dico.authentication.register.registrationSuccess"),
                ((TextView) connexion.findViewById(R.id.summary)).getText().toString());
        click(connexion, R.id.submit);
        idleUntil("the main screen", () -> started(connexion, MainActivity.class));
        // The session's user carries what was typed: the first name and the number in
        // international form, plus an id given by the back end.
        assertEquals("Zoé", Services.session().getCurrentUser().firstname);
        assertEquals("+33612345678", Services.session().getCurrentUser().phoneNumber);
        assertNotNull(Services.session().getCurrentUser().getId());
    }

    /**
     * Returns the first child of the providers layout inside the given view, or null when that
     * layout has no children.
     */
    private static View firstChannel(ConnexionActivity connexion, int view) {
        ViewGroup providers = connexion.findViewById(view).findViewById(R.id.providers_layout);
        return providers.getChildAt(0);
    }
}
