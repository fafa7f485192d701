/*
 * Prefills the pro contact form from the session user's client.pro record and stored pro address,
 * and lets the address be replaced only through LocateFragment. Two fields carry state between the
 * click listeners and isFormCorrect: tempProPlace holds the chosen place and tempPhone holds the
 * last parsed phone. The validate listener runs isFormCorrect first, because that call resets and
 * refills tempPhone. It then writes a fresh ProCustomer and the address onto getUser() and calls
 * updateUser, which sends the session user and navigates only on success.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.user.ProfileFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Form for the pro account contact details: phone, email, company name and address. The validate
 * button saves them to the current user, then goes back when this screen was opened from
 * ProfileFragment, or moves on to ProAccountPurchaseFragment.
 */
public class ProAccountInformationsFragment extends BaseFragment {
    /**
     * Set by ProAccountInformationsFragment_ViewBinding when onCreateView calls ButterKnife.bind,
     * so these are null before that. The ...Field views are the inputs and the TextInputLayout
     * fields wrap them. Errors are shown on the EditText, and only the phone layout gets a hint
     * here.
     */
    @BindView(R.id.pro_infos_title)
    TextView proInfosTitle;
    @BindView(R.id.pro_infos_phone_field)
    EditText proInfosPhoneField;
    @BindView(R.id.pro_infos_phone)
    TextInputLayout proInfosPhone;
    @BindView(R.id.pro_infos_email_field)
    EditText proInfosEmailField;
    @BindView(R.id.pro_infos_email)
    TextInputLayout proInfosEmail;
    @BindView(R.id.pro_infos_company_field)
    EditText proInfosCompanyField;
    @BindView(R.id.pro_infos_company)
    TextInputLayout proInfosCompany;
    @BindView(R.id.pro_infos_address_field)
    EditText proInfosAddressField;
    @BindView(R.id.pro_infos_address)
    TextInputLayout proInfosAddress;
    @BindView(R.id.pro_infos_validate_action)
    Button profilePersonalInfoValidateAction;
    @BindView(R.id.pro_infos_address_button)
    Button proInfosAddressButton;

    /**
     * Seeded in onCreate from the user's stored pro address and replaced by the LocateFragment
     * callback. isFormCorrect requires it to be non-null, and on save its name is overwritten with
     * "pro".
     */
    private Place tempProPlace;

