/*
 * Shows the driver the amount and payment method of the current run request, then opens a
 * NotationFragment when the next button is pressed. onCreate sets the layout id that onCreateView
 * inflates; onViewCreated fills the texts from the dictionary service and the run request, showing
 * the charged amount in preference to the driver amount and a cash or in-app method label.
 * onResume hides the navigation menu button, and the back key closes the app instead of going to
 * an earlier screen.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.service.Services;

public class DriverPaymentValidationFragment extends BaseFragment {

    @BindView(R.id.client_payment_container) RelativeLayout clientPaymentContainer;
    @BindView(R.id.sub_container) View subContainer;
    @BindView(R.id.driver_payment_validation_method_icon) AppCompatImageView driverPaymentValidationMethodIcon;
    @BindView(R.id.driver_payment_validation_method) TextView driverPaymentValidationMethod;
    @BindView(R.id.driver_payment_validation_payment_title) TextView driverPaymentValidationPaymentTitle;
    @BindView(R.id.driver_payment_validation_price) TextView driverPaymentValidationPrice;
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.driver_payment_validation_next_button) Button driverPaymentValidationNextButton;
    @BindView(R.id.driver_payment_validation_title) TextView driverPaymentValidationTitle;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // onCreateView inflates idLayout, so it must be set here; the fragment lifecycle calls
        // onCreate first.
        this.idLayout = R.layout.fragment_driver_payment_validation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(this.idLayout, container, false);

        // Fills the annotated fields from v before onViewCreated uses them.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //Affichage Toolbar
        getNavigationActivity().setClientToolbar(Services.dico().getString("dico.driver.payment.validatePayment.title"));

        //Setup
        if(getRunRequest() != null && getRunRequest().payment != null) {
            // chargedAmount wins when both are set, so a charge of 25 with a driver amount of 20
            // shows "25"; driverAmount shows only when chargedAmount is null. With both null, or
            // no run request or payment, the price keeps the layout's own text.
            if(getRunRequest().payment.chargedAmount != null)
                driverPaymentValidationPrice.setText(getRunRequest().payment.chargedAmount.toString());
            else if(getRunRequest().payment.driverAmount != null)
                driverPaymentValidationPrice.setText(getRunRequest().payment.driverAmount.toString());
        }

        SpannableString buttonAccount = new SpannableString(Services.dico().getString("dico.driver.payment.validatePayment.buttonAccount"));
        buttonAccount.setSpan(new UnderlineSpan(), 0, buttonAccount.length(), 0);
        SpannableString buttonConflict = new SpannableString(Services.dico().getString("dico.driver.payment.validatePayment.buttonConflict"));
        buttonConflict.setSpan(new UnderlineSpan(), 0, buttonConflict.length(), 0);

        // The comparison ignores case, so "CASH" and "Cash" both select the cash icon and label;
        // any other method, or a missing run request or payment, takes the in-app branch.
        if(getRunRequest() != null && getRunRequest().payment != null && (getRunRequest().payment.method.equalsIgnoreCase("cash"))) {
            driverPaymentValidationMethodIcon.setImageResource(R.drawable.ic_payment_car_enable);
            driverPaymentValidationMethod.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.cash"));
        } else {
            driverPaymentValidationMethodIcon.setImageResource(R.drawable.ic_payment_app_enable);
            driverPaymentValidationMethod.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.stripe"));
        }

        driverPaymentValidationPaymentTitle.setText(Services.dico().getString("dico.driver.payment.validatePayment.total"));
        driverPaymentValidationNextButton.setText(Services.dico().getString("dico.driver.payment.validatePayment.buttonNext"));

        driverPaymentValidationNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new NotationFragment through navFragment; no data from this screen is
                // passed to it.
                navFragment(new NotationFragment(), false, false, true, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the menu button is hidden again after returning from
        // another screen.
        getNavigationActivity().hideMenuButton();
    }

    @Override
    public void onBackPressed() {
        // Back press closes the app through MainActivity; when getMainActivity() is null, back
        // press does nothing.
        if(getMainActivity() != null) {
            getMainActivity().closeApp();
        }
    }
}
