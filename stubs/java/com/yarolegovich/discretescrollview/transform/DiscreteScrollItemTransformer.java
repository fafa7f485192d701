// Stand-in for the DiscreteScrollView library's item transformer hook (see
// ../DiscreteScrollView.java), implemented by the project's order.ScaleTransformer.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * Called for every shown item after each layout and scroll step. position is the offset of the
     * item's centre from the list's centre in item widths, clamped to [-1, 1]: 0 for the centred
     * (current) item, -1 one item or more to the left, 1 one item or more to the right.
     */
    void transformItem(View item, float position);
}
