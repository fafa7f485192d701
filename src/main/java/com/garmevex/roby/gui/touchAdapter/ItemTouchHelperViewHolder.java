package com.garmevex.roby.gui.touchAdapter;

/**
 * A view holder told when it is picked up, moved, swiped and let go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

    void onItemCurrentlySwiping(float dX, float dY);

    void onItemCurrentlyDragging(float dX, float dY);
}
