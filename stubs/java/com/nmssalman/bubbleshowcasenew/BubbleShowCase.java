// Stand-in for the BubbleShowCase library (a tutorial bubble pointing at a view). No registry
// serves it; written from MapFragment / DriverMapFragment / LocateFragment: an overlay on the
// activity's content (a dimmed background, a bubble with image, title, description and a close
// mark next to the target view) that reports taps to the listener, or dismisses itself on any tap
// when there is none.
package com.nmssalman.bubbleshowcasenew;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {
    private final BubbleShowCaseBuilder builder;
    private FrameLayout overlay;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        this.builder = builder;
    }

    void show() {
        final Activity activity = builder.activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || activity.isFinishing()) return;
        int padding = dp(12);

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) builder.listener.onBackgroundDimClick(BubbleShowCase.this);
                else dismiss();
            }
        });

        int[] contentOrigin = new int[2];
        content.getLocationInWindow(contentOrigin);
        int targetTop = 0;
        int targetBottom = 0;
        View target = builder.targetView;
        if (target != null && target.getWidth() > 0) {
            int[] targetOrigin = new int[2];
            target.getLocationInWindow(targetOrigin);
            int left = targetOrigin[0] - contentOrigin[0];
            targetTop = targetOrigin[1] - contentOrigin[1];
            targetBottom = targetTop + target.getHeight();
            View targetArea = new View(activity);
            targetArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.listener != null) builder.listener.onTargetClick(BubbleShowCase.this);
                    else dismiss();
                }
            });
            FrameLayout.LayoutParams targetParams = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            targetParams.leftMargin = left;
            targetParams.topMargin = targetTop;
            overlay.addView(targetArea, targetParams);
        }

        LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(LinearLayout.HORIZONTAL);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(builder.backgroundColor);
        shape.setCornerRadius(dp(8));
        bubble.setBackground(shape);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) builder.listener.onBubbleClick(BubbleShowCase.this);
                else dismiss();
            }
        });
        if (builder.image != null) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(builder.image);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            imageParams.rightMargin = padding;
            bubble.addView(image, imageParams);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            TextView title = new TextView(activity);
            title.setText(builder.title);
            title.setTextColor(builder.textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(title);
        }
        if (builder.description != null) {
            TextView description = new TextView(activity);
            description.setText(builder.description);
            description.setTextColor(builder.textColor);
            texts.addView(description);
        }
        bubble.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(builder.textColor);
        close.setPadding(padding, 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) builder.listener.onCloseActionImageClick(BubbleShowCase.this);
                else dismiss();
            }
        });
        bubble.addView(close);

        // Below the target when it is in the upper half of the screen, above it otherwise.
        FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = padding;
        bubbleParams.rightMargin = padding;
        if (target == null || target.getWidth() == 0) {
            bubbleParams.gravity = Gravity.CENTER_VERTICAL;
        } else if (targetTop + targetBottom < content.getHeight()) {
            bubbleParams.gravity = Gravity.TOP;
            bubbleParams.topMargin = targetBottom + padding;
        } else {
            bubbleParams.gravity = Gravity.BOTTOM;
            bubbleParams.bottomMargin = content.getHeight() - targetTop + padding;
        }
        overlay.addView(bubble, bubbleParams);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the showcase; does nothing when it is already gone. */
    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.activity.getResources().getDisplayMetrics());
    }
}
