/*
 * Shows the client the payment screen for the current run and lets them choose cash or card, add
 * an optional tip, then validate. The run data comes from the shared REBUDatas singleton.
 * onViewCreated computes three tip values, fills texts, wires listeners and ends by selecting
 * cash, which reveals the tips and the validation button. A cash validation posts the payment to
 * the API and opens the rating screen on success, while card opens the card list. While resumed,
 * run-request broadcasts move on to rating once payment is validated, and connectivity events swap
 * the payment controls for an offline-payment button.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.events.OnConnectionStateChangedEvent;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Date;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ClientPaymentFragment extends BaseFragment {

    @BindView(R.id.client_payment_title)
    TextView mClientPaymentTitle;
    @BindView(R.id.client_payment_price)
    TextView mClientPaymentPrice;
    @BindView(R.id.client_payment_cash_container)
    RelativeLayout mClientPaymentCashContainer;
    @BindView(R.id.client_payment_card_container)
    RelativeLayout mClientPaymentCardContainer;
    @BindView(R.id.payment_client_validation_text)
    TextView mPaymentClientValidationText;
    @BindView(R.id.payment_client_validation_button)
    Button mPaymentClientValidationButton;
    @BindView(R.id.client_payment_mode)
    TextView mPaymentClientMode;
    @BindView(R.id.sub_container)
    View mSubContainer;
    @BindView(R.id.client_payment_card_icon)
    ImageView mCardIcon;
    @BindView(R.id.client_payment_card_selection)
    ImageView mCardSelection;
    @BindView(R.id.client_payment_card_text)
    TextView mCardText;
    @BindView(R.id.client_payment_cash_icon)
    ImageView mCashIcon;
    @BindView(R.id.client_payment_cash_selection)
    ImageView mCashSelection;
    @BindView(R.id.client_payment_cash_text)
    TextView mCashText;
    @BindView(R.id.offline_payment_button)
    Button mOfflinePaymentButton;
    @BindView(R.id.tips_layout)
    LinearLayout mTipsLayout;
    @BindView(R.id.tips_title)
    TextView mTipsTitle;
    @BindView(R.id.tips_first_button)
    Button mTipsFirstButton;
    @BindView(R.id.tips_second_button)
    Button mTipsSecondButton;
    @BindView(R.id.tips_third_button)
    Button mTipsThirdButton;

    @BindView(R.id.payment_container)
    LinearLayout mPaymentContainer;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;


    /**
     * Holds either "cash" or "stripe", written by cashSelected and cardSelected; it is null until
     * one of them runs, which onViewCreated ensures by calling cashSelected last.
     */
    private String paymentMethod;
    // Low, medium and high tip values, in currency units
    private ArrayList mCalculatedTips = new ArrayList();

    /**
     * Sets idLayout before any view exists, because onCreateView inflates whatever idLayout holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_client_payment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(idLayout, container, false);
        // Binding happens before the view is returned, since onViewCreated reads the bound fields
        // straight away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("client_run_payment_display");

        // Must run before the tip button texts are set below, which read indexes 0, 1 and 2 of the
        // list this call fills.
        calculTips();

        mOfflinePaymentButton.setText(Services.dico().getString("dico.client.payment.driverStartPayment.offlinePaymentLink"));
        mCardText.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.stripe"));
        mCashText.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.cash"));
        mClientPaymentTitle.setText(Services.dico().getString("dico.client.payment.driverStartPayment.total"));
        mPaymentClientMode.setText(Services.dico().getString("dico.client.payment.driverStartPayment.type"));

        // Amounts are in minor units, so 2000 becomes 20.0 and "%.0f" shows 20 followed by the
        // currency symbol; halves round up, so 2350 shows as 24. Without a payment or driver
        // amount the price text keeps its layout value.
        if(REBUDatas.getInstance().runRequest.payment != null && REBUDatas.getInstance().runRequest.payment.driverAmount != null) {
            mClientPaymentPrice.setText(String.format("%.0f %s", REBUDatas.getInstance().runRequest.payment.driverAmount.amount / 100.0, REBUDatas.getInstance().runRequest.payment.driverAmount.currency.symbol));
        }

        // Hidden until a payment method is chosen; cashSelected at the end of this method makes it
        // visible again.
        mPaymentClientValidationButton.setVisibility(View.INVISIBLE);
        mPaymentClientValidationButton.setText(Services.dico().getString("dico.client.payment.driverStartPayment.buttonNext"));
        mPaymentClientValidationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Services.analytics().logEvent("client_run_payment_click_done");
                // paymentMethod is "cash" by default because cashSelected runs during setup; the
                // other value, "stripe", takes the card branch.
                if (paymentMethod.equalsIgnoreCase("cash")) {
                    RunRequest.Payment payment = new RunRequest.Payment();
                    payment.setMethod(paymentMethod);

                    // The client amount is the charged amount (tips included) when set, otherwise the driver amount.
                    payment.clientAmount = getRunRequest().payment.chargedAmount != null ? getRunRequest().payment.chargedAmount : getRunRequest().payment.driverAmount;

                    // The payment is posted against the current run's id; only a successful
                    // response logs the validation event and replaces this screen with the rating
                    // screen.
                    Call<Document<RunRequest>> call = Services.api().runRequestClientValidatePayment(REBUDatas.getInstance().runRequest.getId(), payment);
                    call.enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                        @Override
                        public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                            super.onResponse(call, response);
                            if (response.isSuccessful()) {
                                Services.analytics().logEvent("client_run_payment_validated");
                                navFragment(new NotationFragment(), false, false, true, false);
                            }
                        }

                        // A failure goes only through MyCallback's own handling, and the client
                        // stays on this screen and can tap again.
                        @Override
                        public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                            super.onFailure(call, t);
                        }
                    });
                } else {
                    // The card path makes no API call here and continues on the card list screen
                    // opened in payment mode.
                    getNavigationActivity().navFragment(CardListV2Fragment.newInstance(CardListV2Fragment.PAYMENT_CARD), true, false, true, true);
                }
            }
        });

        // This button is shown only when onEvent reports no internet connection, and it leads to
        // the offline payment flow.
        mOfflinePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navFragment(new ClientPaymentOfflineFragment(), true, false, true, true);
            }
        });

        // Kept hidden until cashSelected shows it, since tips are offered only for cash.
        mTipsLayout.setVisibility(View.GONE);
        mTipsTitle.setText(Services.dico().getString("dico.client.payment.driverStartPayment.tipsTitle"));
        // "%.0f" rounds each tip to a whole unit for display, so a computed 1.5 shows as 2, while
        // processTips still receives the unrounded value times 100.
        mTipsFirstButton.setText(String.format("%.0f", mCalculatedTips.get(0)));
        mTipsSecondButton.setText(String.format("%.0f", mCalculatedTips.get(1)));
        mTipsThirdButton.setText(String.format("%.0f", mCalculatedTips.get(2)));
        // Each tip button toggles itself and clears the other two, so at most one tip is selected;
        // tapping the selected one again deselects it, and processTips then sets the charged
        // amount back to the driver amount.
        mTipsFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsFirstButton.setSelected(!mTipsFirstButton.isSelected());
                mTipsSecondButton.setSelected(false);
                mTipsThirdButton.setSelected(false);
                initUITipsButtons();
                // The tip is converted to minor units: with a driver amount of 2000 and a 5
                // percent low tip, the value 1.0 becomes 100 and the charged amount becomes 2100.
                processTips(mTipsFirstButton.isSelected(), (Double) mCalculatedTips.get(0) * 100);
            }
        });
        mTipsSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsSecondButton.setSelected(!mTipsSecondButton.isSelected());
                mTipsFirstButton.setSelected(false);
                mTipsThirdButton.setSelected(false);
                initUITipsButtons();
                processTips(mTipsSecondButton.isSelected(), (Double) mCalculatedTips.get(1) * 100);
            }
        });
        mTipsThirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsThirdButton.setSelected(!mTipsThirdButton.isSelected());
                mTipsSecondButton.setSelected(false);
                mTipsFirstButton.setSelected(false);
                initUITipsButtons();
                processTips(mTipsThirdButton.isSelected(), (Double) mCalculatedTips.get(2) * 100);
            }
        });
        // Applies the unselected style to all three tip buttons, since none is selected yet.
        initUITipsButtons();
        // Selecting cash last makes it the default method and reveals the tips and the validation
        // button hidden above.
        cashSelected();

        bottomDebugView.configureView(getRunRequest(), getUser());
    }

    /**
     * Runs on the main thread because it changes view visibility; it is delivered only between
     * onResume and onPause, while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnConnectionStateChangedEvent onConnectionStateChangedEvent) {
        // Offline, every payment control except the offline-payment button is hidden.
        if (!Services.session().isInternetActive) {
            mOfflinePaymentButton.setVisibility(View.VISIBLE);
            mPaymentClientValidationButton.setVisibility(View.GONE);
            mTipsLayout.setVisibility(View.GONE);
            mPaymentClientValidationText.setVisibility(View.GONE);
            mPaymentContainer.setVisibility(View.GONE);
        } else {
            mOfflinePaymentButton.setVisibility(View.GONE);
            mPaymentClientValidationButton.setVisibility(View.VISIBLE);
            // Online, tips reappear only when cash is the current method, matching what
            // cashSelected and cardSelected set.
            if(paymentMethod != null && paymentMethod.equalsIgnoreCase("cash")){
                mTipsLayout.setVisibility(View.VISIBLE);
            }else{
                mTipsLayout.setVisibility(View.GONE);
            }
            mPaymentClientValidationText.setVisibility(View.VISIBLE);
            mPaymentContainer.setVisibility(View.VISIBLE);
            // Asks the real-time service to refresh its listening on the current run once the
            // connection is back.
            Services.realTimeService().refreshListeningCurrentRunRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().hideMenuButton();
        if (isAdded() && getActivity() != null) {
            // Registration is skipped when the fragment is detached, since requireActivity would
            // throw; the filter's action is RunRequest's class name.
            ReceiverManager.getInstance().registerDeviceReceiver(requireActivity(), brodcastReceiverStatusRequest, new IntentFilter(RunRequest.class.getName()), false);
        }
        // Paired with the unregister in onPause so the fragment is registered with EventBus at
        // most once at a time, as EventBus rejects a second registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
    }

    /**
     * Back closes the app instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        if (getMainActivity() != null) {
            getMainActivity().closeApp();
        }
    }

    /**
     * The help button is shown only while the fragment is started and is hidden again in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getNavigationActivity() != null) {
            getNavigationActivity().showHelpButtonForRunRequest();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getNavigationActivity() != null) {
            getNavigationActivity().hideHelpButton();
        }
    }

    /**
     * Ignores the intent contents and reads the status from REBUDatas; if either side has
     * validated payment or the driver has rated, the client goes to the rating screen, and any
     * other status does nothing.
     */
    private BroadcastReceiver brodcastReceiverStatusRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early when the fragment is detached, because navigating needs an activity.
            if (getActivity() == null) {
                return;
            }
            if (REBUDatas.getInstance().runRequest != null && REBUDatas.getInstance().runRequest.status != null) {
                switch (REBUDatas.getInstance().runRequest.status) {
                    case DRIVER_PAYMENT_VALIDATED:
                    case CLIENT_PAYMENT_VALIDATED:
                    case DRIVER_RATING_COMPLETED: {
                        navFragment(new NotationFragment(), false, false, true, false);
                        break;
                    }
                }
            }
        }
    };

    @OnClick(R.id.client_payment_cash_container)
    public void cashSelected() {
        mCashIcon.setImageResource(R.drawable.ic_payment_car_enable);
        mCashText.setTextAppearance(R.style.Text_payment_type_selected);
        mCashSelection.setVisibility(View.VISIBLE);

        mCardIcon.setImageResource(R.drawable.ic_payment_app_disable);
        mCardText.setTextAppearance(R.style.Text_payment_type_deselected);
        mCardSelection.setVisibility(View.INVISIBLE);

        // Switching between methods keeps any selected tip and its charged amount unchanged; only
        // the labels, the method and the tips' visibility change.
        mPaymentClientValidationButton.setEnabled(true);
        mPaymentClientValidationText.setText(getConfirmationText(false));
        paymentMethod = "cash";
        mTipsLayout.setVisibility(View.VISIBLE);
        mPaymentClientValidationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Card can be selected only when the run's available methods include stripe; otherwise an
     * error dialog appears and the current selection stays as it was.
     */
    @OnClick(R.id.client_payment_card_container)
    public void cardSelected() {
        if (getRunRequest().payment.availableMethods.stripe) {
            mCardIcon.setImageResource(R.drawable.ic_payment_app_enable);
            mCardText.setTextAppearance(R.style.Text_payment_type_selected);
            mCardSelection.setVisibility(View.VISIBLE);

            mCashIcon.setImageResource(R.drawable.ic_payment_car_disable);
            mCashText.setTextAppearance(R.style.Text_payment_type_deselected);
            mCashSelection.setVisibility(View.INVISIBLE);

            mPaymentClientValidationButton.setEnabled(true);
            mPaymentClientValidationText.setText(getConfirmationText(true));
            paymentMethod = "stripe";
            mTipsLayout.setVisibility(View.GONE);
            mPaymentClientValidationButton.setVisibility(View.VISIBLE);
        } else {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.client.payment.errors.paymentByCardNotSupported"), null);
        }
    }

    /**
     * The dictionary template uses "%@" placeholders, which are turned into "%s" so String.format
     * can fill them in order with the method text, the driver's short id (empty when there is no
     * driver data) and the current date.
     */
    private String getConfirmationText(boolean isCard) {
        String paymentMethod;
        if (isCard) {
            paymentMethod = Services.dico().getString("dico.client.payment.driverStartPayment.messageCard");
        } else {
            paymentMethod = Services.dico().getString("dico.client.payment.driverStartPayment.messageCash");
        }
        return String.format(Services.dico().getStringWithReplace("dico.client.payment.driverStartPayment.message", "%@", "%s"), paymentMethod, getRunRequest().driverData != null ? getRunRequest().driverData.shortId : "", DateFormat.toDisplay(new Date()));
    }

    /**
     * Styles each tip button from its selected state: a gradient circle with white text when
     * selected, a black-bordered circle with dark text otherwise. The tip listeners call it after
     * every toggle so the styles follow setSelected.
     */
    private void initUITipsButtons() {
        if (mTipsFirstButton.isSelected()) {
            mTipsFirstButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsFirstButton.setTextColor(getColor(R.color.white));
        } else {
            mTipsFirstButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsFirstButton.setTextColor(getColor(R.color.black_taxi));
        }

        if (mTipsSecondButton.isSelected()) {
            mTipsSecondButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsSecondButton.setTextColor(getColor(R.color.white));
        } else {
            mTipsSecondButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsSecondButton.setTextColor(getColor(R.color.black_taxi));
        }

        if (mTipsThirdButton.isSelected()) {
            mTipsThirdButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsThirdButton.setTextColor(getColor(R.color.white));
        } else {
            mTipsThirdButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsThirdButton.setTextColor(getColor(R.color.black_taxi));
        }

    }

    /**
     * Appends tips in low, medium, high order. Currency mode uses the configured amounts
     * unchanged; percentage mode takes each as a percentage of the driver amount, e.g. 2000 gives
     * 20.0, and 5, 10 and 15 give 1.0, 2.0 and 3.0. Any other mode adds nothing.
     */
    private void calculTips() {
        switch (Services.config().pricing.tips.mode) {
            case ConfigPricingTipsModeCurrency:
                mCalculatedTips.add(Services.config().pricing.tips.amounts.low);
                mCalculatedTips.add(Services.config().pricing.tips.amounts.medium);
                mCalculatedTips.add(Services.config().pricing.tips.amounts.high);
                break;
            case ConfigPricingTipsModeAmountPercentage:
                mCalculatedTips.add((getRunRequest().payment.driverAmount.amount / 100.0) * Services.config().pricing.tips.amounts.low / 100.0);
                mCalculatedTips.add((getRunRequest().payment.driverAmount.amount / 100.0) * Services.config().pricing.tips.amounts.medium / 100.0);
                mCalculatedTips.add((getRunRequest().payment.driverAmount.amount / 100.0) * Services.config().pricing.tips.amounts.high / 100.0);
                break;
        }
    }


    /**
     * When checked, the charged amount becomes a new Price of the driver amount plus the tip, each
     * truncated to int, e.g. 2000 plus 155.5 gives 2155. When unchecked, it is set to the driver
     * amount object itself. The currency is then taken from the driver amount and the label
     * reformatted in minor units.
     */
    private void processTips(boolean isChecked, double tips) {
        if (isChecked) {
            getRunRequest().payment.chargedAmount = new RunRequest.Price((int) getRunRequest().payment.driverAmount.amount + (int) tips);
        } else {
            getRunRequest().payment.chargedAmount = getRunRequest().payment.driverAmount;
        }
        getRunRequest().payment.chargedAmount.currency = getRunRequest().payment.driverAmount.currency;
        mClientPaymentPrice.setText(String.format("%.0f %s", REBUDatas.getInstance().runRequest.payment.chargedAmount.amount / 100.0, REBUDatas.getInstance().runRequest.payment.chargedAmount.currency.symbol));
    }


}
