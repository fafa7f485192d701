/*
 * Runs the driver's end-of-run payment screen for offline settlement. The driver picks cash or
 * card ("stripe"), and the choice is sent to the API. onCreate sets the layout id, onCreateView
 * inflates and binds the views, and onViewCreated fills the texts from the dictionary service,
 * wires the validation button and preselects cash. The chosen method lives in paymentMethod: the
 * two selection handlers write it and the button handler reads it. Cash validates the payment at
 * once and moves to NotationFragment. Card needs a client code, which the API checks before the
 * screen moves to DriverPaymentCheckFragment.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverPaymentOfflineFragment extends BaseFragment {

    @BindView(R.id.driver_payment_offline_title)
    TextView driverPaymentOfflineTitle;
    @BindView(R.id.sub_container)
    View subContainer;
    @BindView(R.id.driver_payment_offline_price_title)
    TextView driverPaymentOfflinePriceTitle;
    @BindView(R.id.driver_payment_offline_price)
    TextView driverPaymentOfflinePrice;
    @BindView(R.id.driver_payment_offline_mode)
    TextView driverPaymentOfflineMode;
    @BindView(R.id.driver_payment_offline_cash_selection)
    ImageView driverPaymentOfflineCashSelection;
    @BindView(R.id.driver_payment_offline_cash_icon)
    ImageView driverPaymentOfflineCashIcon;
    @BindView(R.id.driver_payment_offline_cash_text)
    TextView driverPaymentOfflineCashText;
    @BindView(R.id.driver_payment_offline_cash_container)
    RelativeLayout driverPaymentOfflineCashContainer;
    @BindView(R.id.driver_payment_offline_card_selection)
    ImageView driverPaymentOfflineCardSelection;
    @BindView(R.id.driver_payment_offline_card_icon)
    ImageView driverPaymentOfflineCardIcon;
    @BindView(R.id.driver_payment_offline_card_text)
    TextView driverPaymentOfflineCardText;
    @BindView(R.id.driver_payment_offline_card_container)
    RelativeLayout driverPaymentOfflineCardContainer;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.driver_payment_offline_validation_button)
    Button driverPaymentOfflineValidationButton;
    @BindView(R.id.client_payment_container)
    RelativeLayout clientPaymentContainer;
    @BindView(R.id.driver_payment_offline_code_title)
    TextView driverPaymentOfflineCodeTitle;
    @BindView(R.id.driver_payment_offline_code_container)
    LinearLayout driverPaymentOfflineCodeContainer;
    @BindView(R.id.driver_payment_offline_code)
    AppCompatEditText driverPaymentOfflineCode;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    /**
     * Holds "cash" or "stripe", and only cashSelected and cardSelected set it. onViewCreated calls
     * cashSelected before returning, so it is set by the time the validation button can be tapped.
     */
    private String paymentMethod;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads idLayout to inflate the layout, so it must be set here first.
        this.idLayout = R.layout.fragment_driver_payment_offline;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(this.idLayout, container, false);
        // Fills the @BindView fields. onViewCreated uses them right after, so binding has to
        // happen before the view is returned.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The help button is shown while the fragment is started, and onStop hides it again.
        if (this.getNavigationActivity() != null) {
            this.getNavigationActivity().showHelpButtonForRunRequest(this.getColor$(R.color.black_taxi));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.getNavigationActivity() != null) {
            this.getNavigationActivity().hideHelpButton();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Services.analytics().logEvent("driver_run_offline_payment_display");
        this.getNavigationActivity().setClientToolbar(Services.dico().getString("dico.driver.payment.driverDropoff.title"));
        this.driverPaymentOfflineTitle.setText(Services.dico().getString("dico.driver.payment.paymentPending.title"));
        this.driverPaymentOfflineMode.setText(Services.dico().getString("dico.driver.payment.paymentPending.type"));
        this.driverPaymentOfflineCodeTitle.setText(Services.dico().getString("dico.driver.payment.paymentPending.subtitle"));
        this.driverPaymentOfflinePriceTitle.setText(Services.dico().getString("dico.driver.payment.validatePayment.total"));
        // A placeholder shown until cashSelected at the end of this method writes the driver
        // amount, if there is one.
        this.driverPaymentOfflinePrice.setText("-");
        this.driverPaymentOfflineValidationButton.setText(Services.dico().getString("dico.driver.payment.paymentPending.buttonNext").toUpperCase());
        // Hidden during setup, but the cashSelected call at the end of this method makes it
        // visible again. So the button ends up shown.
        this.driverPaymentOfflineValidationButton.setVisibility(View.GONE);
        this.driverPaymentOfflineCashText.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.cash"));
        this.driverPaymentOfflineCardText.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.stripe"));
        this.driverPaymentOfflineValidationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Services.analytics().logEvent("driver_run_offline_payment_click_done");
                // Closes the keyboard, which may still be open from typing the client code, before
                // a request or an alert starts.
                Application.hideKeyboard(DriverPaymentOfflineFragment.this.getActivity());
                if (DriverPaymentOfflineFragment.this.paymentMethod.equals("cash")) {
                    // Cash: the client pays the driver's amount, validated directly
                    RunRequest.Payment payment = DriverPaymentOfflineFragment.this.getRunRequest().payment;
                    // This edits the run request's own payment object in place. The method and
                    // client amount stay set on it even if the request later fails.
                    payment.setMethod(DriverPaymentOfflineFragment.this.paymentMethod);
                    payment.clientAmount = payment.driverAmount;
                    // The cash path takes the id from getRunRequest(). The card path below takes
                    // it from REBUDatas' run request.
                    Services.api().runRequestDriverValidatePayment(DriverPaymentOfflineFragment.this.getRunRequest().getId(), payment).enqueue(new MyCallback<Document<RunRequest>>(DriverPaymentOfflineFragment.this.getActivity()) {
                        @Override
                        public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                            super.onResponse(call, response);
                            // The screen moves on only when the call succeeds and the fragment
                            // still has a navigation activity. On failure, nothing beyond the
                            // MyCallback superclass handling happens here.
                            if (response.isSuccessful() && DriverPaymentOfflineFragment.this.getNavigationActivity() != null) {
                                DriverPaymentOfflineFragment.this.navFragment(new NotationFragment(), false, false, true, false);
                            }
                        }

                        @Override
                        public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                            super.onFailure(call, t);
                        }
                    });
                } else {
                    // check() always passes for cash, so on this path it only tests that the
                    // client code field is not empty. A code made only of spaces passes, because
                    // TextUtils.isEmpty counts spaces as content.
                    if (DriverPaymentOfflineFragment.this.check()) {
                        RunRequest.Payment payment = DriverPaymentOfflineFragment.this.getRunRequest().payment;
                        payment.setMethod(DriverPaymentOfflineFragment.this.paymentMethod);
                        // The code is sent exactly as typed, with no trimming.
                        payment.setClientCode(DriverPaymentOfflineFragment.this.driverPaymentOfflineCode.getText().toString());
                        Services.api().runRequestDriverCheckPayment(REBUDatas.getInstance().runRequest.getId(), payment).enqueue(new MyCallback<Document<RunRequest>>(DriverPaymentOfflineFragment.this.getContext()) {
                            @Override
                            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                super.onResponse(call, response);
                                if (response.isSuccessful()) {
                                    // The payment returned by the server replaces the local one.
                                    // Method and code are then set again on the new object, so
                                    // DriverPaymentCheckFragment sees the driver's choice and code
                                    // whatever the response held.
                                    DriverPaymentOfflineFragment.this.getRunRequest().payment = response.body().get().payment;
                                    DriverPaymentOfflineFragment.this.getRunRequest().payment.setMethod(DriverPaymentOfflineFragment.this.paymentMethod);
                                    DriverPaymentOfflineFragment.this.getRunRequest().payment.setClientCode(DriverPaymentOfflineFragment.this.driverPaymentOfflineCode.getText().toString());
                                    DriverPaymentOfflineFragment.this.navFragment(new DriverPaymentCheckFragment(), false, false, true, true);
                                } else if (response.code() == 400) {
                                    AlertDialogUtils.showAlertDialog(DriverPaymentOfflineFragment.this.getContext(),
                                            Services.dico().getString("dico.driver.errors.invalidClientCode"), null, null);
                                }
                            }

                            @Override
                            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                super.onFailure(call, t);
                            }
                        });
                    } else {
                        // An empty code never reaches the API; the driver gets an alert and stays
                        // on the screen.
                        AlertDialogUtils.showalertDialog(DriverPaymentOfflineFragment.this.getContext(), Services.dico().getString("dico.driver.errors.emptyClientCode"),
                                Services.dico().getString("dico.common.navigation.ok"), null);
                    }
                }
            }
        });
        // Cash is preselected each time the view is created, so a rebuilt view drops any earlier
        // card selection.
        this.cashSelected();

        // Shows the current run request and user in the debug strip at the bottom of the screen.
        this.bottomDebugView.configureView(this.getRunRequest(), getUser());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getNavigationActivity().enableViews(true);
        this.getNavigationActivity().setNavigationIconColor(this.getColor$(R.color.black_taxi));
        // The info button opens the offline-payment help screen. It is set up again on every
        // resume and removed in onDestroyView.
        this.getNavigationActivity().showInfoButton(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DriverPaymentOfflineFragment.this.getNavigationActivity().navFragment(new DriverPaymentOfflineHelpFragment(), false, false, true, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.getNavigationActivity().hideInfoButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.driver_payment_offline_cash_container)
    public void cashSelected() {
        this.driverPaymentOfflineCashIcon.setImageResource(R.drawable.ic_payment_car_enable);
        this.driverPaymentOfflineCashText.setTextAppearance(R.style.Text_payment_type_selected);
        this.driverPaymentOfflineCashSelection.setVisibility(View.VISIBLE);
        this.driverPaymentOfflineCardIcon.setImageResource(R.drawable.ic_payment_app_disable);
        this.driverPaymentOfflineCardText.setTextAppearance(R.style.Text_payment_type_deselected);
        this.driverPaymentOfflineCardSelection.setVisibility(View.INVISIBLE);
        this.driverPaymentOfflineValidationButton.setVisibility(View.VISIBLE);
        this.paymentMethod = "cash";
        this.driverPaymentOfflineCodeContainer.setVisibility(View.GONE);
        // The price is written only when both payment and driverAmount exist. Otherwise the
        // earlier text stays, such as the "-" set in onViewCreated or by cardSelected.
        if (REBUDatas.getInstance().runRequest.payment != null && REBUDatas.getInstance().runRequest.payment.driverAmount != null) {
            this.driverPaymentOfflinePrice.setText(this.getRunRequest().payment.driverAmount.toString());
        }
    }

    @OnClick(R.id.driver_payment_offline_card_container)
    public void cardSelected() {
        // Card is allowed only when availableMethods is present and its stripe flag is true. If
        // availableMethods is null, the result is false and the alert below is shown.
        boolean cardPay = this.getRunRequest().payment.availableMethods != null ? this.getRunRequest().payment.availableMethods.stripe : false;
        if (cardPay) {
            this.driverPaymentOfflineCardIcon.setImageResource(R.drawable.ic_payment_app_enable);
            this.driverPaymentOfflineCardText.setTextAppearance(R.style.Text_payment_type_selected);
            this.driverPaymentOfflineCardSelection.setVisibility(View.VISIBLE);
            this.driverPaymentOfflineCashIcon.setImageResource(R.drawable.ic_payment_car_disable);
            this.driverPaymentOfflineCashText.setTextAppearance(R.style.Text_payment_type_deselected);
            this.driverPaymentOfflineCashSelection.setVisibility(View.INVISIBLE);
            this.driverPaymentOfflineValidationButton.setVisibility(View.VISIBLE);
            this.paymentMethod = "stripe";
            this.driverPaymentOfflineCodeContainer.setVisibility(View.VISIBLE);
            // While card is selected the price reads "-". Choosing cash again brings back the
            // driver amount.
            this.driverPaymentOfflinePrice.setText("-");
        } else {
            // When card is refused, icons, texts and paymentMethod keep their previous values, so
            // the earlier choice stays in effect.
            AlertDialogUtils.showErrorAlertDialog(this.getContext(), Services.dico().getString("dico.driver.errors.paymentByCardNotSupported"), null);

        }
    }

    /**
     * Cash always passes. Any other method needs a non-empty client code field.
     */
    private boolean check() {
        if (this.paymentMethod.equals("cash")) return true;
        else return !TextUtils.isEmpty(this.driverPaymentOfflineCode.getText().toString());
    }

}
