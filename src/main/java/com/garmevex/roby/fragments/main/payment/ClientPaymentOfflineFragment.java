/*
 * Shows an offline payment screen for the current run request. The asked amount is prefilled in a
 * price field, three tip buttons can raise the charged amount, and pressing generate turns the
 * entered amount and the payment's client secret into a short base-36 code. Tip values are
 * computed once in onViewCreated from the pricing config and kept in mCalculatedTips, which the
 * button labels and click handlers then index. Selecting a tip writes a new charged amount into
 * the shared run request and rewrites the price field, so a later generate uses the tipped amount.
 * While the fragment is resumed, a broadcast receiver watches the run request status and moves on
 * to the notation screen once either payment-validated status arrives.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class ClientPaymentOfflineFragment extends BaseFragment {

    @BindView(R.id.client_payment_offline_method)
    TextView clientPaymentOfflineMethod;
    @BindView(R.id.client_payment_offline_title)
    TextView clientPaymentOfflineTitle;
    @BindView(R.id.client_payment_offline_price)
    EditText mClientPaymentOfflinePrice;
    @BindView(R.id.client_payment_offline_currency)
    TextView mClientPaymentOfflineCurrency;
    @BindView(R.id.client_payment_offline_generate)
    Button mClientPaymentOfflineGenerate;
    @BindView(R.id.client_payment_offline_code_title)
    TextView clientPaymentOfflineCodeTitle;
    @BindView(R.id.client_payment_offline_code)
    TextView clientPaymentOfflineCode;
    @BindView(R.id.client_payment_offline_validate)
    Button clientPaymentOfflineValidate;
    @BindView(R.id.client_payment_offline_code_container)
    LinearLayout clientPaymentOfflineCodeContainer;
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
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    /**
     * Holds tip values in currency units, filled by calculTips in low, medium, high order;
     * onViewCreated and the tip handlers read indices 0 to 2.
     */
    private ArrayList mCalculatedTips = new ArrayList();
    /**
     * Registered in onResume and unregistered in onPause, so status changes are only acted on
     * while the screen is in front. It ignores the intent's contents and reads the status from the
     * REBUDatas singleton instead.
     */
    private BroadcastReceiver brodcastReceiverStatusRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the fragment has detached; without an activity,
            // navigation is skipped.
            if (getActivity() != null) {
                if (REBUDatas.getInstance().runRequest == null) {
                    return;
                }
                if (REBUDatas.getInstance().runRequest.status == null) {
                    return;
                }

                // Any status other than the two validated ones leaves the screen as it is.
                switch (REBUDatas.getInstance().runRequest.status) {

                    case CLIENT_PAYMENT_VALIDATED:
                    case DRIVER_PAYMENT_VALIDATED:

                        navFragment(new NotationFragment(), false, false, true, false);
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which inflates whatever idLayout holds.
        idLayout = R.layout.fragment_client_payment_offline;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(idLayout, container, false);
        // Fills every @BindView field from the inflated view; the fields stay null until this
        // runs, and onViewCreated depends on them.
        ButterKnife.bind(this, mView);
        return mView;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters, or null if the algorithm is unavailable.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);

            for (byte b : messageDigest) {
                // Each byte yields two hex digits, high nibble first. Masking before shifting
                // keeps a negative byte from pulling in sign bits, so byte 0xA3 gives 'a' then
                // '3', and byte 0x05 keeps its leading '0'.
                int v = (b & 0xF0) >> 4;
                hexString.append(Character.forDigit(v, 16));
                v = b & 0xF;
                hexString.append(Character.forDigit(v, 16));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends three tip values in currency units according to the configured mode: fixed amounts
     * are taken as they are, and percentages are applied to the asked amount. For percentages the
     * asked cents are first turned into units, so 2500 cents with a low setting of 10 gives 25 ×
     * 10 / 100 = 2.5. Without an asked amount the base is 0 and all three tips are 0. Any other
     * mode adds nothing.
     */
    private void calculTips() {
        switch (Services.config().pricing.tips.mode) {
            case ConfigPricingTipsModeCurrency:
                mCalculatedTips.add(Double.valueOf(Services.config().pricing.tips.amounts.low));
                mCalculatedTips.add(Double.valueOf(Services.config().pricing.tips.amounts.medium));
                mCalculatedTips.add(Double.valueOf(Services.config().pricing.tips.amounts.high));
                break;
            case ConfigPricingTipsModeAmountPercentage:
                Double asked = askedAmount();
                double baseAmount = asked != null ? asked : 0;
                mCalculatedTips.add((baseAmount / 100.0) * Services.config().pricing.tips.amounts.low / 100.0);
                mCalculatedTips.add((baseAmount / 100.0) * Services.config().pricing.tips.amounts.medium / 100.0);
                mCalculatedTips.add((baseAmount / 100.0) * Services.config().pricing.tips.amounts.high / 100.0);
                break;
            default:
                break;
        }
    }

    /**
     * The amount asked, in cents: the driver's, else the package estimate, else the minimum
     * estimate; null without any of them.
     */
    private Double askedAmount() {
        // processTips walks the same three sources in the same order, so a tip is added to the
        // same amount that is shown here.
        if (getRunRequest().payment.driverAmount != null)
            return getRunRequest().payment.driverAmount.amount;
        if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.packaging != null)
            return getRunRequest().estimatedPrice.packaging.amount;
        if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.min != null)
            return getRunRequest().estimatedPrice.min.amount;
        return null;
    }

    /**
     * Packs the amount in cents and a 16-bit check into one int and writes it in uppercase base
     * 36. The check is the first four hex digits of the MD5 of the amount's decimal digits
     * followed by the secret, so reproducing it needs the same secret.
     */
    private String generateOfflineCode(int amount, String secret) {
        String checkCode;
        Log.e("PriceCents", "" + amount);
        checkCode = md5(amount + secret).substring(0, 4);
        // For 1250 cents the high part is 1250 << 16 = 81,920,000 and the check fills the low 16
        // bits. From 32768 cents upward the shift reaches the sign bit, the int is negative and
        // the code starts with a minus sign.
        return Integer.toString((amount << 16) | Integer.parseInt(checkCode, 16), 36).toUpperCase();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the tip button labels below, which read entries 0 to 2 of
        // mCalculatedTips.
        calculTips();
        clientPaymentOfflineCodeTitle.setText(Services.dico().getString("dico.client.payment.offlinePayment.validationInfo"));
        mClientPaymentOfflinePrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        clientPaymentOfflineMethod.setText(Services.dico().getString("dico.client.payment.paymentMode.stripe"));
        clientPaymentOfflineTitle.setText(Services.dico().getString("dico.client.payment.driverStartPayment.total"));
        Double asked = askedAmount();
        if (asked != null) {
            // Cents are shown as units with two decimals in the device locale, e.g. 1250 becomes
            // 12.50, or 12,50 where the comma is the decimal mark; the generate handler accepts
            // both.
            mClientPaymentOfflinePrice.setText(String.format(Locale.getDefault(), "%.2f", asked / 100.0));
        }
        mClientPaymentOfflineGenerate.setText(Services.dico().getString("dico.client.payment.offlinePayment.buttonNext"));
        mClientPaymentOfflineCurrency.setText(getRunRequest().payment.currency.symbol);
        mClientPaymentOfflineGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalCode;
                double actualPrice;
                try {
                    // Drops everything but digits, dots and commas and turns commas into dots, so
                    // '12,50 €' reads as 12.5. Empty or still malformed text such as '1.234,50'
                    // throws, and the click does nothing.
                    actualPrice = Double.parseDouble(mClientPaymentOfflinePrice.getText().toString().replaceAll("[^\\d.,]", "").replace(",", "."));
                } catch (NumberFormatException e) {
                    return;
                }
                // The cast truncates toward zero, so 12.5 gives 1250 cents.
                finalCode = generateOfflineCode((int) (actualPrice * 100), getRunRequest().payment.clientSecret);

                clientPaymentOfflineCode.setText(finalCode);

                clientPaymentOfflineCodeContainer.setVisibility(View.VISIBLE);
                // The validate button only gets its listener once a code has been shown; it then
                // leaves the screen through the activity's back handling.
                clientPaymentOfflineValidate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        });

        clientPaymentOfflineValidate.setText(Services.dico().getString("dico.client.payment.offlinePayment.buttonNext"));

        mTipsTitle.setText(Services.dico().getString("dico.client.payment.driverStartPayment.tipsTitle"));

        // %.0f shows whole units only, so a 2.5 tip is rounded to a whole number in the label
        // while the click handler still uses the exact 2.5.
        mTipsFirstButton.setText(String.format("%.0f", mCalculatedTips.get(0)));
        mTipsSecondButton.setText(String.format("%.0f", mCalculatedTips.get(1)));
        mTipsThirdButton.setText(String.format("%.0f", mCalculatedTips.get(2)));

        mTipsFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles this button and clears the other two, so at most one tip is
                // selected and a second tap removes it. The styling is refreshed before the amount
                // is recomputed.
                mTipsFirstButton.setSelected(!mTipsFirstButton.isSelected());
                mTipsSecondButton.setSelected(false);
                mTipsThirdButton.setSelected(false);
                initUITipsButtons();
                // The tip is passed in cents, e.g. 2.5 becomes 250.
                processTips(mTipsFirstButton.isSelected(), (double) mCalculatedTips.get(0) * 100);
            }
        });

        mTipsSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsSecondButton.setSelected(!mTipsSecondButton.isSelected());
                mTipsFirstButton.setSelected(false);
                mTipsThirdButton.setSelected(false);
                initUITipsButtons();
                processTips(mTipsSecondButton.isSelected(), (double) mCalculatedTips.get(1) * 100);
            }
        });

        mTipsThirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsThirdButton.setSelected(!mTipsThirdButton.isSelected());
                mTipsSecondButton.setSelected(false);
                mTipsFirstButton.setSelected(false);
                initUITipsButtons();
                processTips(mTipsThirdButton.isSelected(), (double) mCalculatedTips.get(2) * 100);
            }
        });

        // Applies the unselected styling to all three buttons at start, since none is selected
        // yet.
        initUITipsButtons();
        bottomDebugView.configureView(getRunRequest(),getUser());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAdded() && getActivity() != null) {
            // The action is RunRequest's class name, so only broadcasts sent with that action
            // reach the receiver.
            ReceiverManager.getInstance().registerDeviceReceiver(requireActivity(), brodcastReceiverStatusRequest,
                    new IntentFilter(RunRequest.class.getName()), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
    }

    /**
     * Derives each tip button's background and text color from its selected flag. It keeps no
     * state of its own, so it must be called after every selection change.
     */
    private void initUITipsButtons() {
        if (mTipsFirstButton.isSelected()) {
            mTipsFirstButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsFirstButton.setTextColor(getColor$(R.color.white));
        } else {
            mTipsFirstButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsFirstButton.setTextColor(getColor$(R.color.black_taxi));
        }

        if (mTipsSecondButton.isSelected()) {
            mTipsSecondButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsSecondButton.setTextColor(getColor$(R.color.white));
        } else {
            mTipsSecondButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsSecondButton.setTextColor(getColor$(R.color.black_taxi));
        }

        if (mTipsThirdButton.isSelected()) {
            mTipsThirdButton.setBackground(getResources().getDrawable(R.drawable.circle_gradient));
            mTipsThirdButton.setTextColor(getColor$(R.color.white));
        } else {
            mTipsThirdButton.setBackground(getResources().getDrawable(R.drawable.circle_border_black));
            mTipsThirdButton.setTextColor(getColor$(R.color.black_taxi));
        }
    }

    /**
     * Rewrites the payment's charged amount in cents from the first available base of driver
     * amount, package estimate and minimum estimate. When a tip is selected, it is a new Price of
     * base plus tip, each truncated to int, e.g. 2500 + 250 = 2750. When no tip is selected, it is
     * the base Price object itself. With no base available, chargedAmount keeps its previous
     * value.
     */
    private void processTips(boolean selected, double tipPrice) {
        if (selected) {
            if (getRunRequest().payment.driverAmount != null) {
                getRunRequest().payment.chargedAmount = new RunRequest.Price((int) getRunRequest().payment.driverAmount.amount + (int) tipPrice);
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.packaging != null) {
                getRunRequest().payment.chargedAmount = new RunRequest.Price((int) getRunRequest().estimatedPrice.packaging.amount + (int) tipPrice);
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.min != null) {
                getRunRequest().payment.chargedAmount = new RunRequest.Price((int) getRunRequest().estimatedPrice.min.amount + (int) tipPrice);
            }
        } else {
            if (getRunRequest().payment.driverAmount != null) {
                // From here on, chargedAmount and the base price are the same object, so the
                // currency assignment below also lands on the base price.
                getRunRequest().payment.chargedAmount = getRunRequest().payment.driverAmount;
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.packaging != null) {
                getRunRequest().payment.chargedAmount = getRunRequest().estimatedPrice.packaging;
            } else if (getRunRequest().estimatedPrice != null && getRunRequest().estimatedPrice.min != null) {
                getRunRequest().payment.chargedAmount = getRunRequest().estimatedPrice.min;
            }
        }
        getRunRequest().payment.chargedAmount.currency = getRunRequest().payment.currency;
        // Shown as a plain double in units, e.g. 2750 gives '27.5', without the two-decimal
        // formatting used at start.
        mClientPaymentOfflinePrice.setText(""+getRunRequest().payment.chargedAmount.amount / 100.0);
    }
}
