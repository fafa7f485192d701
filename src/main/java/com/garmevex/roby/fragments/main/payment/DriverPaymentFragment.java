/*
 * Runs the driver's side of starting payment at drop-off: it shows the estimated fare, may let the
 * driver edit it, sends it to the start-payment endpoint and waits for the client to pay.
 * onViewCreated sets up the views and registers a broadcast receiver that moves to
 * NotationFragment once the shared run request reaches a paid or rated status. It then either
 * starts payment at once or waits for the validation button. setUIPayment switches between the
 * sending state and the editable state, starting or stopping a timer that reveals a network-issue
 * button leading to DriverPaymentOfflineFragment.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.events.OnConnectionStateChangedEvent;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class DriverPaymentFragment extends BaseFragment {

    @BindView(R.id.driver_payment_title)
    TextView driverPaymentTitle;
    @BindView(R.id.sub_container)
    View subContainer;
    @BindView(R.id.price_container)
    LinearLayout priceContainer;
    @BindView(R.id.driver_payment_currency)
    TextView driverPaymentCurrency;
    @BindView(R.id.driver_payment_price)
    AppCompatEditText driverPaymentPrice;
    @BindView(R.id.driver_payment_loader_title)
    TextView driverPaymentLoaderTitle;
    @BindView(R.id.driver_payment_loader)
    AppCompatImageView driverPaymentLoader;
    @BindView(R.id.pay_race_image_view)
    AppCompatImageView payRaceImageView;
    @BindView(R.id.driver_payment_validation_button)
    Button driverPaymentValidationButton;
    @BindView(R.id.client_payment_container)
    RelativeLayout clientPaymentContainer;
    @BindView(R.id.driver_payment_no_network_button)
    Button driverPaymentNoNetworkButton;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.driver_payment_price_separator)
    View driverPaymentPriceSeparator;
    @BindView(R.id.driver_payment_price_title)
    TextView driverPaymentPriceTitle;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;

    // Receivers
    private BroadcastReceiver broadcastReceiverStatusRequest;

    /**
     * Both are replaced on each launchTimerIssueClient call, so stopTimerIssueClient cancels only
     * the runnable they point to at that moment.
     */
    private Handler waitingOfflineHandler;
    private Runnable waitingOfflineRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView inflates whatever idLayout holds, so it must be set here, before the view
        // exists.
        idLayout = R.layout.fragment_driver_payment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(idLayout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            // Guarded because requireActivity() throws when the fragment is no longer attached;
            // this unregisters the receiver created in onViewCreated.
            ReceiverManager.getInstance().unregisterReceiver(requireActivity(), broadcastReceiverStatusRequest);
        }

        // Cancels any pending reveal of the network-issue button so its runnable does not run
        // after the view is gone.
        stopTimerIssueClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so onEvent is delivered only between onStart and onStop;
        // it must stay paired with the unregister in onStop, because EventBus refuses to register
        // the same subscriber twice.
        EventBus.getDefault().register(this);
        if (getNavigationActivity() != null) {
            getNavigationActivity().showHelpButtonForRunRequest(getColor$(R.color.black_taxi));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (getNavigationActivity() != null) {
            getNavigationActivity().hideHelpButton();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("driver_run_payment_display");

        broadcastReceiverStatusRequest = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Activity is null when fragment is removed
                if (getActivity() == null)
                    return;

                // Check runRequest status
                if (REBUDatas.getInstance().runRequest == null)
                    return;
                // The receiver ignores the intent's content and decides from whatever the
                // REBUDatas singleton holds when the broadcast arrives; the null checks matter
                // because switching on a null enum throws a NullPointerException.
                if (REBUDatas.getInstance().runRequest.status == null)
                    return;
                // Each of these three statuses sends the driver on to NotationFragment; any other
                // status, such as PAYMENT_PENDING, leaves the screen as it is.
                switch (REBUDatas.getInstance().runRequest.status) {
                    case CLIENT_PAYMENT_VALIDATED:
                    case DRIVER_PAYMENT_VALIDATED:
                    case CLIENT_RATING_COMPLETED:
                        navFragment(new NotationFragment(), false, false, true, false);
                        break;
                    default:
                        break;
                }
            }
        };

        if (getActivity() != null && isAdded()) {
            // The filter matches broadcasts whose action is RunRequest's fully qualified class
            // name.
            ReceiverManager.getInstance().registerDeviceReceiver(requireActivity(), broadcastReceiverStatusRequest, new IntentFilter(RunRequest.class.getName()), false);
        }

        // ToolBar part
        getNavigationActivity().hideMenuButton();
        getNavigationActivity().setClientToolbar(Services.dico().getString("dico.driver.payment.driverDropoff.title"));

        // Gif loader - for network issue
        Glide
                .with(getActivity())
                .load(R.drawable.loader_suite)
                .placeholder(R.drawable.loader_suite)
                .fitCenter()
                .into(driverPaymentLoader);
        driverPaymentLoaderTitle.setText(Services.dico().getString("dico.driver.payment.driverStartPayment.title"));
        driverPaymentNoNetworkButton.setText(Services.dico().getString("dico.driver.payment.driverStartPayment.error"));

        driverPaymentPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});

        if (getRunRequest() != null) {

            // set the app values
            if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.packaging != null) {
                // The packaging price takes precedence over the min estimate; with neither, the
                // currency and price views are left untouched.
                driverPaymentCurrency.setText(getRunRequest().estimatedPrice.packaging.currency.symbol);
                // Amounts are held in hundredths and divided as doubles: 1250 is shown as 12.5 and
                // 1200 as 12.0.
                driverPaymentPrice.setText(String.valueOf(getRunRequest().estimatedPrice.packaging.amount / 100.0d));
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.min != null) {
                driverPaymentCurrency.setText(getRunRequest().estimatedPrice.min.currency.symbol);
                driverPaymentPrice.setText(String.valueOf(getRunRequest().estimatedPrice.min.amount / 100.0d));
            }
        }

        driverPaymentTitle.setText(Services.dico().getString("dico.driver.payment.driverDropoff.subtitle"));
        driverPaymentPriceTitle.setText(Services.dico().getString("dico.driver.payment.validatePayment.total"));

        // The field is editable only when config grants amount edition; when it is not, the
        // separator under it is hidden as well.
        driverPaymentPrice.setEnabled(Services.config().hasDriverFeatureRunRequestAmountEdition());
        if (!driverPaymentPrice.isEnabled())
            driverPaymentPriceSeparator.setVisibility(View.GONE);

        driverPaymentPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // Gaining focus wipes the field so the driver types a fresh amount; if it is
                    // left empty, startPayment falls back to the estimate because it reads only a
                    // non-empty field.
                    driverPaymentPrice.setText("");
                    Application.showKeyboard(getActivity());
                }
            }
        });

        driverPaymentValidationButton.setText(Services.dico().getString("dico.driver.payment.driverDropoff.buttonNext").toUpperCase());
        driverPaymentValidationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the request so a second tap cannot send a second start-payment
                // call; every failure path ends in setUIPayment(false), which shows it again.
                driverPaymentValidationButton.setVisibility(View.GONE);
                startPayment();
            }
        });

        bottomDebugView.configureView(getRunRequest(), getUser());

        driverPaymentNoNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.showAlertDialog(getActivity(),
                        Services.dico().getString("dico.driver.payment.driverStartPayment.popupConfirm.title"),
                        Services.dico().getString("dico.driver.payment.driverStartPayment.popupConfirm.subtitle"),
                        Services.dico().getString("dico.driver.payment.driverStartPayment.popupConfirm.actions.yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Services.analytics().logEvent("driver_run_payment_waiting_click_network_issues");
                                // Only the yes action leads to the offline flow; the no action has
                                // no listener attached.
                                navFragment(new DriverPaymentOfflineFragment(), false, false, true, true);
                            }
                        },
                        Services.dico().getString("dico.driver.payment.driverStartPayment.popupConfirm.actions.no"), null);
            }
        });

        if (Services.config().hasDriverFeatureRunRequestAmountEdition()
                && getRunRequest() != null) {
            // With amount edition, the sending state is shown only when payment is already
            // PAYMENT_PENDING; for any other status the field and validation button stay available
            // for the driver to submit.
            setUIPayment(getRunRequest().status == RunRequest.Status.PAYMENT_PENDING);
        } else if (getRunRequest() != null) {
            // The sending state is set right away. startPayment, or its async response, may
            // switch it back.
            setUIPayment(true);
            // Only CLIENT_DROPPED_OFF starts payment automatically. A pro client in another status
            // goes to the offline flow without a request, and any other status keeps the sending
            // state until a broadcast moves the screen on.
            if (getRunRequest().status == RunRequest.Status.CLIENT_DROPPED_OFF) {
                startPayment();
            } else if (getRunRequest().isClientPro){
                navFragment(new DriverPaymentOfflineFragment(), false, false, true, false);
            }

        }
    }

    /**
     * Sends the packaging price, or failing that the min estimate, as driverAmount; with the
     * amount edition feature, the price typed in the field instead. With no estimate, no request
     * is sent and the button comes back.
     */
    private void startPayment() {

        // Called both from the validation button and automatically from onViewCreated.
        Services.analytics().logEvent("driver_run_payment_click_done");

        // The keyboard may be open from editing the price field, so it is closed before the loader
        // takes over.
        Application.hideKeyboard(getActivity());

        // Prepare run Request
        final RunRequest.Payment payment = new RunRequest.Payment();
        RunRequest.Price packaging = null;

        // Get data to build call
        if (getRunRequest() != null) {
            // Same precedence as in onViewCreated: packaging first, then min.
            if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.packaging != null) {
                packaging = getRunRequest().estimatedPrice.packaging;
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.min != null) {
                // The currency label is refreshed to min's symbol because min is the price whose
                // currency will be sent.
                driverPaymentCurrency.setText(getRunRequest().estimatedPrice.min.currency.symbol);
                packaging = getRunRequest().estimatedPrice.min;
            }
        }
        if (packaging != null) {
            // With the feature off or the field empty, the estimate itself is sent unchanged.
            if (Services.config().hasDriverFeatureRunRequestAmountEdition() && driverPaymentPrice.getText().length() > 0) {
                double editedAmount;
                try {
                    editedAmount = Double.parseDouble(driverPaymentPrice.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that does not parse as a number restores the editable state and sends
                    // nothing.
                    setUIPayment(false);
                    return;
                }
                // Conversion to hundredths rounds instead of truncating: 0.29 * 100 is
                // 28.999999999999996 as a double, which Math.round turns into 29 where an int cast
                // would give 28. The currency is copied from the estimate, so only the amount can
                // change.
                RunRequest.Price edited = new RunRequest.Price((int) Math.round(editedAmount * 100));
                edited.currency = packaging.currency;
                packaging = edited;
            }
            payment.driverAmount = packaging;
            // getRunRequest() is known to be non-null here because packaging is only assigned
            // inside the non-null check above.
            Services.api().runRequestStartPayment(getRunRequest().getId(), payment).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                @Override
                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                    super.onResponse(call, response);

                    if (response.isSuccessful()) {
                        // The server's payment is stored locally only once the server accepts it.
                        getRunRequest().payment = response.body().get().payment;

                        //Client offline flow
                        if (getRunRequest().isClientPro) {
                            navFragment(new DriverPaymentOfflineFragment(), false, false, true, false);
                        } else {
                            // For other clients the sending state is applied again, which re-arms
                            // the network-issue timer while the receiver waits for a paid status.
                            setUIPayment(true);
                        }
                    } else {
                        if (response.code() == 400) { // 400 -> Payment amount is too high
                            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.driver.errors.amountTooHigh"), null);
                        }
                        // Any HTTP error, 400 or not, brings the button back so the driver can
                        // retry; only 400 shows a message.
                        setUIPayment(false);
                    }
                }

                @Override
                public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                    super.onFailure(call, t);

                    // Transport failures also return to the editable state, but no alert is shown
                    // here.
                    setUIPayment(false);
                }
            });
        } else {
            setUIPayment(false);
        }

    }

    /**
     * true shows the loader and title, locks the price field and hides the button and picture
     * before arming the timer; false reverses the visibility of those views and cancels the timer.
     */
    private void setUIPayment(boolean isSending) {

        if (isSending) {
            driverPaymentPrice.setEnabled(false);
            driverPaymentPrice.clearFocus();
            driverPaymentPriceSeparator.setVisibility(View.GONE);
            driverPaymentLoaderTitle.setVisibility(View.VISIBLE);
            driverPaymentLoader.setVisibility(View.VISIBLE);
            payRaceImageView.setVisibility(View.GONE);
            driverPaymentValidationButton.setVisibility(View.GONE);

            // Timer launch to set visible new message issue
            launchTimerIssueClient();
        } else {
            driverPaymentLoaderTitle.setVisibility(View.GONE);
            driverPaymentLoader.setVisibility(View.GONE);
            payRaceImageView.setVisibility(View.VISIBLE);
            driverPaymentValidationButton.setVisibility(View.VISIBLE);

            // Stop Timer
            stopTimerIssueClient();
        }
    }

    private void launchTimerIssueClient() {
        // A Handler built with no looper uses the calling thread's looper, so the runnable that
        // changes a view runs on the same thread that called setUIPayment.
        waitingOfflineHandler = new Handler();
        waitingOfflineRunnable = new Runnable() {
            @Override
            public void run() {
                driverPaymentNoNetworkButton.setVisibility(View.VISIBLE);
            }
        };
        // The delay, in milliseconds, comes from config; if it elapses before the timer is
        // stopped, the network-issue button appears.
        waitingOfflineHandler.postDelayed(waitingOfflineRunnable, Services.config().getDriverWaitingForClientPaymentTimeout());
    }

    private void stopTimerIssueClient() {
        // Both are null until the first sending state, so stopping earlier does nothing.
        if (waitingOfflineHandler != null && waitingOfflineRunnable != null) {
            waitingOfflineHandler.removeCallbacks(waitingOfflineRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the app instead of returning to earlier ride screens; with no main activity
        // attached, the press does nothing.
        if (getMainActivity() != null) {
            getMainActivity().closeApp();
        }
    }

    @Subscribe
    public void onEvent(OnConnectionStateChangedEvent onConnectionStateChanged) {

        // Only a change to an active connection matters: the main activity is asked to resume
        // listening to the current run request, and a loss of connection is ignored here.
        if ((Services.session().isInternetActive) && getMainActivity() != null)
            getMainActivity().startListeningCurrentRunRequest();
    }
}
