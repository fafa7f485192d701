/*
 * One row of the upcoming-payments list. It inflates its layout into itself, binds its views, and
 * configure() fills in the addresses, a date, the contact buttons and the other party's name. The
 * adapter calls configure on every bind, and each call sets the visibility of both buttons and of
 * the contact container explicitly.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

import java.util.Date;

public class PaymentComingItemView extends RelativeLayout {

    @BindView(R.id.date) TextView dateTextView;
    @BindView(R.id.username) TextView username;
    @BindView(R.id.phone_button) AppCompatImageButton phoneButton;
    @BindView(R.id.wa_button) AppCompatImageButton waButton;
    @BindView(R.id.contact_container) LinearLayout contactContainer;
    @BindView(R.id.payment_history_container) LinearLayout paymentHistoryContainer;
    @BindView(R.id.icon_from) AppCompatImageView iconFrom;
    @BindView(R.id.from_address) TextView fromAddress;
    @BindView(R.id.icon_separator) AppCompatImageView iconSeparator;
    @BindView(R.id.icon_to) AppCompatImageView iconTo;
    @BindView(R.id.to_address) TextView toAddress;

    public PaymentComingItemView(Context context) {
        super(context);
        // All three constructors go through init, so a view built in code and one inflated from
        // XML get the same children and bindings.
        init(context);
    }

    public PaymentComingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaymentComingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With this as root, the layout's views become children of this RelativeLayout, so the
        // bound ids are found inside it.
        inflater.inflate(R.layout.item_payment_coming, this);

        // The view is both the target and the source of the bindings.
        ButterKnife.bind(this, this);
    }

    public void configure(RunRequest run, View.OnClickListener phoneListener, final View.OnClickListener waListener) {

        toAddress.setText(run.to.displayName(true));

        fromAddress.setText(run.from.displayName(true));

        // The date recorded for the SCHEDULED status is preferred; without one, desiredPickupDate
        // is shown. Either way the text is the display date, a space, then the display hour.
        Date realDateForStatus = run.getRealDateForStatus(RunRequest.Status.SCHEDULED);
        if(realDateForStatus != null)
            dateTextView.setText(DateFormat.toDisplayDate(realDateForStatus) + " " + DateFormat.toDisplayHour(realDateForStatus));
        else
            dateTextView.setText(DateFormat.toDisplayDate(run.desiredPickupDate) + " " + DateFormat.toDisplayHour(run.desiredPickupDate));

        //On cache le téléphone si le numéro n'est pas renseigné
        if(phoneListener != null) {
            // INVISIBLE keeps the button's space, so the other button does not shift when only one
            // is missing.
            phoneButton.setOnClickListener(phoneListener);
            phoneButton.setVisibility(VISIBLE);
        }
        else phoneButton.setVisibility(INVISIBLE);

        //On cache le whatsapp si le numéro n'est pas renseigné
        if(waListener != null) {
            waButton.setOnClickListener(waListener);
            waButton.setVisibility(VISIBLE);
        }
        else  waButton.setVisibility(INVISIBLE);

        //Si pas de contact on masque le conteneur de contact
        if(waListener == null && phoneListener == null) {
            // With no listener at all, GONE removes the whole contact area from the layout.
            contactContainer.setVisibility(View.GONE);
        }
        else contactContainer.setVisibility(View.VISIBLE);

        // Shows the other party's name: the client's for drivers, otherwise the driver's; when
        // that party's data is null, the text is left untouched.
        if(Services.session().getCurrentUser().isDriver) {
            if(run.clientData != null) username.setText(run.clientData.getNames());
        } else {
            if(run.driverData != null) username.setText(run.driverData.getNames());
        }
    }
}
