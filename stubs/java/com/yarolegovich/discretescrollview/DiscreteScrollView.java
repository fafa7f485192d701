// Stand-in for the DiscreteScrollView library. No registry serves it; written from
// OrderVehicleView's calls: a horizontal RecyclerView whose items snap to the centre (the first
// and last items can be centred too), with a current item, an item transformer applied while
// scrolling, and scroll-state / current-item listeners.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        /** A scroll leaves the current item (its holder). */
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        /** The list came to rest with this item centred. */
        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        /** scrollPosition: how far the list moved from currentPosition towards newPosition, in [-1, 1]. */
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** After each scroll comes to rest: the centred item. */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    private boolean pendingCenter;
    private boolean scrolling;
    private boolean snapped;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // This stub lays items out with a plain LinearLayoutManager and leaves setLayoutManager
        // open, so a caller can replace it; DiscreteScrollView uses its own layout manager and
        // throws if any other is set.
        setLayoutManager(layoutManager);
        addItemDecoration(new EdgeDecoration());
    }

    public void setOrientation(DSVOrientation orientation) {
        // The argument is ignored in this stub, which always lays items out horizontally, unlike
        // DiscreteScrollView, which also supports a vertical orientation.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    /** The adapter position of the centred item, NO_POSITION without items. */
    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        currentPosition = adapter != null && adapter.getItemCount() > 0 ? 0 : NO_POSITION;
        pendingCenter = currentPosition != NO_POSITION;
    }

    /** Jumps to the item and centres it, without notifying listeners. */
    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        pendingCenter = true;
        super.scrollToPosition(position);
    }

    /** Scrolls to the item and centres it; the transition lasts setItemTransitionTimeMillis. */
    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return getWidth() / 2 - centerOf(view);
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return transitionTimeMillis;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingCenter && currentPosition != NO_POSITION) {
            View view = layoutManager.findViewByPosition(currentPosition);
            if (view != null) {
                pendingCenter = false;
                int dx = centerOf(view) - getWidth() / 2;
                if (dx != 0) scrollBy(dx, 0);
            }
        }
        applyTransformer();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            invalidateItemDecorations();
            pendingCenter = currentPosition != NO_POSITION;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        if (!scrolling || scrollStateChangeListeners.isEmpty()) return;
        View center = findCenterView();
        if (center == null) return;
        int newPosition = getChildAdapterPosition(center);
        View current = layoutManager.findViewByPosition(currentPosition);
        float moved = current != null && current.getWidth() > 0
                ? clamp((getWidth() / 2f - centerOf(current)) / current.getWidth()) : 0f;
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder newHolder = getChildViewHolder(center);
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
            listener.onScroll(moved, currentPosition, newPosition, currentHolder, newHolder);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                }
            }
            return;
        }
        View center = findCenterView();
        if (center == null) {
            scrolling = false;
            return;
        }
        int dx = centerOf(center) - getWidth() / 2;
        // In this stub a fling can carry the list past several items before it snaps to the
        // nearest one, unlike DiscreteScrollView, which by default moves at most one item per
        // fling unless slide-on-fling is turned on.
        if (Math.abs(dx) > 1 && !snapped) {
            // Come to rest off-centre: snap the nearest item to the centre first.
            snapped = true;
            smoothScrollBy(dx, 0);
            return;
        }
        snapped = false;
        scrolling = false;
        currentPosition = getChildAdapterPosition(center);
        ViewHolder holder = getChildViewHolder(center);
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
            listener.onScrollEnd(holder, currentPosition);
        }
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        int parentCenter = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = child.getWidth() > 0 ? clamp((centerOf(child) - parentCenter) / (float) child.getWidth()) : 0f;
            itemTransformer.transformItem(child, position);
        }
    }

    private View findCenterView() {
        View closest = null;
        int best = Integer.MAX_VALUE;
        int parentCenter = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(centerOf(child) - parentCenter);
            if (distance < best && getChildAdapterPosition(child) != NO_POSITION) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    private static int centerOf(View view) {
        return (view.getLeft() + view.getRight()) / 2;
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }

    /** Room before the first and after the last item so that they too can be centred. */
    private static class EdgeDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (position == NO_POSITION || (position != 0 && position != last)) return;
            int side = Math.max(0, (parent.getWidth() - itemWidth(view, parent)) / 2);
            if (position == 0) outRect.left = side;
            if (position == last) outRect.right = side;
        }

        private static int itemWidth(View view, RecyclerView parent) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.width >= 0) return params.width;
            if (params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT) return parent.getWidth();
            if (view.getMeasuredWidth() == 0) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST));
            }
            return view.getMeasuredWidth();
        }
    }
}
