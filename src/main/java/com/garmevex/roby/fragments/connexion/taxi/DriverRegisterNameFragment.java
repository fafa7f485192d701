/*
 * Collects a driver's first name, last name and gender during registration, sends them to the back
 * end in a user update, then moves on to DriverRegisterTVAFragment. Labels come from
 * Services.dico(), and Services.config() decides for each field whether it is hidden and whether
 * it is required. A required field gets a star in its hint, and check rejects it when it is empty.
 * Fields are prefilled from getUser(); gender is chosen in a dialog and written to the user at
 * once, while the names are copied over only in saveAndNext. The close icon offers to turn the
 * account back into a client account through a separate back-end call.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterNameFragment extends BaseFragment {

    // Global
    Unbinder unbinder;

    // Binding View

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    @BindView(R.id.register_driver_name_firstname)
    AppCompatEditText registerDriverNameFirstname;

    @BindView(R.id.register_driver_name_firstname_input)
    TextInputLayout registerDriverNameFirstnameInput;

    @BindView(R.id.register_driver_name_lastname)
    AppCompatEditText registerDriverNameLastname;

    @BindView(R.id.register_driver_name_lastname_input)
    TextInputLayout registerDriverNameLastnameInput;

    @BindView(R.id.register_driver_name_gender)
    AppCompatEditText registerDriverNameGender;

    @BindView(R.id.register_driver_name_gender_input)
    TextInputLayout registerDriverNameGenderInput;

    @BindView(R.id.signin_button)
    Button signinButton;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    /**
     * Opens the gender picker, which fills the gender edit text with the chosen value.
     */
    @BindView(R.id.register_driver_name_gender_button) Button registerDriverNameGenderButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the connexion activity as running a new connection; the client-transfer success
        // path sets it back to false.
        getConnexionActivity().newConnexion = true;
        // idLayout is assigned here, before super.onCreateView runs in onCreateView.
        idLayout = R.layout.fragment_taxi_register_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null until the next onCreateView binds them again.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getConnexionActivity().setDriverToolbar(true, 6);

        // The close icon asks whether to become a client instead; the no button is given a null
        // listener.
        getConnexionActivity().showCloseBackIcon(getColor(R.color.white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialogUtils.showAlertDialog(getActivity(), Services.dico().getString("dico.driver.menu.becomeClientPopup.title"),
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.subtitle"),
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.actions.yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // With no signed-in user, the yes choice does nothing. Otherwise
                                // the session user type and the config auth mode switch to client
                                // before the request is sent, so both already read as client while
                                // it is in flight.
                                if(Services.session().getCurrentUser() != null) {
                                    Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                    Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                    // Asks the back end to turn the current user's account into a
                                    // client account, identified by the user's id.
                                    Services.api().transferToClientAction(Services.session().getCurrentUser().getId()).enqueue(new MyCallback<Void>(getActivity()) {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            super.onResponse(call, response);

                                            if(response.isSuccessful()) {
                                                // The response can arrive after the fragment has
                                                // left its activity, so the activity is checked
                                                // before it is used.
                                                if (getConnexionActivity() != null) {
                                                    getConnexionActivity().newConnexion = false;
                                                    Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                                    // Logs in again, so the session holds the
                                                    // account as the back end made it: a client.
                                                    getConnexionActivity().checkUserAndStart();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            // A failure gets only the handling in MyCallback, and
                                            // the session and config keep the client mode set
                                            // before the call.
                                            super.onFailure(call, t);
                                        }
                                    });
                                }

                            }
                        }, Services.dico().getString("dico.driver.menu.becomeClientPopup.actions.no"), null);

            }
        });

        // Sets the driver background; setDriverUI below turns each field's text, highlight and
        // underline white against it.
        mainContainer.setBackgroundColor(getColor(R.color.driver_common_background));


        setDriverUI(registerDriverNameFirstnameInput, registerDriverNameFirstname);
        setDriverUI(registerDriverNameLastnameInput, registerDriverNameLastname);
        setDriverUI(registerDriverNameGenderInput, registerDriverNameGender);


        // A hidden field takes its whole TextInputLayout, edit text included, out of the layout.
        if(Services.config().isDriverFieldHidden("firstname"))
            registerDriverNameFirstnameInput.setVisibility(View.GONE);

        if(Services.config().isDriverFieldHidden("lastname"))
            registerDriverNameLastnameInput.setVisibility(View.GONE);

        if(Services.config().isDriverFieldHidden("gender"))
            registerDriverNameGenderInput.setVisibility(View.GONE);

        // SETUP TEXT
        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step1.title"));
        // The hint gets a trailing star when the config marks the field required; for a label
        // First name, a required field shows First name*.
        registerDriverNameFirstnameInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step1.firstname.label") + (Services.config().isDriverFieldRequired("firstname") ? "*" : ""));
        registerDriverNameLastnameInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step1.lastname.label") + (Services.config().isDriverFieldRequired("lastname") ? "*" : ""));
        registerDriverNameGenderInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step1.gender.label") +  (Services.config().isDriverFieldRequired("gender") ? "*" : ""));


        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step1.submit"));

        // Prefills from the current user and skips each null value, so that field stays empty;
        // gender shows its display name, not the enum.
        if (getUser() != null) {
            if (getUser().firstname != null) {
                registerDriverNameFirstname.setText(getUser().firstname);
            }
            if (getUser().lastname != null) {
                registerDriverNameLastname.setText(getUser().lastname);
            }
            if (getUser().gender != null) {
                registerDriverNameGender.setText(getUser().gender.getDisplayName());
            }
        }

        registerDriverNameGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both arrays list the genders in the same order, so the tapped position picks the
                // matching entry: position 1 shows the display name of GENDER_MALE and stores
                // GENDER_MALE.
                User.Gender[] genderStringList = new User.Gender[]{
                        User.Gender.GENDER_UNKNOWN,
                        User.Gender.GENDER_MALE,
                        User.Gender.GENDER_FEMALE,
                };
                String[] colorNameList = new String[]{
                        User.Gender.GENDER_UNKNOWN.getDisplayName(),
                        User.Gender.GENDER_MALE.getDisplayName(),
                        User.Gender.GENDER_FEMALE.getDisplayName()
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                builder.setItems(colorNameList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        registerDriverNameGender.setText(genderStringList[position].getDisplayName());
                        // The chosen gender goes straight onto the user object, which saveAndNext
                        // later sends; with no user, only the text field changes.
                        if(getUser() != null)
                            getUser().gender = genderStringList[position];
                        dialog.dismiss();
                    }
                });

                builder.create().show();

            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless every required field passes; check has already put the
                // error under the failing field.
                if (check()) {
                    saveAndNext();
                }
            }
        });
    }

    /**
     * Returns false at the first empty required field, checked in the order first name, last name,
     * gender, so at most one error shows at a time. Text is trimmed before the test, so a field
     * holding only spaces counts as empty, and a field that is not required always passes.
     */
    private boolean check() {

        // Errors from an earlier attempt are cleared first, so a field fixed since then loses its
        // message.
        registerDriverNameFirstnameInput.setError(null);
        registerDriverNameLastnameInput.setError(null);
        registerDriverNameGenderInput.setError(null);

        if (Services.config().isDriverFieldRequired("firstname") && TextUtils.isEmpty(registerDriverNameFirstname.getText().toString().trim())) {
            registerDriverNameFirstnameInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("lastname") && TextUtils.isEmpty(registerDriverNameLastname.getText().toString().trim())) {
            registerDriverNameLastnameInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"));
            return false;
        }
        // Gender is judged by its edit text, which the picker fills with a display name.
        if (Services.config().isDriverFieldRequired("gender") && TextUtils.isEmpty(registerDriverNameGender.getText().toString().trim())) {
            registerDriverNameGenderInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.gender.errors.missingParameter"));
            return false;
        }
        return true;
    }

    /**
     * Expects getUser() to return a user. The names are stored as typed, the gender was already
     * set by the picker, and the whole user object is sent.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());
        // Copies the raw text with any surrounding spaces; check trimmed it only to test for
        // emptiness.
        getUser().firstname = registerDriverNameFirstname.getText().toString();
        getUser().lastname = registerDriverNameLastname.getText().toString();

        // Sends the user under its id; MyCallback sees the response first through
        // super.onResponse.
        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);

                // Only a response with a body moves the flow on. The server's copy of the user
                // replaces the session's current user before DriverRegisterTVAFragment opens;
                // without a body, the screen stays as it is.
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    navConnection(new DriverRegisterTVAFragment());
                }
            }
        });


    }

    /**
     * Gives one input white text, a white highlight, a white underline tint and the Item hint
     * style, so it matches the driver background set in onViewCreated.
     */
    private void setDriverUI(TextInputLayout input, AppCompatEditText text) {
        input.setHintTextAppearance(R.style.Item);
        text.setTextColor(getColor(R.color.white));
        text.setHighlightColor(getColor(R.color.white));
        text.setSupportBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
    }
}
