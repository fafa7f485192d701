/*
 * Shows a ride's payment receipt for the RunRequest handed in through the constructor. onCreate
 * picks the layout, onCreateView inflates it and binds the annotated view fields, and
 * onViewCreated fills those fields from the request. The method label and icon come from the
 * payment method string, and the price comes from the first non-null of three amounts. The from
 * and to rows show each place's displayName(true) and the date recorded for the pick-up and
 * drop-off statuses. The single button moves on to NotationFragment, and if the request, its
 * payment or its method is null, the views keep what the layout gives them.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

public class ReceiptPaymentFragment extends BaseFragment {

    @BindView(R.id.client_payment_receipt_method)
    TextView mClientPaymentReceiptMethod;

    @BindView(R.id.client_payment_receipt_method_icon)
    ImageView mClientPaymentReceiptMethodIcon;

    @BindView(R.id.client_payment_receipt_title)
    TextView mClientPaymentReceiptTitle;

    @BindView(R.id.client_payment_receipt_price_title)
    TextView mClientPaymentReceiptPriceTitle;

    @BindView(R.id.client_payment_receipt_price)
    TextView mClientPaymentReceiptPrice;

    @BindView(R.id.client_payment_receipt_validate)
    Button mClientPaymentReceiptValidate;

    @BindView(R.id.client_payment_receipt_from_title)
    TextView mFromTitle;

    @BindView(R.id.client_payment_receipt_from_subtitle)
    TextView mFromSubtitle;

    @BindView(R.id.client_payment_receipt_to_title)
    TextView mToTitle;

    @BindView(R.id.client_payment_receipt_to_subtitle)
    TextView mToSubtitle;

    /**
     * Set only by the one-argument constructor; when the fragment is built through the empty one
     * this stays null, and onViewCreated then does nothing beyond enabling views.
     */
    private RunRequest mRunRequest;

    public ReceiptPaymentFragment() {
    }

    public ReceiptPaymentFragment(RunRequest runRequest) {
        mRunRequest = runRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set here, because onCreateView reads it and the fragment lifecycle runs
        // onCreate first.
        idLayout = R.layout.fragment_client_payment_receipt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(idLayout, container, false);
        // Fills every @BindView field from v through ReceiptPaymentFragment_ViewBinding; an id
        // missing from the layout, or a view of the wrong type, throws here.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getNavigationActivity().enableViews(true);

        if (mRunRequest != null && mRunRequest.payment != null && mRunRequest.payment.method != null) {
            // A method other than "stripe" or "cash" matches no case, so the label and icon keep
            // their layout defaults.
            switch (mRunRequest.payment.method) {
                case "stripe":
                    mClientPaymentReceiptMethod.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.stripe"));
                    mClientPaymentReceiptMethodIcon.setImageResource(R.drawable.ic_payment_app_enable);
                    break;
                case "cash":
                    mClientPaymentReceiptMethod.setText(Services.dico().getString("dico.driver.payment.paymentPending.paymentMode.cash"));
                    mClientPaymentReceiptMethodIcon.setImageResource(R.drawable.ic_payment_car_enable);
                    break;
            }

            mClientPaymentReceiptTitle.setText(Services.dico().getString("dico.driver.payment.receipt.subtitle"));
            mClientPaymentReceiptPriceTitle.setText(Services.dico().getString("dico.driver.payment.validatePayment.total"));
            // Price precedence is chargedAmount, then clientAmount, then driverAmount: with
            // chargedAmount null and clientAmount 12.5, the view shows the toString text "12.5",
            // and if all three are null the price text is left unchanged.
            if (mRunRequest.payment.chargedAmount != null) {
                mClientPaymentReceiptPrice.setText(mRunRequest.payment.chargedAmount.toString());
            } else if (mRunRequest.payment.clientAmount != null) {
                mClientPaymentReceiptPrice.setText(mRunRequest.payment.clientAmount.toString());
            } else if (mRunRequest.payment.driverAmount != null) {
                mClientPaymentReceiptPrice.setText(mRunRequest.payment.driverAmount.toString());
            }

            mClientPaymentReceiptValidate.setText(Services.dico().getString("dico.driver.payment.receipt.buttonNext"));
            mClientPaymentReceiptValidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navFragment(new NotationFragment(), false, false, true, false);
                }
            });

            mFromTitle.setText(mRunRequest.from.displayName(true));
            // The subtitle is the date recorded for CLIENT_PICKED_UP, formatted by
            // DateFormat.toDisplayDate; the to row below does the same for CLIENT_DROPPED_OFF.
            mFromSubtitle.setText(DateFormat.toDisplayDate(mRunRequest.getRealDateForStatus(RunRequest.Status.CLIENT_PICKED_UP)));

            mToTitle.setText(mRunRequest.to.displayName(true));
            mToSubtitle.setText(DateFormat.toDisplayDate(mRunRequest.getRealDateForStatus(RunRequest.Status.CLIENT_DROPPED_OFF)));
        }
    }
}
