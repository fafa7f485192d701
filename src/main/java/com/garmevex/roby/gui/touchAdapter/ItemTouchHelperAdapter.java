package com.garmevex.roby.gui.touchAdapter;

/**
 * An adapter whose items can be moved by drag and dismissed by swipe.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
