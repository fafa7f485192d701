/*
 * Drives the driver registration and account-switch screens under Robolectric and checks what the
 * back end stored. Accounts are made through Firebase sign-up plus the back end's userCreate, and
 * the app is then started by building each activity from the intent the previous one started. The
 * helpers on, view, type, tap and pick all act on the top fragment of host, so host must be set,
 * by becomeDriver or by a test itself, before any of them runs. Results are read back through
 * backEndUser, and expected texts come from the app's dictionary rather than literals.
 */
package com.garmevex.roby.connexion;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.relaunch;
import static com.garmevex.roby.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileCodeValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterPasswordFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterSummaryFragment;
import com.garmevex.roby.fragments.connexion.flow.WaitingEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterAddressFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterCityFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterIntroFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterLicenceFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterNameFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterPricingBoth;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterPricingHourly;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterPricingOutward;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterPricingRegion;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterTVAFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterVehicleFirstFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterVehicleSecondFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileVehicleFragment;
import com.garmevex.roby.fragments.main.taxi.DriverServicesFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Driver registration: every step by use, from "become driver" of a client to the summary. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegistrationTest {

    /**
     * Set only when a ConnexionActivity is built; takePhoto and assertDriverColours use it, so
     * tests that stay on MainActivity must not call them.
     */
    private ConnexionActivity connexion;
    /** The activity whose screens the helpers use. */
    private FragmentActivity host;

    /**
     * JUnit runs this before each test method, so every test begins from the state freshApp sets
     * up.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    // ------------------------------------------------------------------ helpers

    /** A client account on the back end, signed in, and the app started on its main screen. */
    private MainActivity signedInClient() throws Exception {
        // Shorthand for signedIn(true): a plain client, with no driver data on the User.
        return signedIn(true);
    }

    /** An account on the back end, client or driver, signed in, and the app started on its main screen. */
    private MainActivity signedIn(boolean client) throws Exception {
        // The two flags are always opposite here, which is what lets signedIn(User) derive the
        // mode from isDriver alone.
        User user = new User();
        user.isClient = client;
        user.isDriver = !client;
        return signedIn(user);
    }

    private MainActivity signedIn(User user) throws Exception {
        // Anything not marked as a driver is treated as a client, including a User with neither
        // flag set.
        boolean client = !user.isDriver;
        // Account creation is asynchronous, so the next line polls until Firebase reports a
        // current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@example.com", "secret1");
        idleUntil("the sign-up", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // A forced token refresh; the token is handed to the API client so that userCreate is
        // authorised as this account.
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);
        Services.api().setAuthToken(token.getResult().getToken());
        // The caller's User keeps any driver data it carries, but these identity fields are always
        // overwritten.
        user.email = "dan@example.com";
        user.firstname = "Dan";
        user.lastname = "Client";
        // A rejected creation fails the test here, before any screen is built.
        assertTrue(Services.api().userCreate(user).execute().isSuccessful());
        // The session mode must match the account's role before the activities below are started.
        Services.session().setUserType(client ? Config.AuthMode.AuthModeClient : Config.AuthMode.AuthModeDriver);
        relaunch();
        // Splash, then ConnexionActivity, then MainActivity, each built from the intent its
        // predecessor started; started() waits for ConnexionActivity to start MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConnexionActivity start = Robolectric.buildActivity(ConnexionActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Stored in AppTestSupport so that a later check can reach the main activity that replaced
        // this one.
        AppTestSupport.controller = Robolectric.buildActivity(MainActivity.class, started(start, MainActivity.class)).setup();
        return AppTestSupport.controller.get();
    }

    /** The driver registration as the main screen's "become driver" opens it. */
    private void becomeDriver() throws Exception {
        // The transfer row of a client's menu must start ConnexionActivity; started() fails by
        // timeout if it does not.
        MainActivity main = signedInClient();
        main.findViewById(R.id.transfer_layout).performClick();
        // Both fields point at the same activity: host for the fragment helpers, connexion for its
        // toolbar and results.
        host = connexion = Robolectric.buildActivity(ConnexionActivity.class, started(main, ConnexionActivity.class)).setup().get();
        on(DriverRegisterIntroFragment.class);
    }

    /**
     * Polls with peek, which leaves the intent queued, then takes it with get, so a later call
     * waits for a newer start. Only the component's class name is compared: for MainActivity that
     * is the fully qualified name of MainActivity, and extras are ignored.
     */
    private static Intent started(Activity from, Class<?> to) throws InterruptedException {
        idleUntil(to.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(to.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Waits for both the class and an inflated view, because view() dereferences getView() right
     * away.
     */
    private <T extends Fragment> T on(Class<T> screen) throws InterruptedException {
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top(host)) && top(host).getView() != null);
        return screen.cast(top(host));
    }

    /**
     * Searches only the top fragment's view, which is why the toolbar and progress bar are looked
     * up on connexion instead.
     */
    private View view(int id) {
        return top(host).getView().findViewById(id);
    }

    /**
     * Sets the text without running the looper; validation only happens when the step's button is
     * tapped.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Does not idle the looper, so whatever follows has to wait through on or idleUntil.
     */
    private void tap(int id) {
        view(id).performClick();
    }

    /** Focus opens the field's picker; the row at index is chosen. */
    private void pick(int id, int index) throws InterruptedException {
        // Remembered so that a dialog left over from an earlier step is not taken for the new
        // picker.
        Dialog before = ShadowDialog.getLatestDialog();
        view(id).requestFocus();
        idleUntil("the picker of " + id, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = listOf(ShadowDialog.getLatestDialog());
        // Index counts laid-out rows; getChildAt returns null for an index past them.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        // Idles so that the chosen row is written into the field before the next step reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * AppCompat alert dialogs expose their list directly; any other dialog is searched for the
     * first ListView in its window.
     */
    private static ListView listOf(Dialog dialog) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            return ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, the first match
     * wins, and null means none was found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The id must be the TextInputLayout, not its EditText, or the cast fails; null means no error
     * is shown, which is what the cleared-error assertion checks.
     */
    private static String error(View input) {
        CharSequence error = ((TextInputLayout) input).getError();
        return error == null ? null : error.toString();
    }

    /** Presses the licence photo button and answers as the camera does, with a picture. */
    private void takePhoto() throws InterruptedException {
        // Permission is granted first so that the press leads straight to the camera request the
        // next lines wait for.
        shadowOf(connexion).grantPermissions(android.Manifest.permission.CAMERA);
        tap(R.id.register_driver_licence_image_button);
        idleUntil("the camera", () -> shadowOf(connexion).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(connexion).getNextStartedActivityForResult().intent;
        // Answers as a thumbnail capture does, with a 40 by 30 bitmap under the "data" extra.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(connexion).receiveResult(camera, Activity.RESULT_OK, result);
        // The photo counts as taken once the step shows the image view.
        idleUntil("the photo", () -> view(R.id.register_driver_licence_image).getVisibility() == View.VISIBLE);
    }

    private static User backEndUser() throws Exception {
        // Fetched synchronously by the session user's id, so it reflects what the back end stored
        // rather than the app's in-memory copy.
        return Services.api().parseUser(Services.api().userGetOne(Services.session().getCurrentUser().getId()).execute().body());
    }

    /** The back end's view of the Firebase account: the stand-in's validation mail validates it. */
    private static boolean emailVerified() {
        // Reloading is needed because the Firebase user object caches its verified flag.
        Task<Void> reload = FirebaseAuth.getInstance().getCurrentUser().reload();
        try {
            idleUntil("the account", reload::isComplete);
        } catch (InterruptedException e) {
            // Wrapped because this method is used as a BooleanSupplier, which cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
        return FirebaseAuth.getInstance().getCurrentUser().isEmailVerified();
    }

    /**
     * Also polled from a lambda; a null driver or vehicle is an Exception too, so it surfaces as
     * an AssertionError instead of being retried.
     */
    private static String backEndTrunk() {
        try {
            return backEndUser().driver.vehicle.vehicleTrunkVolume;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expected messages are looked up in the same dictionary the screens use, so wording changes
     * do not break the assertions.
     */
    private static String dico(String key) {
        return Services.dico().getString(key);
    }

    // ------------------------------------------------------------------ the whole registration

    /** Without an account the intro leads through phone, code, email and password, in driver colours (empty fields show their errors), to the name step. */
    @Test
    public void newDriverSignsUpInDriverColours() throws Exception {
        // No account is made first, so this run is a full sign-up rather than an upgrade of a
        // client.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The extra on the splash's own intent is what puts ConnexionActivity into driver
        // registration.
        Intent next = shadowOf(splash).getNextStartedActivity().putExtra(ConnexionActivity.EXTRA_DRIVER_REGISTRATION, true);
        host = connexion = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        on(DriverRegisterIntroFragment.class);
        tap(R.id.next_button);

        on(ClientMobileFragment.class);
        // The toolbar progress rises by one per step: 2 on the phone step, then 3, 4, 5 and 6.
        assertDriverColours(2);
        ((PhoneInputLayout) view(R.id.signin_phone_input)).getEditText().setText("612345678");
        ((CheckBox) view(R.id.checkbox)).setChecked(true);
        // The first Button found among the code providers is used, and the dialog that follows is
        // confirmed with its positive button.
        find(view(R.id.validation_code_providers_view), Button.class).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        on(ClientMobileCodeValidationFragment.class);
        assertDriverColours(3);
        ((TextView) view(R.id.pin_view)).setText(codeSentTo("+33612345678"));

        on(ClientEmailValidationFragment.class);
        assertDriverColours(4);
        assertWhiteHint(R.id.user_email_input);
        // Submitted empty first so that the missing-email error is checked before a valid address
        // is given.
        tap(R.id.email_validation_submit);
        assertEquals(dico("dico.authentication.login.step1.email.errors.missingParameter"), error(view(R.id.user_email_input)));
        type(R.id.user_email, "eve@example.com");
        tap(R.id.email_validation_submit);

        on(RegisterPasswordFragment.class);
        assertDriverColours(5);
        assertWhiteHint(R.id.user_password_input);
        tap(R.id.user_password_submit);
        assertEquals(dico("dico.authentication.login.step2.password.errors.missingParameter"), error(view(R.id.user_password_input)));
        type(R.id.user_password, "secret1");
        type(R.id.user_password_confirm, "secret1");
        tap(R.id.user_password_submit);

        on(DriverRegisterNameFragment.class);
        assertDriverColours(6);
        // By this step the back end holds the driver with the nine local digits stored in +33
        // form.
        User created = backEndUser();
        assertTrue(created.isDriver);
        assertEquals("eve@example.com", created.email);
        assertEquals("+33612345678", created.phoneNumber);
    }

    /** A required field left empty shows the step's own error and the step stays; so does an unvalidated email. */
    @Test
    public void missingFieldsShowTheStepsOwnErrors() throws Exception {
        // Walks the same steps as the full run, but presses each button with required fields empty
        // first.
        becomeDriver();
        tap(R.id.next_button);

        on(DriverRegisterNameFragment.class);
        assertEquals("Client", ((TextView) view(R.id.register_driver_name_lastname)).getText().toString());
        // A single space counts as missing, just like the empty last name.
        type(R.id.register_driver_name_firstname, " ");
        type(R.id.register_driver_name_lastname, "");
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"), error(view(R.id.register_driver_name_firstname_input)));
        type(R.id.register_driver_name_firstname, "Dan");
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"), error(view(R.id.register_driver_name_lastname_input)));
        // Fixing the first name clears its error even though the step still fails on the last
        // name.
        assertEquals(null, error(view(R.id.register_driver_name_firstname_input)));
        type(R.id.register_driver_name_lastname, "Driver");
        tap(R.id.signin_button);

        // The VAT, address and city steps accept an empty press and move on.
        on(DriverRegisterTVAFragment.class);
        tap(R.id.signin_button);
        on(DriverRegisterAddressFragment.class);
        tap(R.id.signin_button);
        on(DriverRegisterCityFragment.class);
        tap(R.id.signin_button);

        on(DriverRegisterLicenceFragment.class);
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step5.taxiLicenceNumber.errors.missingParameter"), error(view(R.id.register_driver_licence_number_input)));
        type(R.id.register_driver_licence_number, "TL-1");
        tap(R.id.signin_button);
        // The licence fragment is reused for the driving licence; the hidden taxi number input
        // marks the second pass.
        idleUntil("the driving licence step", () -> top(connexion) instanceof DriverRegisterLicenceFragment
                && view(R.id.register_driver_taxi_number_input).getVisibility() == View.GONE);
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step6.driverLicenceNumber.errors.missingParameter"), error(view(R.id.register_driver_licence_number_input)));
        type(R.id.register_driver_licence_number, "DL-1");
        tap(R.id.signin_button);

        on(DriverRegisterVehicleFirstFragment.class);
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step8.vehicleBrand.errors.missingParameter"), error(view(R.id.register_driver_vehicle_model_input)));
        // The first brand row is picked here, and the next step's model field shows it as Renault.
        pick(R.id.register_driver_vehicle_model, 0);
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step7.vehicleLicencePlate.errors.missingParameter"), error(view(R.id.register_driver_vehicle_licence_plate_input)));
        type(R.id.register_driver_vehicle_licence_plate, "AB-123-CD");
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step7.vehicleType.errors.missingParameter"), error(view(R.id.register_driver_vehicle_type_input)));
        pick(R.id.register_driver_vehicle_type, 0);
        tap(R.id.signin_button);

        on(DriverRegisterVehicleSecondFragment.class);
        assertEquals("Renault", ((TextView) view(R.id.register_driver_vehicle_model)).getText().toString());
        tap(R.id.signin_button);
        assertEquals(dico("dico.authentication.driverRegistration.step8.vehicleSeatNumber.errors.missingParameter"), error(view(R.id.register_driver_vehicle_seats_input)));
        // The missing seat count keeps the second vehicle step on top.
        assertTrue(top(connexion) instanceof DriverRegisterVehicleSecondFragment);
        // The seat count is picked by row index, not by value.
        pick(R.id.register_driver_vehicle_seats, 3);
        tap(R.id.signin_button);

        on(DriverServicesFragment.class);
        tap(R.id.profile_personal_info_validate_action);
        on(DriverRegisterPricingRegion.class);
        tap(R.id.signin_button);
        on(DriverRegisterPricingHourly.class);
        tap(R.id.signin_button);
        on(DriverRegisterPricingOutward.class);
        tap(R.id.signin_button);
        on(DriverRegisterPricingBoth.class);
        tap(R.id.signin_button);

        // Validating before the email is confirmed must show an error dialog and keep this step on
        // top.
        on(WaitingEmailValidationFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.email_validation_submit);
        idleUntil("the error", () -> ShadowDialog.getLatestDialog() != before);
        assertEquals(dico("dico.authentication.driverRegistration.step14.errors.accountNotValidated"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(top(connexion) instanceof WaitingEmailValidationFragment);
        // Pricing steps pressed empty leave a take-on amount of zero at the back end.
        assertEquals(0, backEndUser().driver.pricing.pricingTakeOn.amount, 0.001);
    }

    /** The close icon of the name step gives up the driver registration: the account is a client again. */
    @Test
    public void closingTheRegistrationMakesTheAccountAClientAgain() throws Exception {
        becomeDriver();
        tap(R.id.next_button);
        on(DriverRegisterNameFragment.class);
        // The close icon sits in the activity's toolbar, outside the fragment, hence
        // connexion.findViewById; its confirmation dialog is then accepted.
        connexion.findViewById(R.id.toolbar_back).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(connexion, MainActivity.class);
        // The role is checked in three places: the back end, the session's user and the session's
        // mode.
        assertTrue(backEndUser().isClient);
        assertTrue(Services.session().getCurrentUser().isClient);
        assertEquals(Config.AuthMode.AuthModeClient, Services.session().getUserType());
    }

    /** "Become client" in a driver's menu switches the account: the app starts again on the client's map, its menu offers "become driver". */
    @Test
    public void becomeClientFromADriverAccount() throws Exception {
        // A driver account, so the menu row reads "become client" before it is pressed.
        MainActivity main = signedIn(false);
        assertEquals(dico("dico.driver.menu.becomeClient"), ((TextView) main.findViewById(R.id.transfer_title)).getText().toString());
        main.findViewById(R.id.transfer_layout).performClick();
        // Waits both for the session to switch and for the old main screen to be destroyed, which
        // shows the app was started again.
        idleUntil("the main screen again", () -> Services.session().getCurrentUser().isClient && main.isDestroyed());
        assertTrue(backEndUser().isClient);
        // Read again from AppTestSupport because the controller now holds the new main activity.
        MainActivity again = AppTestSupport.controller.get();
        assertEquals(dico("dico.client.menu.becomeDriver"), ((TextView) again.findViewById(R.id.transfer_title)).getText().toString());
        assertTrue(top(again) instanceof com.garmevex.roby.fragments.main.map.MapFragment);
    }

    /** The driver's vehicle profile shows the stored trunk volume by its label and saves the picked one by its key. */
    @Test
    public void vehicleProfileShowsTheTrunkLabelAndSavesItsKey() throws Exception {
        User driver = new User();
        driver.isDriver = true;
        driver.driver = new User.Driver();
        // Stores the key "medium"; the screen must turn it into its label.
        driver.driver.vehicle.vehicleTrunkVolume = "medium";
        MainActivity main = signedIn(driver);
        // Only host is set, so the helpers work on MainActivity's fragments while connexion stays
        // null.
        host = main;
        main.navFragment(new DriverProfileVehicleFragment(), false, false, true, true);
        on(DriverProfileVehicleFragment.class);
        assertEquals("Medium trunk", ((TextView) view(R.id.profile_vehicle_chest_field)).getText().toString());
        // Row 2 is the large trunk, as the next assertion checks; it must be saved under the key
        // "large".
        pick(R.id.profile_vehicle_chest_field, 2);
        assertEquals("Large trunk", ((TextView) view(R.id.profile_vehicle_chest_field)).getText().toString());
        tap(R.id.profile_personal_info_validate_action);
        // Polled because the save reaches the back end asynchronously.
        idleUntil("the saved vehicle", () -> "large".equals(backEndTrunk()));
    }

    /** The driver colours: dark screen and toolbar, the registration's progress at this step. */
    private void assertDriverColours(int step) {
        int dark = connexion.getColor(R.color.driver_common_background);
        // Both backgrounds must be ColorDrawables, otherwise the cast fails before the colour is
        // compared.
        assertEquals(dark, ((ColorDrawable) view(R.id.main_container).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) connexion.findViewById(R.id.toolbar).getBackground()).getColor());
        // The progress value is the step number given by the caller.
        assertEquals(step, ((ProgressBar) connexion.findViewById(R.id.toolbar_step)).getProgress());
    }

    /** A field's hint is white on the driver background. */
    private void assertWhiteHint(int input) {
        // The hint's default colour is compared, that is, its colour in the unfocused state.
        assertEquals(host.getColor(R.color.white), ((TextInputLayout) view(input)).getHintTextColor().getDefaultColor());
    }

    /** The code the back end sent to a phone, as the phone receives it. */
    private static String codeSentTo(String phone) throws Exception {
        // Reads the back end's debug list of sent codes, keyed by phone number in +33 form.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/debug/phoneCodes").openConnection();
        // The delimiter matches only at the start of the input, so next() returns the whole
        // response body.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // An unknown phone throws a JSONException here, where ConnexionSteps.phoneCode returns
            // null.
            return new JSONObject(scanner.next()).getJSONObject(phone).getString("code");
        }
    }

    /** A client becomes a driver and goes through every step to the summary, then the main screen. */
    @Test
    public void becomeDriverWalksEveryStepToTheSummary() throws Exception {
        becomeDriver();
        // The intro must show the dictionary's title before anything is pressed.
        assertEquals(dico("dico.authentication.driverRegistration.intro.title"), ((TextView) view(R.id.signin_text_info)).getText().toString());
        tap(R.id.next_button);

        on(DriverRegisterNameFragment.class);
        assertWhiteHint(R.id.register_driver_name_firstname_input);
        type(R.id.register_driver_name_firstname, "Dan");
        type(R.id.register_driver_name_lastname, "Driver");
        tap(R.id.signin_button);

        on(DriverRegisterTVAFragment.class);
        assertWhiteHint(R.id.register_driver_tva_company_input);
        type(R.id.register_driver_tva_company, "Dan Cabs");
        type(R.id.register_driver_tva, "FR123");
        tap(R.id.signin_button);

        on(DriverRegisterAddressFragment.class);
        assertWhiteHint(R.id.register_driver_address_first_input);
        type(R.id.register_driver_address_first, "1 rue de Rivoli");
        tap(R.id.signin_button);

        on(DriverRegisterCityFragment.class);
        assertWhiteHint(R.id.register_driver_city_input);
        type(R.id.register_driver_city, "Paris");
        type(R.id.register_driver_city_zipcode, "75001");
        pick(R.id.register_driver_city_country, 0);
        tap(R.id.signin_button);

        on(DriverRegisterLicenceFragment.class);
        assertWhiteHint(R.id.register_driver_licence_number_input);
        type(R.id.register_driver_taxi_number, "T42");
        type(R.id.register_driver_licence_number, "TL-1");
        // One photo per licence; the summary later expects exactly one media on the taxi licence.
        takePhoto();
        tap(R.id.signin_button);
        // The same fragment comes back for the driving licence, so the wait is on the hidden taxi
        // number input rather than a new class.
        idleUntil("the driving licence step", () -> top(connexion) instanceof DriverRegisterLicenceFragment
                && view(R.id.register_driver_taxi_number_input).getVisibility() == View.GONE);
        type(R.id.register_driver_licence_number, "DL-1");
        takePhoto();
        tap(R.id.signin_button);

        on(DriverRegisterVehicleFirstFragment.class);
        assertWhiteHint(R.id.register_driver_vehicle_licence_plate_input);
        // Brand row 1 is saved as "peugeot" and colour row 2 as "grey", as the summary checks
        // below.
        pick(R.id.register_driver_vehicle_model, 1);
        type(R.id.register_driver_vehicle_licence_plate, "AB-123-CD");
        pick(R.id.register_driver_vehicle_type, 0);
        pick(R.id.register_driver_vehicle_color, 2);
        tap(R.id.signin_button);

        on(DriverRegisterVehicleSecondFragment.class);
        assertWhiteHint(R.id.register_driver_vehicle_trunk_input);
        // Trunk row 1 is saved as "medium", and seat row 3 as 4 seats.
        pick(R.id.register_driver_vehicle_trunk, 1);
        pick(R.id.register_driver_vehicle_seats, 3);
        tap(R.id.signin_button);

        on(DriverServicesFragment.class);
        // The services screen is confirmed with its defaults, which the summary later counts as
        // five proposed criteria.
        tap(R.id.profile_personal_info_validate_action);

        on(DriverRegisterPricingRegion.class);
        assertWhiteHint(R.id.register_driver_pricing_area_input);
        type(R.id.register_driver_pricing_area, "Paris");
        // Amounts are typed in euros and stored in cents: 3.2 becomes 320, 1.15 becomes 115 and
        // 2.5 becomes 250.
        type(R.id.register_driver_pricing_take_on, "3.2");
        tap(R.id.signin_button);
        on(DriverRegisterPricingHourly.class);
        assertWhiteHint(R.id.register_driver_pricing_day_hourly_input);
        type(R.id.register_driver_pricing_day_hourly, "30");
        type(R.id.register_driver_pricing_night_hourly, "40");
        tap(R.id.signin_button);
        on(DriverRegisterPricingOutward.class);
        assertWhiteHint(R.id.register_driver_pricing_day_km_input);
        type(R.id.register_driver_pricing_day_km, "1.15");
        type(R.id.register_driver_pricing_night_km, "1.5");
        tap(R.id.signin_button);
        on(DriverRegisterPricingBoth.class);
        assertWhiteHint(R.id.register_driver_pricing_roundtrip_day_input);
        type(R.id.register_driver_pricing_roundtrip_day, "2");
        type(R.id.register_driver_pricing_roundtrip_night, "2.5");
        tap(R.id.signin_button);

        on(WaitingEmailValidationFragment.class);
        assertWhiteHint(R.id.user_email_input);
        // The resend is what gets the account verified, and emailVerified is polled until Firebase
        // reports it.
        tap(R.id.email_validation_resend);
        idleUntil("the mail sent", DriverRegistrationTest::emailVerified);
        tap(R.id.email_validation_submit);

        on(RegisterSummaryFragment.class);
        User saved = backEndUser();
        assertTrue(saved.isDriver);
        assertEquals("Driver", saved.lastname);
        assertEquals("Dan Cabs", saved.driver.company);
        assertEquals("1 rue de Rivoli", saved.driver.billingAddress.billingAddressLine1);
        assertEquals("75001", saved.driver.billingAddress.zipCode);
        assertEquals("TL-1", saved.driver.taxiLicence.taxiLicenceNumber);
        assertEquals(1, saved.driver.taxiLicence.medias.size());
        assertEquals("DL-1", saved.driver.driverLicence.driverLicenceNumber);
        // The driving licence photo must be served at its stored URL with status 200.
        assertEquals(200, ((HttpURLConnection) new URL(saved.driver.driverLicence.medias.get(0).url).openConnection()).getResponseCode());
        assertEquals("peugeot", saved.driver.vehicle.vehicleBrand);
        assertEquals("grey", saved.driver.vehicle.vehicleColor);
        assertEquals("medium", saved.driver.vehicle.vehicleTrunkVolume);
        assertEquals(Integer.valueOf(4), saved.driver.vehicle.vehicleSeatNumber);
        assertEquals(5, saved.driver.proposedCriterias.size());
        assertEquals(320, saved.driver.pricing.pricingTakeOn.amount, 0.001);
        assertEquals(115, saved.driver.pricing.pricingDayKmRate.amount, 0.001);
        assertEquals(250, saved.driver.pricing.pricingRoundtripNightKmRate.amount, 0.001);

        // The country picked as row 0 on the city step is stored as France.
        assertEquals("France", saved.driver.billingAddress.country);

        // Submitting the summary starts MainActivity and then a view intent for the drivers'
        // community link, taken in that order from the queue.
        tap(R.id.submit);
        started(connexion, MainActivity.class);
        Intent community = shadowOf(connexion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://chat.roby.example/paris-drivers", community.getDataString());
    }
}
