/*
 * Supplies a RecyclerView with notifications, where a null entry in the list marks a loading row.
 * getItemViewType picks the row kind from the entry at each position. onCreateViewHolder builds
 * either a NotificationListItemView or an inflated item_loading view, and onBindViewHolder
 * configures item rows and reports taps by position.
 */
package com.garmevex.roby.fragments.main.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.RobyNotification;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private OnItemClickListener mItemClickListener;
    private List<RobyNotification> mNotifications;
    Activity activity;

    /**
     * The adapter keeps the reference it is given, so later changes by the caller show up after a
     * notify call.
     */
    public NotificationListAdapter(Activity activity, List<RobyNotification> notifications, OnItemClickListener itemClickListener) {
        this.mNotifications = notifications;
        this.activity = activity;
        this.mItemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        NotificationListItemView mItemView;

        public ViewHolder(NotificationListItemView notificationListItemView) {
            super(notificationListItemView);
            mItemView = notificationListItemView;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView; a null list yields zero rows.
     */
    public void setRunRequests(List<RobyNotification> runRequests) {
        this.mNotifications = runRequests;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than VIEW_TYPE_ITEM gets the item_loading layout, inflated with
        // attachToRoot false as RecyclerView expects.
        if (viewType == VIEW_TYPE_ITEM) {
            viewHolder = new ViewHolder(
                    new NotificationListItemView(parent.getContext()));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            RobyNotification notification = this.mNotifications.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mItemView.configure(notification);

            // Reports the position captured at bind time. A null listener is skipped, so the
            // listener is optional here.
            viewHolder.mItemView.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;

            showLoadingView(loadingHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return (mNotifications != null) ? mNotifications.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, so the list is non-null here.
        // For [a, b, null], positions 0 and 1 are VIEW_TYPE_ITEM and position 2 is
        // VIEW_TYPE_LOADING.
        return (mNotifications.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

}
