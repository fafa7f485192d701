/*
 * Scroll view that lets registered child views keep their touch gestures. When a touch falls
 * inside one of them, it declines to intercept, so the child can handle scrolling itself. Views
 * are added and removed explicitly; with none registered it behaves as a plain ScrollView.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class InterceptableScrollView extends ScrollView {
    List<View> mInterceptScrollViews = new ArrayList<>();

    public InterceptableScrollView(Context context) {
        super(context);
    }

    public InterceptableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addInterceptScrollView(View view) {
        mInterceptScrollViews.add(view);
    }

    public void removeInterceptScrollView(View view) {
        mInterceptScrollViews.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptScrollViews.size() > 0) {
            int x = (int) ev.getX(), y = (int) ev.getY();
            Rect rect = new Rect();
            for (View view : mInterceptScrollViews) {
                view.getHitRect(rect);
                // Hit rects are in the parent's coordinates, which move with the scrolled content,
                // so the touch y is shifted by the current scroll; at scrollY 300, a touch at y 50
                // is tested at 350.
                if (rect.contains(x, y + this.getScrollY())) {
                    return false;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
