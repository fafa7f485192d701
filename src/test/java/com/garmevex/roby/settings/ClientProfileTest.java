package com.garmevex.roby.settings;

import static com.garmevex.roby.AppTestSupport.freshApp;
import static com.garmevex.roby.AppTestSupport.idleUntil;
import static com.garmevex.roby.settings.SettingsTestSupport.launchAs;
import static com.garmevex.roby.settings.SettingsTestSupport.screen;
import static com.garmevex.roby.settings.SettingsTestSupport.signUp;
import static com.garmevex.roby.settings.SettingsTestSupport.stored;
import static com.garmevex.roby.settings.SettingsTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.main.user.ProfileFragment;
import com.garmevex.roby.fragments.main.user.ProfilePersonalInfosFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientProfileTest {

    private SettingsTestSupport.Account ann;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
        ann = signUp("ann@example.com", false);
        main = launchAs(ann);
    }

    private ProfileFragment openProfile() throws Exception {
        main.findViewById(R.id.nav_header).performClick();
        return screen(main, ProfileFragment.class);
    }

    /** The drawer header opens the client's settings, whose first row shows him and opens his infos. */
    @Test
    public void profileMenuShowsTheUserAndOpensHisInfos() throws Exception {
        ProfileFragment profile = openProfile();
        TextView infos = profile.getView().findViewById(R.id.profile_personal_infos_setting).findViewById(R.id.item_settings_title);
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
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(User.Gender.GENDER_MALE.getDisplayName(),
                ((EditText) infos.getView().findViewById(R.id.profile_personal_info_gender_field)).getText().toString());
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
        idleUntil("a moment", () -> true);
        assertTrue(screen(main, ProfilePersonalInfosFragment.class) == infos);
        assertEquals("Ann", stored(ann).firstname);
    }
}
