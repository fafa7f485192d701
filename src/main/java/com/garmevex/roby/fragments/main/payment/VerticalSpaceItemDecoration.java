/*
 * Sets the bottom offset that RecyclerView asks for to verticalSpaceHeight pixels, giving a gap
 * below items.
 */
package com.garmevex.roby.fragments.main.payment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a space under every row but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with NO_POSITION get no offset. For example, with 3 items, positions 0 and 1 get
        // the gap and position 2 does not.
        if (parent.getAdapter() != null && position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - 1)
            outRect.bottom = verticalSpaceHeight;
    }
}
