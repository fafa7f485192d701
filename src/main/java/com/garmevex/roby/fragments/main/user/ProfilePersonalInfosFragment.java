/*
 * Edits the signed-in user's personal details on a form whose views are bound by ButterKnife.
 * onCreateView binds the fields, and onViewCreated fills them from the session user, sets the
 * hints and wires the phone, gender and save buttons. A new phone number comes back through
 * onActivityResult, which stores the number and its token in the installation manager. The save
 * button validates with check, then sends the session user to the API through updateUser and goes
 * back once the update succeeds. For drivers, every input follows the config's account-edition
 * check, and isFormEnabled reads those enabled states to decide whether saving is possible.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.UserPhoneActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manage update user personal infos fragment.
 *
 */
public class ProfilePersonalInfosFragment extends BaseFragment {

    @BindView(R.id.profile_personal_infos_title)
    TextView profilePersonalInfosTitle;
    @BindView(R.id.profile_personal_info_firstname_field)
    EditText profilePersonalInfoFirstnameField;
    @BindView(R.id.profile_personal_info_firstname)
    TextInputLayout profilePersonalInfoFirstname;
    @BindView(R.id.profile_personal_info_lastname_field)
    EditText profilePersonalInfoLastnameField;
    @BindView(R.id.profile_personal_info_lastname)
    TextInputLayout profilePersonalInfoLastname;
    @BindView(R.id.profile_personal_info_phone_field)
    EditText profilePersonalInfoPhoneField;
    @BindView(R.id.profile_personal_info_phone)
    TextInputLayout profilePersonalInfoPhone;
    @BindView(R.id.profile_personal_info_phone_button)
    Button profilePersonalInfoPhoneButton;
    @BindView(R.id.profile_personal_info_validate_action)
    Button profilePersonalInfoValidateAction;
    @BindView(R.id.profile_personal_info_email_field)
    EditText profilePersonalInfoEmailField;
    @BindView(R.id.profile_personal_info_email)
    TextInputLayout profilePersonalInfoEmail;
    @BindView(R.id.profile_personal_info_gender_field)
    EditText profilePersonalInfoGenderField;
    @BindView(R.id.profile_personal_info_gender)
    TextInputLayout profilePersonalInfoGender;
    @BindView(R.id.profile_personal_info_gender_button)
    Button profilePersonalInfoGenderButton;

    /**
     * Gender chosen on the form. It starts null, takes the session user's gender in onViewCreated,
     * changes when a dialog item is picked and is written to the session user on save.
     */
    private User.Gender selectedGender = null;

    public ProfilePersonalInfosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the layout id is already set when
        // super.onCreateView returns the root view that ButterKnife binds.
        this.idLayout = R.layout.fragment_profile_personal_infos;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the toolbar title, enabled views and white navigation icon are
        // restored after coming back from another screen such as the phone activity.
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The analytics event name depends on whether the user is a client; with no user, nothing
        // is logged.
        if (getUser() != null) {
            if (getUser().isClient) {
                Services.analytics().logEvent("client_settings_personal_display");
            } else {
                Services.analytics().logEvent("driver_settings_personal_display");
            }
        }

