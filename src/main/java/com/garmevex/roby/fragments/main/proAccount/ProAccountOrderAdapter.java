/*
 * Shows a list of RunRequest as rows whose cell kind comes from the request status. NEW requests
 * get a pending cell wired for delete, and every other status gets the in-progress cell wired for
 * call, message and delete. A click on any row goes to onDetailRun, and every action reaches the
 * caller through ProListener. updateData swaps the list and redraws every row.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.service.api.model.RunRequest;

import java.util.ArrayList;

public class ProAccountOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and handed back to onCreateViewHolder and onBindViewHolder to
     * pick the cell.
     */
    public static final int VIEW_TYPE_FINISHED = 4;
    public static final int VIEW_TYPE_IN_PROGRESS = 3;
    public static final int VIEW_TYPE_SEARCHING = 2;
    public static final int VIEW_TYPE_PENDING = 1;
    ProListener proListener;
    /**
     * Held as given, not copied; getItemCount treats null as an empty list.
     */
    ArrayList<RunRequest> mRunRequests;

    /**
     * Leaves the list and listener null, so the list shows no rows until updateData supplies a
     * list.
     */
    public ProAccountOrderAdapter() {}

    public ProAccountOrderAdapter(ArrayList<RunRequest> requests, ProListener listener ) {
        mRunRequests = requests;
        this.proListener = listener;
    }

    /**
     * Replaces the whole list reference and redraws all rows, with no per-item change events.
     */
    public void updateData(ArrayList<RunRequest> requests ) {
        mRunRequests = requests;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Searching, in-progress and finished rows share one cell class; only VIEW_TYPE_PENDING
        // builds the pending cell.
        switch (viewType) {
            case VIEW_TYPE_PENDING:
                return new ViewHolderPending(new ProAccountOrderVehiclePendingCellView(parent.getContext()));
            case VIEW_TYPE_SEARCHING:
            case VIEW_TYPE_IN_PROGRESS:
            case VIEW_TYPE_FINISHED:
                return new ViewHolderInProgress(new ProAccountOrderVehicleInProgressCellView(parent.getContext()));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast depends on the holder's view type matching the mapping in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PENDING:
                final ViewHolderPending pending = (ViewHolderPending) holder;
                pending.mItemView.configureView(mRunRequests.get(position),new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete callback also gets the position, so the listener can tell
                        // which row to drop.
                        proListener.onDelete(position, mRunRequests.get(position));
                    }
                });
                pending.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proListener.onDetailRun(mRunRequests.get(position));
                    }
                });
                break;
            case VIEW_TYPE_SEARCHING:
            case VIEW_TYPE_IN_PROGRESS:
            case VIEW_TYPE_FINISHED:
                final ViewHolderInProgress progress = (ViewHolderInProgress) holder;
                // The three listeners go, in order, to call, message and delete in configureView.
                progress.mItemView.configureView(mRunRequests.get(position), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proListener.onCall(mRunRequests.get(position));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proListener.onMessage(mRunRequests.get(position));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proListener.onDelete(position, mRunRequests.get(position));
                    }
                });

                progress.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proListener.onDetailRun(mRunRequests.get(position));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRunRequests != null ? mRunRequests.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // NEW maps to pending (1), NOTIFIED and NOTIFYING map to searching (2), and SCHEDULED maps
        // to in progress (3). Any other status maps to finished (4); for example, a NOTIFYING
        // request returns 2 and gets the in-progress cell.
        switch (mRunRequests.get(position).status) {
            case NEW:
                return VIEW_TYPE_PENDING;
            case NOTIFIED:
                return VIEW_TYPE_SEARCHING;
            case NOTIFYING:
                return VIEW_TYPE_SEARCHING;
            case SCHEDULED:
                return VIEW_TYPE_IN_PROGRESS;
            default:
                return VIEW_TYPE_FINISHED;
        }
    }

    public static class ViewHolderFinished extends RecyclerView.ViewHolder {
        ProAccountOrderVehicleFinishedCellView mItemView;

        public ViewHolderFinished(ProAccountOrderVehicleFinishedCellView view ) {
            super(view);
            mItemView = view;
        }
    }

    /**
     * Holder built for the searching, in-progress and finished view types.
     */
    public static class ViewHolderInProgress extends RecyclerView.ViewHolder {
        ProAccountOrderVehicleInProgressCellView mItemView;

        public ViewHolderInProgress(ProAccountOrderVehicleInProgressCellView view ) {
            super(view);
            mItemView = view;
        }
    }

    public static class ViewHolderSearching extends RecyclerView.ViewHolder {
        ProAccountOrderVehicleSearchingCellView mItemView;

        public ViewHolderSearching(ProAccountOrderVehicleSearchingCellView view ) {
            super(view);
            mItemView = view;
        }
    }

    /**
     * Holder built only for NEW requests.
     */
    public static class ViewHolderPending extends RecyclerView.ViewHolder {
        ProAccountOrderVehiclePendingCellView mItemView;

        public ViewHolderPending(ProAccountOrderVehiclePendingCellView view ) {
            super(view);
            mItemView = view;
        }
    }

    /**
     * Implemented by the owner of the list; each callback receives the RunRequest of the row that
     * was tapped.
     */
    public interface ProListener {
        void onCall(RunRequest runRequest);
        void onMessage(RunRequest runRequest);
        void onDelete(int position, RunRequest runRequest);
        void onDetailRun(RunRequest runRequest);
    }
}
