/*
 * Gates drag and swipe on a single editing flag and forwards moves and dismissals to the adapter
 * by adapter position. View holders that implement ItemTouchHelperViewHolder are told when they
 * are picked up, dragged, swiped and released, and holders of other types are skipped. With
 * editing off, long-press drag, swipe and the movement flags are all disabled. setEditing takes
 * effect from the next gesture.
 */
package com.garmevex.roby.gui.touchAdapter;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands drags and swipes to an {@link ItemTouchHelperAdapter}, only while editing.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * False until setEditing(true), so a new callback ignores all gestures.
     */
    private boolean mEditing;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mEditing;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mEditing;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!mEditing)
            return 0;
        // Drag is allowed up and down, and swipe both ways horizontally, with START and END
        // following the layout direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer is returned unchanged. True tells ItemTouchHelper that the item now
        // sits at the target position.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A release reports the idle state, so only non-idle states count as a pick-up. The
        // release itself reaches the holder through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder)
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default reset of the item view runs first, and only then is the holder told it is
        // clear.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder)
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only frames while the finger is still down are reported; the settle animation after
        // release has isCurrentlyActive false. super always runs, so the row keeps following the
        // gesture.
        if (isCurrentlyActive && viewHolder instanceof ItemTouchHelperViewHolder) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                ((ItemTouchHelperViewHolder) viewHolder).onItemCurrentlySwiping(dX, dY);
            else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                ((ItemTouchHelperViewHolder) viewHolder).onItemCurrentlyDragging(dX, dY);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
