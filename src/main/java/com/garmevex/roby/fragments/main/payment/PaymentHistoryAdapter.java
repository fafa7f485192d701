/*
 * Shows a list of run requests in a RecyclerView. A null entry in the list becomes a loading row
 * with a progress bar, and any other entry becomes a PaymentHistoryItemView. When a row is bound,
 * the current session user decides whether its phone and WhatsApp actions reach the client (for a
 * driver) or the driver (for a client). The period string decides whether tips are shown. Row taps
 * are passed back to the caller as list positions.
 */
package com.garmevex.roby.fragments.main.payment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Period values are compared case-insensitively during binding, and only PERIOD_COMING turns
     * tips on.
     */
    public static final String PERIOD_OLD = "finished";
    public static final String PERIOD_COMING = "coming";

    /**
     * getItemViewType returns these codes, and onCreateViewHolder uses them to pick the holder
     * class.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private List<RunRequest> mRunRequests;
    private OnItemClickListener mItemClickListener;
    /**
     * The four-argument constructor overwrites this, so the value passed there must not be null,
     * because binding calls equalsIgnoreCase on it.
     */
    private String mCurrentPeriod = PERIOD_OLD;

    Activity activity;

    /**
     * Leaves the list, activity and listener null, so getItemCount returns 0 until setRunRequests
     * supplies a list.
     */
    public PaymentHistoryAdapter() {}

    public PaymentHistoryAdapter(Activity activity, List<RunRequest> requests, OnItemClickListener itemClickListener, String currentPeriod) {
        mRunRequests = requests;
        this.activity = activity;
        mItemClickListener = itemClickListener;
        mCurrentPeriod = currentPeriod;
    }

    /**
     * Only swaps the reference and makes no notify call, so the caller must tell the RecyclerView
     * the data changed.
     */
    public void setRunRequests(List<RunRequest> runRequests) {
        mRunRequests = runRequests;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        PaymentHistoryItemView mItemView;

        public ViewHolder(PaymentHistoryItemView itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_ITEM) {
            holder = new ViewHolder(new PaymentHistoryItemView(parent.getContext()));
        } else {
            // attachToRoot is false because the RecyclerView adds the row view to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentHistoryAdapter.ViewHolder) {
            final RunRequest run = mRunRequests.get(position);

            View.OnClickListener phoneClickListener = null, whatsAppClickListener = null;

            // With no signed-in user, both listeners stay null and the item view gets no contact
            // actions.
            if (Services.session().getCurrentUser() != null) {
                // The driver branch is checked first, so a user flagged as both driver and client
                // contacts the client.
                if (Services.session().getCurrentUser().isDriver && run.clientData != null && run.clientData.phoneNumber != null) {
                    phoneClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Services.analytics().logEvent("driver_runs_click_phone");
                            IntentBasics.dialPhoneNumber(activity, run.clientData.phoneNumber);
                        }
                    };

                    whatsAppClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Services.analytics().logEvent("driver_runs_click_whatsapp");
                            IntentBasics.openWhatsApp(activity, run.clientData.phoneNumber);
                        }
                    };
                } else if (Services.session().getCurrentUser().isClient && run.driverData != null && run.driverData.phoneNumber != null) {
                    phoneClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Services.analytics().logEvent("client_runs_click_phone");
                            IntentBasics.dialPhoneNumber(activity, run.driverData.phoneNumber);
                        }
                    };

                    whatsAppClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Services.analytics().logEvent("client_runs_click_whatsapp");
                            IntentBasics.openWhatsApp(activity, run.driverData.phoneNumber);
                        }
                    };
                }
            }

            ViewHolder _holder = (ViewHolder) holder;
            // For example, a period of "Coming" also matches, while "finished" or any other value
            // hides the tip.
            boolean showTip = mCurrentPeriod.equalsIgnoreCase(PERIOD_COMING);
            // The last argument is true only for the row at position 0.
            _holder.mItemView.configure(run, phoneClickListener, whatsAppClickListener, showTip, position == 0);

            ((ViewHolder) holder).mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Reports the position captured when this row was bound, not the holder's
                        // current adapter position.
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (mRunRequests != null) {
            return mRunRequests.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItemCount, this assumes the list is non-null, which holds because RecyclerView
        // only asks for positions below the item count.
        return(mRunRequests.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Does nothing, so the loading row shows its inflated progress bar as the layout defines it.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {
        //ProgressBar would be displayed
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