    /**
     * Refilled by each isFormCorrect run. It stays null when the phone field is empty, and the
     * save listener copies the phone text only when it is non-null.
     */
    private Phonenumber.PhoneNumber tempPhone;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_pro_infos;
        // Seeding here lets a user who keeps the stored address pass the address check without
        // opening the picker.
        if(getUser().getProAccountAddress() != null)
            tempProPlace = getUser().getProAccountAddress();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar title, white navigation icon and enabled views are
        // applied again each time this screen becomes active.
        getMainActivity().hideToolBar(false);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.client.pro.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the enableViews(true) from onResume once this screen's view is gone.
        getNavigationActivity().enableViews(false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Visible texts are looked up by key through Services.dico(), except the French error
        // messages and the button labels, which are written inline.
        proInfosTitle.setText(Services.dico().getString("dico.authentication.register.name.title"));

        proInfosPhone.setHint(Services.dico().getString("dico.phoneValidation.registration.step1.phoneNumber.label"));
        proInfosPhoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        // Tapping a field clears the error isFormCorrect left on it; the email, address and
        // company fields get the same listener below.
        proInfosPhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proInfosPhoneField.setError(null);
            }
        });

        proInfosEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        proInfosEmailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proInfosEmailField.setError(null);
            }
        });

        // Opens LocateFragment in place-return mode, starting from the stored pro address. The
        // picked place lands in tempProPlace, and its display name is shown in the address field.
        proInfosAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.hideKeyboard(getActivity());
                navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypePlaceReturn, getUser().getProAccountAddress(), new LocateFragment.LocatePlaceListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        tempProPlace = place;
                        proInfosAddressField.setText(place.displayName(false));
                    }
                }), true, false, true, true);
            }
        });

        proInfosAddressField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proInfosAddressField.setError(null);
            }
        });

        proInfosCompanyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proInfosCompanyField.setError(null);
            }
        });

        // A user without a pro account may have a null client or a null client.pro, so both are
        // checked before any read; only non-empty stored values are written into the fields.
        if(Services.session().getCurrentUser().client != null && Services.session().getCurrentUser().client.pro != null) {
            if (!TextUtils.isEmpty(Services.session().getCurrentUser().client.pro.contactPhone)) {
                proInfosPhoneField.setText(Services.session().getCurrentUser().client.pro.contactPhone);
            }

            if (!TextUtils.isEmpty(Services.session().getCurrentUser().client.pro.contactEmail)) {
                proInfosEmailField.setText(Services.session().getCurrentUser().client.pro.contactEmail);
            }

            if (!TextUtils.isEmpty(Services.session().getCurrentUser().client.pro.commercialSign)) {
                proInfosCompanyField.setText(Services.session().getCurrentUser().client.pro.commercialSign);
            }
        }

        // Shows the stored address text; with tempProPlace seeded in onCreate, this lets the
        // address check pass unchanged.
        if (Services.session().getCurrentUser().getProAccountAddress() != null) {
            proInfosAddressField.setText(Services.session().getCurrentUser().getProAccountAddress().address);
        }

        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.hideKeyboard(getActivity());
                // The ProCustomer is built new, so an emptied email or company is left at its
                // default rather than keeping the old value. The phone is saved as typed, not
                // reformatted from tempPhone.
                if (isFormCorrect()) {
                    User.ProCustomer customer = new User.ProCustomer();

                    if (tempPhone != null) {
                        customer.contactPhone = proInfosPhoneField.getText().toString();
                    }

                    if (!TextUtils.isEmpty(proInfosEmailField.getText())) {
                        customer.contactEmail = proInfosEmailField.getText().toString();
                    }

                    if (!TextUtils.isEmpty(proInfosCompanyField.getText())) {
                        customer.commercialSign = proInfosCompanyField.getText().toString();
                    }

                    // The values go onto the current user and are saved at once; updateUser then
                    // goes back to the profile screen or on to the purchase.
                    if (tempProPlace != null) {
                        // The chosen place is renamed "pro", and the same key is passed to
                        // setAddress.
                        tempProPlace.name = "pro";
                        getUser().setAddress("pro", tempProPlace);
                    }
                    // A client object is created when missing, so that pro can be assigned on the
                    // next line.
                    if (getUser().client == null) {
                        getUser().client = new User.Client();
                    }
                    getUser().client.pro = customer;
                    updateUser();
                }
            }
        });
        // This is the same test updateUser uses. "VALIDER" marks the return to ProfileFragment,
        // while "SUIVANT" marks the step on to ProAccountPurchaseFragment.
        if(getMainActivity().getPreviousFragment() != null && getMainActivity().getPreviousFragment().getClass().equals(ProfileFragment.class)) {
            profilePersonalInfoValidateAction.setText("VALIDER");
        }else {
            profilePersonalInfoValidateAction.setText("SUIVANT");
        }
    }

    /**
     * Checks fields in order (email, company, phone, address) and stops at the first failure,
     * setting the error on that field only and returning false. Errors are cleared for all four
     * fields only when every check passes.
     */
    public boolean isFormCorrect() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // An empty email is allowed; only a non-empty one must match the platform email pattern.
        if (!TextUtils.isEmpty(proInfosEmailField.getText()) && !isValidEmail(proInfosEmailField.getText())) {
            proInfosEmailField.setError("Cette adresse contact Email semble incorrect");
            return false;
        }
        if (TextUtils.isEmpty(proInfosCompanyField.getText())) {
            proInfosCompanyField.setError("Ce champs est requis");
            return false;
        }
        // Reset before parsing, so an emptied phone field leads to no phone being saved.
        tempPhone = null;
        if(!TextUtils.isEmpty(proInfosPhoneField.getText())) {
            try {
                // The device locale's country is the default region: a number without a leading
                // "+" is read as a national number of that country, while a "+" prefix carries its
                // own country code.
                tempPhone = phoneNumberUtil.parse(proInfosPhoneField.getText().toString(),
                        getResources().getConfiguration().locale.getCountry()); //ISO alpha-2 codes : "US", "JP","FR", "GE",...
                if (!phoneNumberUtil.isPossibleNumber(tempPhone)) {
                    proInfosPhoneField.setError("Ce numéro semble incorrect");
                    return false;
                }
            } catch (NumberParseException e) {
                proInfosPhoneField.setError("Ce numéro semble incorrect");
                return false;
            }
        }
        // Text alone does not pass: a place object from onCreate or from the picker must also
        // exist, since only tempProPlace is saved.
        if (TextUtils.isEmpty(proInfosAddressField.getText()) || tempProPlace == null) {
            proInfosAddressField.setError("Ce champs est requis");
            return false;
        }
        proInfosEmailField.setError(null);
        proInfosCompanyField.setError(null);
        proInfosPhoneField.setError(null);
        proInfosAddressField.setError(null);

        return true;
    }

    /**
     * Returns false for empty input; isFormCorrect calls it only for non-empty text.
     */
    private static final boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class supplies the view, and binding it here fills the @BindView fields before
        // onViewCreated uses them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sends the whole current user, including the pro fields set just before. It moves on only on
     * a successful response, with the user as the back end now has it: back to the profile
     * screen, or on to the purchase; on failure the screen stays open.
     */
    private void updateUser() {
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser())
                .enqueue(new MyCallback<Document<User>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                        // MyCallback's own handling runs first. Nothing below runs on an
                        // unsuccessful response, so the form stays as filled.
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            // The session user is replaced only when a body came back; navigation
                            // still happens on a successful response without a body.
                            if (response.body() != null)
                                Services.session().setCurrentUser(Services.api().parseUser(response.body()));
                            if (getMainActivity().getPreviousFragment() != null && getMainActivity().getPreviousFragment().getClass().equals(ProfileFragment.class))
                                onBackPressed();
                            else
                                navFragment(new ProAccountPurchaseFragment(), false, false, true, true);
                        }
                    }
                });
    }
}
