/*
 * Shows a list of User records as FavoriteDriversItemView rows in a RecyclerView. Row backgrounds
 * change colour in response to item touch helper callbacks for selection, swiping and dragging.
 * The adapter stores the list reference it is given, so the owner can edit that list and then call
 * the matching notify method. updateItems swaps in a new list and redraws every row.
 */
package com.garmevex.roby.fragments.main.order;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.touchAdapter.ItemTouchHelperViewHolder;
import com.garmevex.roby.service.api.model.User;

import java.util.List;

public class FavoriteDriversAdapter extends RecyclerView.Adapter<FavoriteDriversAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is never reached with a null
     * list.
     */
    List<User> mFavoriteDrivers;
    Activity activity;

    /**
     * Leaves both the list and the activity unset; with no list the adapter reports zero items.
     */
    public FavoriteDriversAdapter() {
        super();
    }

    public FavoriteDriversAdapter(Activity activity, List<User> favoriteDrivers) {
        super();
        this.mFavoriteDrivers = favoriteDrivers;
        this.activity = activity;
    }

    public void updateItems(List<User> favoriteDrivers) {
        mFavoriteDrivers = favoriteDrivers;
        // Full refresh, so no per-item insert or remove animations are played.
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a new FavoriteDriversItemView created in code. The holder keeps the activity
        // as the context it uses for colour lookups.
        return new ViewHolder(activity, new FavoriteDriversItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position is always below getItemCount, which is non-zero only when the list is non-null.
        User user = mFavoriteDrivers.get(position);

        holder.mItemView.configure(user);

    }

    @Override
    public int getItemCount() {
        return mFavoriteDrivers != null ? mFavoriteDrivers.size() : 0;
    }

    /**
     * Receives touch-state callbacks and recolours its row; FavoriteDriversItemView routes
     * setBackgroundColor to its inner container.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        FavoriteDriversItemView mItemView;
        Context mContext;

        public ViewHolder(Context context, FavoriteDriversItemView itemView) {
            super(itemView);
            mItemView = itemView;
            mContext = context;
        }

        @Override
        public void onItemSelected() {
            mItemView.setBackgroundColor(mContext.getResources().getColor(R.color.extra_light_grey));
        }

        @Override
        public void onItemClear() {
            // Uses the same colour as onItemSelected, so a released row does not return to a
            // separate idle colour.
            mItemView.setBackgroundColor(mContext.getResources().getColor(R.color.extra_light_grey));
        }


        @Override
        public void onItemCurrentlySwiping(float dX, float dY) {
            // A row turns red while it is being swiped, which is the gesture that leads to
            // onItemDismiss in the fragment.
            mItemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_red_light));
        }

        @Override
        public void onItemCurrentlyDragging(float dX, float dY) {
            mItemView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_light));
        }
    }
}
