/*
 * A card entry view that inflates the card form into itself, labels its fields from the
 * dictionary, and attaches text watchers to the card number and expiry fields. Callers either read
 * the three raw field texts after check confirms none is empty, or pass a saved card to setCard,
 * which fills masked values and locks the number and CVV fields.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.Watchers;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.StripeCard;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Set;

public class CreditCardView extends FrameLayout {
    /**
     * The saved card last given to setCard, or null; typing into the fields never changes it.
     */
    public StripeCard card;
    private EditText cvv;
    private EditText exp_date;
    private EditText card_number;

    public CreditCardView(Context context) {
        super(context);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Attached straight to this FrameLayout, so findViewById on this view reaches the form's
        // children; setUI relies on that and must run after this line.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.view_card, CreditCardView.this, true);
        setUI("dico.payment.paymentMethod.form.fields");
        exp_date = (EditText) inflatedView.findViewById(R.id.expirationDate_e);
        cvv = (EditText) inflatedView.findViewById(R.id.cvv_e);
        card_number = (EditText) inflatedView.findViewById(R.id.cardNumber_e);

        card_number.addTextChangedListener(new Watchers.WatcherFourDigitCardFormat());
        exp_date.addTextChangedListener(new Watchers.ExpDateDigitCardFormat());
    }

    /**
     * Hides the soft keyboard for the window that v belongs to.
     */
    public void clearKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Checks fields in the order number, expiry, CVV and alerts only for the first empty one. Only
     * emptiness is tested, not content or format.
     */
    public boolean check() {
        if (card_number.getText().toString().length() == 0) {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.payment.paymentMethod.form.fields.cardNumber.errors.missingParameter"), null);
            return false;
        }

        if (exp_date.getText().toString().length() == 0) {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.payment.paymentMethod.form.fields.expirationDate.errors.missingParameter"), null);
            return false;
        }

        if (cvv.getText().toString().length() == 0) {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.payment.paymentMethod.form.fields.cvv.errors.missingParameter"), null);
            return false;
        }
        return true;
    }

    /**
     * The dictionary entry at title is a map whose keys are view id names. Each value is either
     * the label itself or a map holding it under 'label'. Keys without a matching id resource, for
     * which getIdentifier returns 0, are skipped.
     */
    public void setUI(String title) {
        LinkedHashMap mlinkedHashMap = (LinkedHashMap) Services.dico().get(title);
        for (String key : (Set<String>) mlinkedHashMap.keySet()) {
            String field;
            // Key ID in the View
            int id = getResources().getIdentifier(key, "id", getContext().getPackageName());
            if (id != 0) {
                // recupérer le label
                if (mlinkedHashMap.get(key) instanceof String) {
                    field = (String) mlinkedHashMap.get(key);
                } else {
                    field = ((LinkedHashMap<String, String>) mlinkedHashMap.get(key)).get("label");
                }
                // findViewById searches only this view and its children, so an id that exists
                // elsewhere in the app is found by name but returns null here and is ignored.
                View view = findViewById(id);
                if (view != null) {
                    // Matching views are made visible. EditText is tested before TextView because
                    // it is a TextView subclass and should get a hint rather than text.
                    view.setVisibility(View.VISIBLE);
                    // Set label
                    if (view instanceof TextInputLayout) {
                        ((TextInputLayout) view).setHint(field);
                    } else if (view instanceof EditText) {
                        ((EditText) view).setHint(field);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText(field);
                    }
                }
            }
        }
    }

    /**
     * A null card only stores null and leaves the fields and their enabled state as they are.
     */
    public void setCard(StripeCard myCard) {
        card = myCard;
        if (myCard != null) {
            cvv.setEnabled(false);
            card_number.setEnabled(false);
            card_number.setText(String.format("**** **** **** %s", myCard.last4));
            cvv.setText("***");
            DecimalFormat mFormat = new DecimalFormat("00");
            // The month is padded to two digits, so 3 gives '03'. The year loses its first two
            // characters, so a four-digit year keeps only its last two.
            exp_date.setText(mFormat.format(myCard.expMonth) + "/" + myCard.expYear.toString().substring(2));
        }
    }

    /**
     * Returns the field text as it stands; after setCard this is the masked string, not a real
     * card number.
     */
    public String getCardNumber() {
        return card_number.getText().toString();
    }

    /**
     * After setCard this returns the masked '***', not the card's code.
     */
    public String getCCV() {
        return cvv.getText().toString();
    }

    public String getExpDate() {
        return exp_date.getText().toString();
    }
}
