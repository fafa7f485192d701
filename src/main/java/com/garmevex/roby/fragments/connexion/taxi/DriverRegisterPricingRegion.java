/*
 * Collects a driver's pricing area as free text and a take-on amount in the configured currency,
 * then saves both on the user object and sends it to the server. It follows the same flow as the
 * outward-rate step: onViewCreated styles, hides, labels and prefills the two fields, and a button
 * tap runs check and then saveAndNext. saveAndNext stores the area as typed and the amount in
 * cents through the shared toCents, sends an update and opens the hourly-pricing step once a body
 * comes back.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterPricingRegion extends BaseFragment {

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    @BindView(R.id.register_driver_pricing_area)
    AppCompatEditText registerDriverPricingArea;

    @BindView(R.id.register_driver_pricing_area_input)
    TextInputLayout registerDriverPricingAreaInput;

    @BindView(R.id.register_driver_pricing_take_on)
    AppCompatEditText registerDriverPricingTakeOn;

    @BindView(R.id.register_driver_pricing_take_on_input)
    TextInputLayout registerDriverPricingTakeOnInput;

    @BindView(R.id.signin_button)
    Button signinButton;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    /**
     * Kept from onCreateView for onDestroyView; after unbinding, all bound view fields are null.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getConnexionActivity().newConnexion = true;
        // Assigned in onCreate so the layout id is set before the lifecycle reaches onCreateView.
        this.idLayout = R.layout.fragment_taxi_register_pricing_region;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding needs the inflated view, since each annotated field is looked up by id inside v.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views after the base teardown; a second unbind would throw.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true, 14);

        // The title comes from the dictionary at runtime rather than from the layout.
        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step10.title"));

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        setDriverUI(registerDriverPricingAreaInput, registerDriverPricingArea);
        setDriverUI(registerDriverPricingTakeOnInput, registerDriverPricingTakeOn);

        if(Services.config().isDriverFieldHidden("pricingArea")){
            registerDriverPricingAreaInput.setVisibility(View.GONE);
        }
        if(Services.config().isDriverFieldHidden("pricingTakeOn")){
            registerDriverPricingTakeOnInput.setVisibility(View.GONE);
        }

        // The area label has no placeholder, while the take-on label gets %@ replaced by the
        // currency symbol; an asterisk marks a required field.
        registerDriverPricingAreaInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step10.pricingArea.label")+(Services.config().isDriverFieldRequired("pricingArea") ? "*" : ""));
        registerDriverPricingTakeOnInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step10.pricingTakeOn.label", "%@", Services.config().currency.symbol) + (Services.config().isDriverFieldRequired("pricingTakeOn") ? "*" : ""));
        // Only the amount field gets the decimal filter; the area stays free text.
        registerDriverPricingTakeOn.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step10.submit"));

        if(getUser() != null) {
            if(getUser().driver != null && getUser().driver.pricing != null) {
                // The area itself is not null-checked; a null area shows as empty, since TextView
                // treats null text as empty.
                registerDriverPricingArea.setText(getUser().driver.pricing.pricingArea);
            }
            if(getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingTakeOn != null) {
                // Cents are shown as a decimal, so a stored 350 displays as "3.5".
                registerDriverPricingTakeOn.setText(getUser().driver.pricing.pricingTakeOn.amount / 100.0 + "");
            }
        }

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(check()){
                    saveAndNext();
                }
            }
        });
    }

    private boolean check(){
        // Old errors are cleared first, so a field that has been filled since the last tap loses
        // its message.
        registerDriverPricingAreaInput.setError(null);
        registerDriverPricingTakeOnInput.setError(null);

        // The area is tested before the take-on amount, and the first blank required field returns
        // false, so at most one error shows per tap.
        if(Services.config().isDriverFieldRequired("pricingArea") && TextUtils.isEmpty(registerDriverPricingArea.getText().toString().trim())){
            registerDriverPricingAreaInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step10.pricingArea.errors.missingParameter"));
            return false;
        }

        if(Services.config().isDriverFieldRequired("pricingTakeOn") && TextUtils.isEmpty(registerDriverPricingTakeOn.getText().toString().trim())){
            registerDriverPricingTakeOnInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step10.pricingTakeOn.errors.missingParameter"));
            return false;
        }

        return true;
    }

    private void saveAndNext(){
        Application.hideKeyboard(getActivity());

        // Created only when absent, so values already on an existing pricing object are kept.
        if(getUser().driver.pricing == null) getUser().driver.pricing = new User.Pricing();

        // The area is saved exactly as typed, untrimmed, though check trims it to test for blank.
        // An empty amount becomes 0; "3,5" becomes 350.
        getUser().driver.pricing.pricingArea = registerDriverPricingArea.getText().toString();
        // amounts are stored in cents
        getUser().driver.pricing.pricingTakeOn = new RunRequest.Price(registerDriverPricingTakeOn.getText().length() == 0 ? 0 : DriverRegisterPricingOutward.toCents(registerDriverPricingTakeOn.getText().toString()));

        // The whole user is sent, and navigation waits for the callback.
        Services.api().userUpdate(getUser().getId(), getUser())
                .enqueue(new MyCallback<Document<User>>(getActivity()){
                    @Override
                    public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                        // The session user is replaced and the hourly step opened only when a body
                        // came back; otherwise the driver stays on this screen.
                        super.onResponse(call, response);
                        if(response.body() != null){
                            Services.session().setCurrentUser(response.body().get());
                            navConnection(new DriverRegisterPricingHourly());
                        }
                    }
                });
    }

    /**
     * Gives both fields the same driver styling: hint appearance, plus white text, highlight and
     * background tint.
     */
    private void setDriverUI(TextInputLayout inputLayout, AppCompatEditText editText){
        inputLayout.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
