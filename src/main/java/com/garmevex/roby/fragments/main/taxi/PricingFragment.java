/*
 * Lets a driver edit pricing: a pricing-area text field plus entries shown by a
 * PricingInfosAdapter in a RecyclerView. Views are bound in onCreateView, filled in onViewCreated
 * and released in onDestroyView. On submit, with the checkbox ticked, the edited pricing goes onto
 * the current user and is sent through userUpdate, while the pricing field keeps the last accepted
 * value for rolling back.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class PricingFragment extends BaseFragment {

    @BindView(R.id.register_driver_pricing_area)
    AppCompatEditText registerDriverPricingArea;
    @BindView(R.id.register_driver_pricing_area_input)
    TextInputLayout registerDriverPricingAreaInput;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.price_check)
    AppCompatCheckBox priceCheck;
    @BindView(R.id.legal)
    TextView legal;
    @BindView(R.id.submit)
    AppCompatButton submit;
    Unbinder unbinder;

    private PricingInfosAdapter pricingInfosAdapter;

    /**
     * Last pricing known to be saved: taken from the user in onCreate, replaced after a successful
     * update, and written back onto the user whenever an update is rejected.
     */
    private User.Pricing pricing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_pricing;
        pricing = getUser().driver.pricing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding here, right after the base class returns the view, makes the annotated fields
        // usable by onViewCreated and the click handler.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    protected void setClickInteraction(int viewId) {
        super.setClickInteraction(viewId);
        if (viewId == R.id.submit) {
            // Without the box ticked nothing is sent and only the missing-parameter toast is
            // shown.
            if (priceCheck.isChecked()) {
                // The user object is changed before the call because userUpdate sends getUser()
                // itself as the body; the callback undoes this on rejection.
                getUser().driver.pricing = pricingInfosAdapter.getPricing();
                getUser().driver.pricing.pricingArea = registerDriverPricingArea.getText().toString();
                Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                        super.onResponse(call, response);
                        if (response.body() != null) {
                            // A body means the server accepted it; the snapshot moves to the
                            // edited values and the session user takes the pricing the server
                            // returned.
                            pricing = pricingInfosAdapter.getPricing();
                            showToast(Services.dico().getString("dico.common.parameters.modify"));
                            Services.session().getCurrentUser().driver.pricing = response.body().get().driver.pricing;
                            // Leaves the screen only on success; on a null body the user stays
                            // here with the old pricing restored.
                            onBackPressed();
                        } else {
                            getUser().driver.pricing = pricing;
                        }
                    }

                    @Override
                    public void onFailure(Call<Document<User>> call, Throwable t) {
                        super.onFailure(call, t);
                        // A timeout offers a retry, which sends this same user again, so the edited
                        // pricing stays on it then.
                        if (!offersRetry(t))
                            getUser().driver.pricing = pricing;
                    }
                });
            } else {
                showToast(Services.dico().getString("dico.common.parameters.missingParameter"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.pricing.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // With no user the toolbar is left as is; otherwise a client gets its toolbar and burger
        // colour back and a driver gets the driver toolbar with a null title.
        if (getUser() != null) {
            if (getUser().isClient) {
                getNavigationActivity().setClientToolbar(null);
                getMainActivity().resetBurgerColor();
            } else {
                getNavigationActivity().setDriverToolbar(null);
            }
        }
        // Undoes the enableViews(true) made in onResume.
        getNavigationActivity().enableViews(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUI("dico.driver.pricing");
        legal.setText(Services.dico().getString("dico.driver.pricing.legal"));
        submit.setText(Services.dico().getString("dico.driver.pricing.submit"));
        // The hint gets a trailing asterisk when the config marks pricingArea as required, e.g. a
        // label "Area" becomes "Area*".
        registerDriverPricingAreaInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step10.pricingArea.label") + (Services.config().isDriverFieldRequired("pricingArea") ? "*" : ""));

        if (getUser().driver != null && getUser().driver.pricing != null)
            registerDriverPricingArea.setText(getUser().driver.pricing.pricingArea);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is created here, so submit, which reads pricingInfosAdapter.getPricing(),
        // relies on onViewCreated having run.
        pricingInfosAdapter = new PricingInfosAdapter(getActivity());
        recycler.setAdapter(pricingInfosAdapter);

        underlineTextView(R.id.legal);
    }
}
