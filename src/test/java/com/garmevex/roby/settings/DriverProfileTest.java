/*
 * Drives the driver's settings screens under Robolectric: each test resets the app, signs a driver
 * account up either validated or not, opens the driver menu from the drawer header and taps one of
 * its rows. Small helpers type into and read fields by id, click entries in the latest list dialog
 * and search view trees by class. A save is detected by waiting until the edited screen leaves the
 * top and DriverProfileFragment is shown again; the stored User's driver part is then checked.
 * Unvalidated accounts are used where licences or the vehicle must be editable, and validated ones
 * where they must be read-only.
 */
package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.AppTestSupport.launchAs;
import static com.garmevex.roby.AppTestSupport.signUp;
import static com.garmevex.roby.AppTestSupport.top;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static com.garmevex.roby.settings.SettingsTestSupport.stored;
import static com.garmevex.roby.settings.SettingsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.AppTestSupport;
import com.garmevex.roby.AppTestSupport.Account;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.taxi.DriverProfileCompanyFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileLicenceFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileVehicleFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileWifiFragment;
import com.garmevex.roby.fragments.main.taxi.DriverServicesFragment;
import com.garmevex.roby.fragments.main.user.ProfileChangePasswordFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Unlike the client tests, setUp only resets the app, and each test calls launchDriver itself
 * because the validated flag differs between them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverProfileTest {

    private Account dan;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /** A validated driver, or a new one (his documents still editable). */
    private void launchDriver(boolean validated) throws Exception {
        // The third argument decides whether the account is already validated; the tests expect
        // prefilled values such as TL1, DL1 and a Peugeot.
        dan = signUp("dan@example.com", true, validated);
        main = launchAs(dan);
    }

    /**
     * Returns the menu's root view, which stays readable for row titles after the tapped row has
     * opened another screen on top.
     */
    private View openRow(int row) throws Exception {
        main.findViewById(R.id.nav_header).performClick();
        DriverProfileFragment profile = screen(main, DriverProfileFragment.class);
        tapRow(profile.getView().findViewById(row));
        return profile.getView();
    }

    /**
     * Sets text on the EditText with the given id in the fragment's view.
     */
    private static void type(androidx.fragment.app.Fragment screen, int field, String text) {
        ((EditText) screen.getView().findViewById(field)).setText(text);
    }

    private static String text(androidx.fragment.app.Fragment screen, int field) {
        return ((TextView) screen.getView().findViewById(field)).getText().toString();
    }

    /**
     * Clicks the given position in the list of the most recent androidx AlertDialog, the choice
     * dialogs that several fields open when focused.
     */
    private static void pick(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    /**
     * Depth-first search: returns the root itself if it matches, otherwise the first match in
     * child order, or null when the subtree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Waits until a screen other than left is on top, then requires that screen to be the driver
     * menu, so a save that never closes the edit screen fails here.
     */
    private void saved(Class<? extends androidx.fragment.app.Fragment> left) throws Exception {
        idleUntil("the screen to close", () -> !left.isInstance(top(main)));
        screen(main, DriverProfileFragment.class);
    }

    /** The drawer header opens the driver's settings: his infos, his password row, his rows by section. */
    @Test
    public void driverMenuShowsTheDriverAndOpensHisScreens() throws Exception {
        launchDriver(true);
        // Opening the password row checks that it leads to ProfileChangePasswordFragment, while
        // the returned menu view is still read below.
        View menu = openRow(R.id.profile_password_setting);
        screen(main, ProfileChangePasswordFragment.class);
        // The infos row shows the name, a null middle line and the e-mail, the same three lines as
        // on the client menu.
        assertEquals("Dan Smith\nnull\ndan@example.com",
                ((TextView) menu.findViewById(R.id.profile_personal_infos_setting).findViewById(R.id.item_settings_title)).getText().toString());
        // The wifi row's title comes from the dico key vehicleWifi.
        assertEquals(Services.dico().getString("dico.driver.parameters.vehicleWifi"),
                ((TextView) menu.findViewById(R.id.profile_car_infos_wifi_setting).findViewById(R.id.item_settings_title)).getText().toString());
    }

    /** Company, VAT number and billing address are saved, the country as the picked country's name. */
    @Test
    public void companyAndBillingAreSaved() throws Exception {
        launchDriver(true);
        openRow(R.id.profile_company_setting);
        DriverProfileCompanyFragment company = screen(main, DriverProfileCompanyFragment.class);
        type(company, R.id.profile_company_name_field, "Dan Cabs");
        type(company, R.id.profile_tva_number_field, "FR123");
        type(company, R.id.profile_address_field, "1 rue de Rivoli");
        type(company, R.id.profile_cp_field, "75001");
        type(company, R.id.profile_city_field, "Paris");
        // Focusing the country field opens a picker dialog instead of typing; its ListView is
        // found by searching the dialog's decor view.
        company.getView().findViewById(R.id.profile_country_field).requestFocus();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        // The expected name is the configured country code shown in the default language, which
        // item 0 must be; the stored country is that display name, not the code.
        String country = new Locale(Locale.getDefault().getLanguage(), Services.config().countryCode).getDisplayCountry();
        assertEquals(country, text(company, R.id.profile_country_field));
        company.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();

        saved(DriverProfileCompanyFragment.class);
        User.Driver driver = stored(dan).driver;
        assertEquals("Dan Cabs", driver.company);
        assertEquals("FR123", driver.vatNumber);
        assertEquals("1 rue de Rivoli", driver.billingAddress.billingAddressLine1);
        // The second address line was never typed and is saved as an empty string rather than
        // null.
        assertEquals("", driver.billingAddress.billingAddressLine2);
        assertEquals("75001", driver.billingAddress.zipCode);
        assertEquals(country, driver.billingAddress.country);
    }

    /** The taxi licence: number, taxi number, expiry date from the picker and a photo, uploaded then saved. */
    @Test
    public void taxiLicenceIsSavedWithItsPhoto() throws Exception {
        // Unvalidated so the licence fields and photo button are enabled; the screen opens with
        // the prefilled number TL1.
        launchDriver(false);
        openRow(R.id.profile_authorizations_taxi_setting);
        DriverProfileLicenceFragment licence = screen(main, DriverProfileLicenceFragment.class);
        assertEquals(Services.dico().getString("dico.driver.parameters.taxiLicense"), text(licence, R.id.profile_company_title));
        assertEquals("TL1", text(licence, R.id.profile_licence_number_field));
        type(licence, R.id.profile_licence_number_field, "TL2");
        type(licence, R.id.profile_taxi_number_field, "76");
        // Focusing the date field opens the spinner date picker; its third spinner is the year
        // one, as the Calendar.YEAR check below confirms, and it is set to 2031 before OK.
        licence.getView().findViewById(R.id.profile_licence_date_field).requestFocus();
        android.app.AlertDialog datePicker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup spinners = find(datePicker.getWindow().getDecorView(), com.tsongkha.spinnerdatepicker.DatePicker.class);
        ((NumberPicker) spinners.getChildAt(2)).setValue(2031);
        datePicker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click queued before the photo step starts.
        SettingsTestSupport.idle();

        // The photo button starts a picker for a result; a 40 by 30 PNG written to the cache dir
        // is returned to main as the data Uri with RESULT_OK.
        licence.getView().findViewById(R.id.profile_Licence_action).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        licence.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();

        saved(DriverProfileLicenceFragment.class);
        User.Driver driver = stored(dan).driver;
        assertEquals("TL2", driver.taxiLicence.taxiLicenceNumber);
        assertEquals("76", driver.taxiNumber);
        // Only the taxi licence was edited, so the driver licence number stays null.
        assertNull(driver.driverLicence.driverLicenceNumber);
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(driver.taxiLicence.taxiLicenceExpireAt);
        assertEquals(2031, expiry.get(Calendar.YEAR));
        assertEquals(1, driver.taxiLicence.medias.size());
        // One media entry whose URL lies in the back end's storage for taxi-licence files shows
        // that the upload took place.
        assertTrue(driver.taxiLicence.medias.get(0).url.startsWith("http://localhost:8080/storage/images/taxiLicenceFiles"));
    }

    /** The taxi-licence screen is still the taxi licence after the activity is re-created. */
    @Test
    public void licenceModeSurvivesRecreation() throws Exception {
        launchDriver(false);
        openRow(R.id.profile_authorizations_taxi_setting);
        screen(main, DriverProfileLicenceFragment.class);
        // recreate builds a new MainActivity, so main is fetched again; the fragment found
        // afterwards must still be in taxi-licence mode, shown by its title and the visible taxi
        // number field.
        AppTestSupport.controller.recreate();
        main = AppTestSupport.controller.get();
        DriverProfileLicenceFragment licence = screen(main, DriverProfileLicenceFragment.class);
        assertEquals(Services.dico().getString("dico.driver.parameters.taxiLicense"), text(licence, R.id.profile_company_title));
        assertEquals(View.VISIBLE, licence.getView().findViewById(R.id.profile_taxi_number).getVisibility());
    }

    /** Plate, trunk volume and seats picked in the lists are saved; the trunk as its key, shown as its label. */
    @Test
    public void vehicleIsSaved() throws Exception {
        launchDriver(false);
        openRow(R.id.profile_car_infos_car_setting);
        DriverProfileVehicleFragment vehicle = screen(main, DriverProfileVehicleFragment.class);
        // The brand field shows the label Peugeot, while the brand is stored as the key peugeot.
        assertEquals("Peugeot", text(vehicle, R.id.profile_vehicle_brand_field));
        type(vehicle, R.id.profile_vehicle_plate_field, "XY-987-ZZ");
        vehicle.getView().findViewById(R.id.profile_vehicle_chest_field).requestFocus();
        // Position 1 in the trunk list is medium, labelled Medium trunk.
        pick(1);
        vehicle.getView().findViewById(R.id.profile_vehicle_seats_field).requestFocus();
        // Position 5 in the seats list gives 6 seats.
        pick(5);
        vehicle.getView().findViewById(R.id.profile_vehicle_color_field).requestFocus();
        // Position 2 in the colour list is grey.
        pick(2);
        assertEquals("Medium trunk", text(vehicle, R.id.profile_vehicle_chest_field));
        vehicle.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();

        saved(DriverProfileVehicleFragment.class);
        Vehicle stored = stored(dan).driver.vehicle;
        assertEquals("XY-987-ZZ", stored.vehicleLicencePlate);
        assertEquals("medium", stored.vehicleTrunkVolume);
        assertEquals(Integer.valueOf(6), stored.vehicleSeatNumber);
        assertEquals("grey", stored.vehicleColor);
        assertEquals("peugeot", stored.vehicleBrand);

        // After the save the menu is on top; reopening the vehicle screen shows the label rebuilt
        // from the stored key medium.
        tapRow(top(main).getView().findViewById(R.id.profile_car_infos_car_setting));
        vehicle = screen(main, DriverProfileVehicleFragment.class);
        assertEquals("Medium trunk", text(vehicle, R.id.profile_vehicle_chest_field));
    }

    /**
     * Finds a service row by comparing its displayed name with the type's localized name and
     * returns that row's switch; a missing row fails the test with an AssertionError.
     */
    private static CompoundButton serviceSwitch(DriverServicesFragment services, Vehicle.VehicleServiceType type) {
        ViewGroup rows = services.getView().findViewById(R.id.driver_service_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.driver_service_name)).getText().toString().equals(type.getLocalizedName()))
                return row.findViewById(R.id.driver_service_enabled);
        }
        throw new AssertionError("no row " + type);
    }

    /** Unticking a service removes it; ticking wifi asks for the wifi settings first, then it is on. */
    @Test
    public void servicesAreSavedAndWifiAsksForItsSettings() throws Exception {
        launchDriver(true);
        openRow(R.id.profile_car_infos_services_setting);
        DriverServicesFragment services = screen(main, DriverServicesFragment.class);
        // Pets is on for the prefilled driver.
        assertTrue(serviceSwitch(services, Vehicle.VehicleServiceType.VehicleServiceTypePets).isChecked());
        serviceSwitch(services, Vehicle.VehicleServiceType.VehicleServiceTypePets).setChecked(false);
        // Wifi is switched off then on again; switching it on opens DriverProfileWifiFragment for
        // its settings instead of just toggling.
        serviceSwitch(services, Vehicle.VehicleServiceType.VehicleServiceTypeWifi).setChecked(false);
        serviceSwitch(services, Vehicle.VehicleServiceType.VehicleServiceTypeWifi).setChecked(true);
        DriverProfileWifiFragment wifi = screen(main, DriverProfileWifiFragment.class);
        type(wifi, R.id.profile_wifi_ssid_field, "DanCab");
        type(wifi, R.id.profile_wifi_pass_field, "pass1234");
        // After the wifi form is validated and its confirmation dialog accepted, the app returns
        // to the same services fragment instance, with wifi still checked.
        wifi.getView().findViewById(R.id.profile_wifi_validate_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSame(services, screen(main, DriverServicesFragment.class));
        assertTrue(serviceSwitch(services, Vehicle.VehicleServiceType.VehicleServiceTypeWifi).isChecked());
        // Saving sends the switch states as they are now.
        services.getView().findViewById(R.id.profile_personal_info_validate_action).performClick();

        saved(DriverServicesFragment.class);
        User.Driver driver = stored(dan).driver;
        assertFalse(driver.proposedCriterias.contains(Vehicle.VehicleServiceType.VehicleServiceTypePets));
        assertTrue(driver.proposedCriterias.contains(Vehicle.VehicleServiceType.VehicleServiceTypeWifi));
        // Water was never touched and is still offered.
        assertTrue(driver.proposedCriterias.contains(Vehicle.VehicleServiceType.VehicleServiceTypeWater));
        // The wifi settings saved from the services flow are stored as enabled.
        assertTrue(driver.wifi.enabled);
        assertEquals("DanCab", driver.wifi.ssid);
    }

    /** Wifi on board: both fields are needed; once saved and enabled, the wifi service is offered. */
    @Test
    public void wifiIsSavedOnlyWithBothFields() throws Exception {
        launchDriver(true);
        openRow(R.id.profile_car_infos_wifi_setting);
        DriverProfileWifiFragment wifi = screen(main, DriverProfileWifiFragment.class);
        type(wifi, R.id.profile_wifi_ssid_field, "DanCab");
        // With the password empty, validating shows no dialog and nothing is saved, so the
        // driver's wifi stays null.
        wifi.getView().findViewById(R.id.profile_wifi_validate_action).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(stored(dan).driver.wifi);

        // With both fields filled, a confirmation dialog appears; accepting it saves and closes
        // the screen.
        type(wifi, R.id.profile_wifi_pass_field, "pass1234");
        wifi.getView().findViewById(R.id.profile_wifi_validate_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        saved(DriverProfileWifiFragment.class);
        User.Driver driver = stored(dan).driver;
        assertEquals("DanCab", driver.wifi.ssid);
        assertEquals("pass1234", driver.wifi.password);
        assertTrue(driver.wifi.enabled);
        // Saving enabled wifi also adds the wifi service to the proposed criteria.
        assertTrue(driver.proposedCriterias.contains(Vehicle.VehicleServiceType.VehicleServiceTypeWifi));
    }

    /** A validated driver's documents and vehicle are shown but cannot be edited nor saved. */
    @Test
    public void validatedDriverCannotEditDocumentsNorVehicle() throws Exception {
        launchDriver(true);
        openRow(R.id.profile_authorizations_licence_setting);
        DriverProfileLicenceFragment licence = screen(main, DriverProfileLicenceFragment.class);
        // The validated driver's licence number DL1 is shown, but its field is disabled and the
        // photo button is INVISIBLE, so it keeps its space in the layout.
        assertEquals("DL1", text(licence, R.id.profile_licence_number_field));
        assertFalse(licence.getView().findViewById(R.id.profile_licence_number_field).isEnabled());
        assertEquals(View.INVISIBLE, licence.getView().findViewById(R.id.profile_Licence_action).getVisibility());
        // Back returns to the driver menu, whose vehicle row is opened next.
        main.onBackPressed();
        tapRow(screen(main, DriverProfileFragment.class).getView().findViewById(R.id.profile_car_infos_car_setting));
        DriverProfileVehicleFragment vehicle = screen(main, DriverProfileVehicleFragment.class);
        // Both the plate field and the save button are disabled, so nothing can be sent.
        assertFalse(vehicle.getView().findViewById(R.id.profile_vehicle_plate_field).isEnabled());
        assertFalse(vehicle.getView().findViewById(R.id.profile_personal_info_validate_action).isEnabled());
    }
}