        profilePersonalInfoFirstname.setHint(Services.dico().getString("dico.client.parameters.firstname"));
        // Fields are filled only for non-empty values, so a null or empty name leaves the field
        // with its layout default.
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().firstname)) {
            profilePersonalInfoFirstnameField.setText(Services.session().getCurrentUser().firstname);
        }

        profilePersonalInfoLastname.setHint(Services.dico().getString("dico.client.parameters.lastname"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().lastname)) {
            profilePersonalInfoLastnameField.setText(Services.session().getCurrentUser().lastname);
        }

        profilePersonalInfoPhone.setHint(Services.dico().getString("dico.client.parameters.firstname"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().phoneNumber)) {
            profilePersonalInfoPhoneField.setText(Services.session().getCurrentUser().phoneNumber);
        }

        profilePersonalInfoEmail.setHint(Services.dico().getString("dico.client.parameters.email"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().email)) {
            profilePersonalInfoEmailField.setText(Services.session().getCurrentUser().email);
        }

        profilePersonalInfoPhone.setHint(Services.dico().getString("dico.client.parameters.phoneNumber"));
        // Opens the phone screen with request code 200; its result arrives in onActivityResult.
        profilePersonalInfoPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserPhoneActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        profilePersonalInfoGender.setHint(Services.dico().getString("dico.client.parameters.gender"));
        profilePersonalInfoGenderField.setText(Services.session().getCurrentUser().gender.getDisplayName());
        selectedGender = Services.session().getCurrentUser().gender;
        // The two arrays are parallel: the dialog shows genderList, and the picked index reads the
        // enum at the same position in genderStringList. Both must keep the same order; for
        // example, tapping the second item (i = 1) shows the male label and sets GENDER_MALE.
        final User.Gender[] genderStringList = {User.Gender.GENDER_UNKNOWN, User.Gender.GENDER_MALE, User.Gender.GENDER_FEMALE};
        final String[] genderList = {
                User.Gender.GENDER_UNKNOWN.getDisplayName(),
                User.Gender.GENDER_MALE.getDisplayName(),
                User.Gender.GENDER_FEMALE.getDisplayName()};
        profilePersonalInfoGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

                builder.setItems(genderList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        profilePersonalInfoGenderField.setText(genderList[i]);
                        profilePersonalInfoGenderField.clearFocus();
                        selectedGender = genderStringList[i];
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        // Only drivers are restricted here. Every field and both buttons follow the same
        // account-edition check, so a driver without it sees a read-only form, while clients keep
        // the layout's enabled state.
        if (Services.session().getCurrentUser().isDriver) {
            profilePersonalInfoFirstnameField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoLastnameField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoPhoneField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoEmailField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoGenderField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoPhoneButton.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
            profilePersonalInfoGenderButton.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));
        }

        profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));
        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check returns false at the first missing value, leaving the session user
                // unchanged.
                if (check()) {
                    // The values are written into the session user object before any request, so
                    // the local copy keeps them even if the update later fails.
                    Services.session().getCurrentUser().firstname = profilePersonalInfoFirstnameField.getText().toString();
                    Services.session().getCurrentUser().lastname = profilePersonalInfoLastnameField.getText().toString();
                    Services.session().getCurrentUser().gender = selectedGender;
                    // The phone goes through a separate first update only when a phone token is
                    // stored (set by onActivityResult after the phone screen) and the field is not
                    // empty. Otherwise the user is sent once through updateUser, with phoneNumber
                    // untouched.
                    if (!TextUtils.isEmpty(Services.installationManager().getPhoneToken()) && !TextUtils.isEmpty(profilePersonalInfoPhoneField.getText().toString())) {
                        Services.session().getCurrentUser().phoneNumber = profilePersonalInfoPhoneField.getText().toString();
                        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser())
                                .enqueue(new MyCallback<Document<User>>(null) {
                                    @Override
                                    public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                                        super.onResponse(call, response);
                                        // When there is a body, the returned user replaces the
                                        // session user and updateUser sends it again; with no
                                        // body, updateUser is not called and the screen stays
                                        // open.
                                        if (response.body() != null) {
                                            Services.session().setCurrentUser(response.body().get());

                                            updateUser();
                                        }
                                    }
                                });
                    } else {
                        updateUser();
                    }
                }
            }
        });
        // Both the enabled state and the background come from isFormEnabled, which has to run
        // after the driver enable flags above so it sees them. For example, a driver without
        // account edition gets a disabled button on the grey background.
        profilePersonalInfoValidateAction.setEnabled(isFormEnabled());
        profilePersonalInfoValidateAction.setBackground(getDrawable$(isFormEnabled() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen here, before onViewCreated, which reads every bound field.
        ButterKnife.bind(this, parent);

        return parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when resultCode is 200 and both the phone and its token are non-empty. The
        // token saved here is what later lets the save button send the new number.
        if (resultCode == 200) {
            String phone = data.getStringExtra("phone");
            String token = data.getStringExtra("phoneToken");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token)) {
                profilePersonalInfoPhoneField.setText(phone);

                Services.installationManager().setPhone(phone);
                Services.installationManager().setPhoneToken(token);
            }
        }
    }

    /**
     * Clears the old errors, then validates firstname, lastname and gender in that order. It stops
     * at the first failure, so at most one error shows. Text is trimmed, so a value made only of
     * spaces counts as missing.
     */
    private boolean check() {
        this.profilePersonalInfoFirstname.setError(null);
        this.profilePersonalInfoLastname.setError(null);
        this.profilePersonalInfoGender.setError(null);

        if (TextUtils.isEmpty(this.profilePersonalInfoFirstnameField.getText().toString().trim())) {
            this.profilePersonalInfoFirstname.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"));
            return false;
        } else if (TextUtils.isEmpty(this.profilePersonalInfoLastnameField.getText().toString().trim())) {
            this.profilePersonalInfoLastname.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"));
            return false;
        } else if (TextUtils.isEmpty(this.profilePersonalInfoGenderField.getText().toString().trim())) {
            this.profilePersonalInfoGender.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.gender.errors.missingParameter"));
            return false;
        }

        return true;
    }

    /**
     * Sends the current session user to the API. Only when the response is successful and the main
     * activity is available does it refresh the profile there and navigate back; any other outcome
     * leaves the user on this screen.
     */
    private void updateUser() {
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser())
                .enqueue(new MyCallback<Document<User>>(getActivity()) {
                    @Override
                    public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (getMainActivity() != null) {
                                getMainActivity().setProfile();

                                getNavigationActivity().onBackPressed();
                            }
                        }
                    }
                });
    }

    /**
     * True for any client, or for another user when at least one visible section still has an
     * enabled field or button; false when there is no user at all.
     */
    private boolean isFormEnabled() {
        return getUser() != null &&
                (getUser().isClient ||
                        (profilePersonalInfoFirstname.getVisibility() == View.VISIBLE && profilePersonalInfoFirstnameField.isEnabled()) ||
                        (profilePersonalInfoLastname.getVisibility() == View.VISIBLE && profilePersonalInfoLastnameField.isEnabled()) ||
                        (profilePersonalInfoPhone.getVisibility() == View.VISIBLE && profilePersonalInfoPhoneField.isEnabled()) ||
                        (profilePersonalInfoEmail.getVisibility() == View.VISIBLE && profilePersonalInfoEmailField.isEnabled()) ||
                        (profilePersonalInfoGender.getVisibility() == View.VISIBLE && profilePersonalInfoGenderField.isEnabled()) ||
                        (profilePersonalInfoPhone.getVisibility() == View.VISIBLE && profilePersonalInfoPhoneButton.isEnabled()) ||
                        (profilePersonalInfoGender.getVisibility() == View.VISIBLE && profilePersonalInfoGenderButton.isEnabled()));
    }
}
