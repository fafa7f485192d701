/*
 * Shows the driver the amount the client is to be charged and lets the driver confirm it with the
 * server. Views are bound in onCreateView and released in onDestroyView, and onViewCreated fills
 * them with text looked up by key from Services.dico() and wires two buttons. The next button
 * sends the run request's payment to the validation endpoint. On success it records clientAmount
 * as chargedAmount and moves to NotationFragment, while the resend button pops the back stack.
 * Back presses close the app instead of leaving this screen.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverPaymentCheckFragment extends BaseFragment {

    @BindView(R.id.driver_payment_check_title)
    TextView driverPaymentCheckTitle;
    @BindView(R.id.sub_container)
    View subContainer;
    @BindView(R.id.driver_payment_check_method_icon)
    ImageView driverPaymentCheckMethodIcon;
    @BindView(R.id.driver_payment_check_method)
    TextView driverPaymentCheckMethod;
    @BindView(R.id.driver_payment_check_payment_title)
    TextView driverPaymentCheckPaymentTitle;
    @BindView(R.id.driver_payment_check_price)
    TextView driverPaymentCheckPrice;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.driver_payment_check_next_button)
    Button driverPaymentCheckNextButton;
    @BindView(R.id.bottom_panel)
    LinearLayout bottomPanel;
    @BindView(R.id.driver_payment_check_container)
    RelativeLayout driverPaymentCheckContainer;
    @BindView(R.id.driver_payment_check_info)
    TextView driverPaymentCheckInfo;
    @BindView(R.id.driver_payment_check_resend_button)
    Button driverPaymentCheckResendButton;

    /**
     * Held from onCreateView to onDestroyView; nulling it after unbind keeps a second
     * onDestroyView from unbinding again, which would throw because the binding refuses to be
     * cleared twice.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView inflates whatever idLayout holds, so it must be set here, before the view
        // is created.
        idLayout = R.layout.fragment_driver_payment_check;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(idLayout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getNavigationActivity().hideMenuButton();

        driverPaymentCheckTitle.setText(Services.dico().getString("dico.driver.payment.validatePayment.total"));
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.payment.paymentPending.title"));

        // When clientAmount is null the price view is left untouched; otherwise it shows the
        // value's toString form.
        if (getRunRequest().payment.clientAmount != null)
            driverPaymentCheckPrice.setText(getRunRequest().payment.clientAmount.toString());

        driverPaymentCheckInfo.setText(Services.dico().getString("dico.driver.payment.paymentPending.info"));

        SpannableString spanSpring = new SpannableString(Services.dico().getString("dico.driver.payment.paymentPending.buttonTryAgain"));
        // The underline runs from index 0 to the full length of the label, so the whole resend
        // text is underlined.
        spanSpring.setSpan(new UnderlineSpan(), 0, spanSpring.length(), 0);
        driverPaymentCheckResendButton.setText(spanSpring);
        driverPaymentCheckResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the code entry: onBackPressed would close the app on this screen.
                getFragmentManager().popBackStack();
            }
        });

        driverPaymentCheckMethodIcon.setImageResource(R.drawable.ic_payment_app_enable);
        driverPaymentCheckMethod.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.stripe"));

        driverPaymentCheckNextButton.setText(Services.dico().getString("dico.driver.payment.validatePayment.buttonNext"));
        driverPaymentCheckNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id comes from the REBUDatas singleton's run request while the body is the
                // payment object returned by getRunRequest(), sent as it currently stands.
                Services.api().runRequestDriverValidatePayment(REBUDatas.getInstance().runRequest.getId(), getRunRequest().payment).enqueue(new MyCallback<Document<RunRequest>>(getContext()) {
                    @Override
                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                        super.onResponse(call, response);

                        // On an HTTP error the driver stays on this screen with the response's
                        // status message in an alert, and the next button can be pressed again.
                        if (!response.isSuccessful())
                            AlertDialogUtils.showAlertDialog(getContext(), response.message(), null, null);
                        else {
                            // chargedAmount is set only after the server accepts the validation,
                            // so this screen never records a charge the server refused.
                            getRunRequest().payment.chargedAmount = getRunRequest().payment.clientAmount;

                            navFragment(new NotationFragment(), false, false, true, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                        super.onFailure(call, t);

                        // Transport or parsing failures arrive here instead of onResponse; the
                        // throwable's localized message is shown and no navigation happens.
                        AlertDialogUtils.showAlertDialog(getContext(), t.getLocalizedMessage(), null, null);
                    }
                });
            }
        });
    }

    /**
     * Replaces the usual back navigation with closing the app; if no main activity is attached,
     * the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (getMainActivity() != null) {
            getMainActivity().closeApp();
        }
    }
}
