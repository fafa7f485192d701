// Stand-in for the Flashbar library (a message bar shown over an activity). No registry serves it
// (only its R class is in this source tree), so this is written from its one caller,
// BaseActivity.showNetworkSnackbar/hideNetworkSnackBar: a bar added to the activity's content
// FrameLayout at the top or bottom, shown until dismiss().
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public class Flashbar {

    public enum Gravity { TOP, BOTTOM }

    private final Builder builder;
    private View bar;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    /** Adds the bar to the activity's content view; does nothing while it is already shown. */
    public void show() {
        Activity activity = builder.activity;
        if (bar != null && bar.getParent() != null) return;
        if (activity.isFinishing()) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        if (bar == null) bar = createView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity == Gravity.BOTTOM ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP);
        // The bar appears at once, with no animation; the library by default slides it in from the
        // side its gravity names.
        content.addView(bar, params);
    }

    /** Removes the bar if it is shown. */
    public void dismiss() {
        // Removal is immediate here, whereas the library by default animates the bar out.
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    private View createView(Activity activity) {
        int padding = dp(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(android.view.Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackground(new ColorDrawable(builder.backgroundColor));
        root.setClickable(true);

        if (builder.showIcon && builder.iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(builder.iconRes);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(activity, 32), dp(activity, 32));
            iconParams.rightMargin = padding;
            root.addView(icon, iconParams);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            TextView title = new TextView(activity);
            if (builder.titleAppearance != 0) TextViewCompat.setTextAppearance(title, builder.titleAppearance);
            title.setText(builder.title);
            texts.addView(title);
        }
        if (builder.message != null) {
            TextView message = new TextView(activity);
            if (builder.messageAppearance != 0) TextViewCompat.setTextAppearance(message, builder.messageAppearance);
            message.setText(builder.message);
            texts.addView(message);
        }
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return root;
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private int backgroundColor = 0xFF323232;
        private boolean showIcon;
        private int iconRes;
        private String title;
        private int titleAppearance;
        private String message;
        private int messageAppearance;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder showIcon() {
            this.showIcon = true;
            return this;
        }

        public Builder icon(int drawableRes) {
            this.iconRes = drawableRes;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleAppearance(int styleRes) {
            this.titleAppearance = styleRes;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder messageAppearance(int styleRes) {
            this.messageAppearance = styleRes;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
