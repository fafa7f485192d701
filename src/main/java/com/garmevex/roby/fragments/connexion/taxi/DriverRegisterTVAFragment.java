/*
 * Collects a driver's company name and VAT number during registration, prefills them from the
 * current user, and sends them to the server. onCreate sets the layout id and a flag on the host
 * activity. onCreateView binds the views through ButterKnife. onViewCreated styles the two fields,
 * hides them or marks them required according to Services.config(), and wires the submit button. A
 * click runs check, which stops at the first empty required field. Only if check passes does
 * saveAndNext copy the text into the user's driver record, call userUpdate and, when the response
 * has a body, store the returned user and move on to the address step.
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

public class DriverRegisterTVAFragment extends BaseFragment {

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;
    @BindView(R.id.register_driver_tva_company)
    AppCompatEditText registerDriverTvaCompany;
    @BindView(R.id.register_driver_tva_company_input)
    TextInputLayout registerDriverTvaCompanyInput;
    @BindView(R.id.register_driver_tva)
    AppCompatEditText registerDriverTva;
    @BindView(R.id.register_driver_tva_input)
    TextInputLayout registerDriverTvaInput;
    @BindView(R.id.signin_button)
    Button signinButton;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    /**
     * Holds the binding from onCreateView until onDestroyView. Unbinding nulls every bound view
     * field, so no view may be touched after onDestroyView.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registration fragments in this flow set this flag on the host connection activity
        // when they are created.
        getConnexionActivity().newConnexion = true;
        // onCreate runs before onCreateView, so this id is already set when super.onCreateView is
        // called.
        idLayout = R.layout.fragment_taxi_register_tva;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the annotated fields to views inside the layout that super.onCreateView returned.
        // The returned Unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind on the same binding throws IllegalStateException, so this must run once
        // per onCreateView.
        unbinder.unbind();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes true and the step value 7 to the host toolbar unchanged; the vehicle step passes
        // 11.
        getConnexionActivity().setDriverToolbar(true, 7);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        setDriverUI(registerDriverTvaCompanyInput, registerDriverTvaCompany);
        setDriverUI(registerDriverTvaInput, registerDriverTva);

        // GONE removes the field from the layout entirely. check still tests only the required
        // flag, not this hidden flag.
        if (Services.config().isDriverFieldHidden("company")) {
            registerDriverTvaCompanyInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("vatNumber")) {
            registerDriverTvaInput.setVisibility(View.GONE);
        }

        // The hint is the dictionary label plus an asterisk when the field is required. For
        // example, a required field with the label "Company" shows "Company*".
        registerDriverTvaCompanyInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step2.company.label") + (Services.config().isDriverFieldRequired("company") ? "*" : ""));
        registerDriverTvaInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step2.vatNumber.label") + (Services.config().isDriverFieldRequired("vatNumber") ? "*" : ""));
        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step2.submit"));

        // Only non-null values are copied in, so a field with no stored value stays empty and
        // keeps showing its hint.
        if (getUser() != null) {
            if (getUser().driver != null && getUser().driver.company != null) {
                registerDriverTvaCompany.setText(getUser().driver.company);
            }
            if (getUser().driver != null && getUser().driver.vatNumber != null) {
                registerDriverTva.setText(getUser().driver.vatNumber);
            }
        }

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()) {
                    saveAndNext();
                }
            }
        });
    }

    /**
     * Returns true only when every required field holds non-blank text. Fields are checked in
     * order (company, then VAT number), and it returns at the first failure, so at most one error
     * is shown at a time.
     */
    private boolean check() {
        // Clears the previous errors first, so a field that has since been filled no longer shows
        // a stale message.
        registerDriverTvaCompanyInput.setError(null);
        registerDriverTvaInput.setError(null);

        // Trimming makes a value of only spaces count as empty, so "   " fails the check.
        if (Services.config().isDriverFieldRequired("company") && TextUtils.isEmpty(registerDriverTvaCompany.getText().toString().trim())) {
            registerDriverTvaCompanyInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step2.company.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vatNumber") && TextUtils.isEmpty(registerDriverTva.getText().toString().trim())) {
            registerDriverTvaInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step2.vatNumber.errors.missingParameter"));
            return false;
        }

        return true;
    }


    /**
     * Must only run after check passes. Writes the field text into the current user before the
     * request, so the local user already holds the edits even if the request fails.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());

        // Creates the driver record when it is missing, so the two assignments below cannot hit a
        // null driver.
        if (getUser().driver == null) {
            getUser().driver = new User.Driver();
        }

        // Stores the text untrimmed; trimming is used only for the emptiness test in check.
        getUser().driver.company = registerDriverTvaCompany.getText().toString();
        getUser().driver.vatNumber = registerDriverTva.getText().toString();

        // The request runs asynchronously. The callback is created with the activity, and
        // super.onResponse runs before this fragment's own handling.
        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);

                // With no body, nothing is stored and no navigation happens, so the user stays on
                // this step.
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    navConnection(new DriverRegisterAddressFragment());
                }
            }
        });
    }

    /**
     * Applies the driver styling to a field pair: white text, white highlight and a white
     * underline tint, plus the Item style for the hint.
     */
    private void setDriverUI(TextInputLayout textInputLayout, AppCompatEditText editText) {
        textInputLayout.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));

        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
