/*
 * Collects a client's first name, last name and gender during registration and saves them to the
 * user record on the server. onViewCreated fills the labels from Services.dico(), marks each field
 * that Services.config() requires with an asterisk, and prefills the inputs from getUser(). The
 * gender picker writes its choice straight into getUser(). The submit button copies the names and
 * the stored phone number into getUser() only after check() passes, then sends that user through
 * userUpdate. A successful reply becomes the session's current user and the connexion activity
 * logs in. The bound view fields are set in onCreateView and cleared in onDestroyView, so they are
 * only usable between those two calls.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.gui.CustomCompatEditText;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class ClientPersonalInfosFragment extends BaseFragment {

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.user_firstname_input)
    TextInputLayout userFirstNameInput;
    @BindView(R.id.user_firstname)
    AppCompatEditText userFirstname;
    @BindView(R.id.user_lastname_input)
    TextInputLayout userLastNameInput;
    @BindView(R.id.user_lastname)
    AppCompatEditText userLastName;
    @BindView(R.id.user_infos_submit)
    Button userInfosSubmit;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.register_gender)
    CustomCompatEditText registerGender;
    @BindView(R.id.register_gender_input)
    TextInputLayout registerGenderInput;
    @BindView(R.id.register_gender_button)
    Button registerGenderButton;
    /**
     * Returned by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it to null the
     * view fields again.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id goes into the base fragment's idLayout here in onCreate, so it is in place
        // before onCreateView runs.
        idLayout = R.layout.fragment_personal_infos;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setClientToolbar(false, 6);
        // The close icon only asks for confirmation. The user is sent back to UserChoiceFragment
        // only when the dialog's confirm button is pressed; dismissing the dialog leaves them on
        // this screen.
        getConnexionActivity().showCloseBackIcon(getColor$(R.color.black_taxi), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialogUtils.showalertDialog(getActivity(), Services.dico().getString("dico.authentication.register.cancelConfirmation"),

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                navFragment(new UserChoiceFragment(), false, false, true, true);

                            }
                        });


            }
        });

        titleText.setText(Services.dico().getString("dico.authentication.register.name.title"));
        // A hint gets a trailing "*" only when the config marks that field as required, for
        // example the first-name label plus "*". check() enforces the same per-field rule.
        userFirstNameInput.setHint(Services.dico().getString("dico.authentication.register.name.labelFirstName") + (Services.config().isClientFieldRequired("firstname") ? "*" : ""));
        userLastNameInput.setHint(Services.dico().getString("dico.authentication.register.name.labelLastName") + (Services.config().isClientFieldRequired("lastname") ? "*" : ""));
        registerGenderInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step1.gender.label") + (Services.config().isClientFieldRequired("gender") ? "*" : ""));

        // Next on the first-name keyboard moves focus to the last name, and the last name ends
        // input with Done.
        userFirstname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        userLastName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Prefill copies only values that are present; a null name or gender leaves that input as
        // laid out.
        if (getUser() != null) {

            if (getUser().firstname != null) {
                userFirstname.setText(getUser().firstname);
            }
            if (getUser().lastname != null) {
                userLastName.setText(getUser().lastname);
            }
            if (getUser().gender != null) {
                registerGender.setText(getUser().gender.getDisplayName());
            }
        }
        registerGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two arrays are parallel and must keep the same order, because the dialog's
                // index `which` selects from both; for example, which = 2 gives GENDER_FEMALE and
                // its display name.
                User.Gender[] genderStringList = new User.Gender[]{User.Gender.GENDER_UNKNOWN, User.Gender.GENDER_MALE, User.Gender.GENDER_FEMALE};
                String[] items = new String[]{User.Gender.GENDER_UNKNOWN.getDisplayName(), User.Gender.GENDER_MALE.getDisplayName(), User.Gender.GENDER_FEMALE.getDisplayName()};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerGender.setText(genderStringList[which].getDisplayName());
                        // The gender is stored on the user as soon as it is picked, not at submit
                        // time, so the update request sends whatever is in getUser() at that
                        // moment.
                        if (getUser() != null) {
                            getUser().gender = genderStringList[which];
                        }
                        dialog.dismiss();
                    }
                });

                builder.create().show();

            }
        });
        // "Suivant" is passed to the dictionary as the fallback text for this key.
        userInfosSubmit.setText(Services.dico().getString("dico.common.navigation.next", "Suivant"));

        userInfosSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The keyboard is hidden on every tap, whether or not validation passes.
                Application.hideKeyboard(getActivity());
                if (check()) {
                    if (getConnexionActivity() != null)
                        getConnexionActivity().setProgress(true);
                    // The names are stored as typed, untrimmed, even though check() tests the
                    // trimmed text.
                    getUser().firstname = userFirstname.getText().toString();
                    getUser().lastname = userLastName.getText().toString();
                    // The phone number comes from the installation manager, not from this screen.
                    getUser().phoneNumber = Services.installationManager().getPhone();
                    // The progress indicator is turned off on both the response and the failure
                    // path. Each path first checks that the connexion activity is still present,
                    // because the callback can arrive after the fragment has left it.
                    Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {

                        @Override
                        public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {

                            super.onResponse(call, response);
                            if (getConnexionActivity() != null)
                                getConnexionActivity().setProgress(false);
                            // On an unsuccessful status the progress is hidden and the user stays
                            // on this screen.
                            if (response.isSuccessful()) {

                                // The document's primary resource is the updated user returned by
                                // the server.
                                User user = response.body().get();

                                Services.session().setCurrentUser(user);

                                if (getConnexionActivity() != null)

                                    getConnexionActivity().loginUser();

                            }
                        }

                        @Override
                        public void onFailure(Call<Document<User>> call, Throwable t) {

                            super.onFailure(call, t);
                            if (getConnexionActivity() != null)
                                getConnexionActivity().setProgress(false);
                        }
                    });
                }

            }
        });
    }

    /**
     * Errors on all three inputs are cleared first, so none remains from an earlier attempt. The
     * fields are then tested in order (first name, last name, gender), and the method stops at the
     * first failure, so at most one error is shown. Text made only of spaces counts as empty, and
     * a field that is not required never fails.
     */
    private boolean check() {

        userFirstNameInput.setError(null);
        userLastNameInput.setError(null);
        registerGenderInput.setError(null);

        if (Services.config().isClientFieldRequired("firstname") && TextUtils.isEmpty(userFirstname.getText().toString().trim())) {

            userFirstNameInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.firstname.errors.missingParameter"));
            return false;
        }
        if (Services.config().isClientFieldRequired("lastname") && TextUtils.isEmpty(userLastName.getText().toString().trim())) {

            userLastNameInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.lastname.errors.missingParameter"));
            return false;
        }

        if (Services.config().isClientFieldRequired("gender") && TextUtils.isEmpty(registerGender.getText().toString().trim())) {
            registerGenderInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step1.gender.errors.missingParameter"));
            return false;
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the base class returns the inflated view, because the lookups run
        // against that view.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound field; unbinding a second time throws IllegalStateException.
        unbinder.unbind();
    }
}
