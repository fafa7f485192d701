/*
 * Collects the driver's two billing address lines during registration, then sends the updated user
 * to the server and moves on to the city step. The screen fills both fields from the current user
 * when that user already has a billing address. The button runs check() first, which applies the
 * required-field rules from configuration, and only then runs saveAndNext(). saveAndNext() writes
 * the text into the user object returned by getUser() and sends the update asynchronously. When
 * the response has a body, it stores the returned user in the session and navigates to
 * DriverRegisterCityFragment. Views are bound in onCreateView and released in onDestroyView, so
 * the bound fields hold views only between those two calls.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterAddressFragment extends BaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and used in onDestroyView to null the bound fields;
     * it is null before the first view is created.
     */
    Unbinder unbinder;

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;
    @BindView(R.id.register_driver_address_first)
    AppCompatEditText registerDriverAddressFirst;
    @BindView(R.id.register_driver_address_first_input)
    TextInputLayout registerDriverAddressFirstInput;
    @BindView(R.id.register_driver_address_second)
    AppCompatEditText registerDriverAddressSecond;
    @BindView(R.id.register_driver_address_second_input)
    TextInputLayout registerDriverAddressSecondInput;

    @BindView(R.id.signin_button)
    Button signinButton;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's newConnexion flag each time this fragment is created, before
        // any view exists.
        getConnexionActivity().newConnexion = true;
        idLayout = R.layout.fragment_taxi_register_address;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Bind only after the base class has produced the view: every BindView field is looked up
        // in it, and a missing or mistyped id throws here.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields once the view is gone; the binding throws IllegalStateException
        // if unbind runs twice, so it must stay paired one-to-one with the bind in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true,8);

        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step3.title"));

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        // Both fields get the same white text and underline styling used on the driver background
        // set just above.
        setDriverUI(registerDriverAddressFirstInput,registerDriverAddressFirst);
        setDriverUI(registerDriverAddressSecondInput,registerDriverAddressSecond);

        // The hint is the dictionary label plus an asterisk when configuration marks the field
        // required, e.g. label "Address" becomes "Address*"; the next line inverts the condition
        // but gives the same result.
        registerDriverAddressFirstInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step3.billingAddressLine1.label")+(Services.config().isDriverFieldRequired("billingAddressLine1")? "*" : ""));
        registerDriverAddressSecondInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step3.billingAddressLine2.label")+(!Services.config().isDriverFieldRequired("billingAddressLine2")? "" : "*"));

        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step3.submit"));

        // Prefill happens only when the user, its driver and its billing address all exist;
        // otherwise both fields start empty.
        if(getUser() != null && getUser().driver != null && getUser().driver.billingAddress != null) {
            registerDriverAddressFirst.setText(getUser().driver.billingAddress.billingAddressLine1);
            registerDriverAddressSecond.setText(getUser().driver.billingAddress.billingAddressLine2);
        }

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Validation must pass before anything is saved or sent; on failure the error
                    // is already shown on the field and the click ends here.
                    if(!check())
                        return;
                    saveAndNext();
            }
        });

    }

    /**
     * Clears both errors first so a message from an earlier attempt does not linger, then stops at
     * the first failing field, so at most one error is shown. A field that contains only spaces
     * counts as empty because of trim(). A field that is not required passes even when it is
     * empty.
     */
    private boolean check(){
        registerDriverAddressFirstInput.setError(null);
        registerDriverAddressSecondInput.setError(null);

        if(Services.config().isDriverFieldRequired("billingAddressLine1") && TextUtils.isEmpty(registerDriverAddressFirst.getText().toString().trim())) {
            registerDriverAddressFirstInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step3.billingAddressLine1.errors.missingParameter"));
            return false;
        }

        if(Services.config().isDriverFieldRequired("billingAddressLine2") && TextUtils.isEmpty(registerDriverAddressSecond.getText().toString().trim())) {
            registerDriverAddressSecondInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step3.billingAddressLine2.errors.missingParameter"));
            return false;
        }
        return true;
    }

    /**
     * Stores the raw text, not the trimmed text that check() tested, so surrounding spaces are
     * sent to the server.
     */
    private void saveAndNext(){
        Application.hideKeyboard(getActivity());

        // Creates the address object on first use so the two line assignments below have a target.
        if(getUser().driver.billingAddress == null) {
            getUser().driver.billingAddress = new User.DriverBillingAddress();
        }

        getUser().driver.billingAddress.billingAddressLine1 = registerDriverAddressFirst.getText().toString();
        getUser().driver.billingAddress.billingAddressLine2 = registerDriverAddressSecond.getText().toString();

        // Sends the whole user with its id. Only a non-null body replaces the session user and
        // advances to the city step; any other response leaves the user on this screen after
        // MyCallback's own handling in super.onResponse.
        Services.api().userUpdate(getUser().getId(),getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if(response.body() != null){
                    Services.session().setCurrentUser(response.body().get());
                    navConnection(new DriverRegisterCityFragment());
                }
            }
        });

    }

    /**
     * Applies the Item hint style to the layout and white text, highlight and underline tint to
     * the edit text. The parameter named registerDriverFirstName receives whichever edit text is
     * passed in.
     */
    private void setDriverUI(TextInputLayout textInputLayout,AppCompatEditText registerDriverFirstName){
        // Textinput
        textInputLayout.setHintTextAppearance(R.style.Item);
        // Text input
        registerDriverFirstName.setTextColor(getColor$(R.color.white));
        registerDriverFirstName.setHighlightColor(getColor$(R.color.white));
        registerDriverFirstName.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }

}
