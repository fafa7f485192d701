/*
 * Feeds a list of run requests to a RecyclerView, one PaymentComingItemView per row. For each row
 * it builds phone and WhatsApp click listeners aimed at the other party of the run: the client's
 * number when the session user is a driver, the driver's number when they are a client. Rows with
 * no usable number get null listeners, which the item view treats as a signal to hide the contact
 * buttons.
 */
package com.garmevex.roby.fragments.main.payment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;

import java.util.List;

public class PaymentComingAdapter extends RecyclerView.Adapter<PaymentComingAdapter.ViewHolder> {

    /**
     * May be null, and getItemCount then reports 0 rows.
     */
    List<RunRequest> mRunRequests;
    Activity activity;

    public PaymentComingAdapter() {

    }

    public PaymentComingAdapter(Activity activity, List<RunRequest> runRequests) {
        this.activity = activity;
        this.mRunRequests = runRequests;
    }

    public void setRunRequests(List<RunRequest> runRequests) {
        // Only the reference is swapped; the list on screen updates once one of the adapter's
        // notify methods is called.
        this.mRunRequests = runRequests;
    }

    @Override
    public PaymentComingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new item view built from the parent's context, and that view inflates
        // its own layout.
        return new PaymentComingAdapter.ViewHolder(new PaymentComingItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(PaymentComingAdapter.ViewHolder holder, final int position) {

        // Declared final so the anonymous listeners below can capture it.
        final RunRequest run = mRunRequests.get(position);
        View.OnClickListener clickListenerPhone = null;
        View.OnClickListener clickListenerWa = null;

        //Si l'utilisateur courant est un driver
        if(Services.session().getCurrentUser().isDriver && run.clientData != null && run.clientData.phoneNumber != null) {
            // The driver test comes first, so a user flagged as both driver and client gets the
            // client's number. The null checks on the number mean listeners exist only when there
            // is a number to use.
            clickListenerPhone = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentBasics.dialPhoneNumber(activity, run.clientData.phoneNumber);
                }
            };
            clickListenerWa = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentBasics.openWhatsApp(activity, run.clientData.phoneNumber);
                }
            };
        } else if(Services.session().getCurrentUser().isClient && run.driverData != null && run.driverData.phoneNumber != null) {
            // Reached only for clients when the driver branch did not match and the driver's
            // number is present.
            clickListenerPhone = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentBasics.dialPhoneNumber(activity, run.driverData.phoneNumber);
                }
            };
            clickListenerWa = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentBasics.openWhatsApp(activity, run.driverData.phoneNumber);
                }
            };
        }

        // Passes the same element as run; both listeners are null when neither branch matched.
        holder.mItemView.configure(mRunRequests.get(position), clickListenerPhone, clickListenerWa);
    }

    @Override
    public int getItemCount() {
        if(mRunRequests != null) return mRunRequests.size();
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        PaymentComingItemView mItemView;

        public ViewHolder(PaymentComingItemView v) {
            super(v);
            mItemView = v;
        }
    }
}
