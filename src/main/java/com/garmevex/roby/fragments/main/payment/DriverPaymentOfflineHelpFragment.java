/*
 * Shows a help screen for a pending offline payment: it inflates its layout, binds three views,
 * fills the subtitle from the dictionary service, and on every resume sets a driver or client
 * toolbar with the same title. The views bound in onCreateView stay usable until onDestroyView
 * releases them through the stored unbinder.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class DriverPaymentOfflineHelpFragment extends BaseFragment {

    @BindView(R.id.driver_payment_offline_help_image) ImageView driverPaymentOfflineHelpImage;
    @BindView(R.id.driver_payment_offline_help_text) TextView driverPaymentOfflineHelpText;
    @BindView(R.id.driver_payment_offline_help_container) RelativeLayout driverPaymentOfflineHelpContainer;

    /**
     * Holds the binding returned in onCreateView; onDestroyView unbinds it, and unbinding the same
     * object twice throws IllegalStateException.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false flag leaves attaching to the container to the fragment manager, which adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_driver_payment_offline_help, container, false);

        // This has to run before onViewCreated, which writes into driverPaymentOfflineHelpText.
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //Setup
        driverPaymentOfflineHelpText.setText(Services.dico().getString("dico.driver.payment.paymentPending.help.subtitle"));
    }

    @Override
    public void onResume() {
        super.onResume();

        //Affichage toolbar
        if(getUser() != null && getUser().isDriver) {
            // A null user or a non-driver takes the client toolbar below; only drivers get the
            // driver toolbar and the driver background colour.
            getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.payment.paymentPending.help.title"));
            driverPaymentOfflineHelpContainer.setBackgroundColor(getColor(R.color.driver_common_background));
        } else {
            getNavigationActivity().setClientToolbar(Services.dico().getString("dico.driver.payment.paymentPending.help.title"));
        }
        // Runs for both roles.
        getNavigationActivity().enableViews(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the three bound view fields are null.
        unbinder.unbind();
    }
}
