// Stand-in for the RatingDialog library. The served 1.0.8 is built on the old support library,
// whose resources cannot be linked beside androidx here; written from
// SessionService.openRatingDialogIfNeeded: an AlertDialog with icon, title and a RatingBar; the
// positive button opens the store URL. Once the user has answered (either button) it is not shown
// again, unless forced.
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AlertDialog {
    private static final String PREFS = "RatingDialog";
    private static final String KEY_ANSWERED = "answered";

    private final Builder builder;
    private final SharedPreferences preferences;

    private RatingDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.preferences = builder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Context context = builder.context;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, 0);
        if (builder.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            content.addView(icon, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        }
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (builder.titleTextColor != 0) title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
            title.setPadding(0, padding, 0, padding);
            content.addView(title);
        }
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setView(content);

        setButton(BUTTON_POSITIVE, builder.positiveText != null ? builder.positiveText : context.getString(android.R.string.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markAnswered();
                        // The store opens whatever number of stars was chosen, because nothing
                        // here reads the RatingBar; the library instead compares the rating with
                        // its threshold and offers a feedback form, not the store, for low
                        // ratings.
                        openStore();
                    }
                });
        setButton(BUTTON_NEGATIVE, builder.negativeText != null ? builder.negativeText : context.getString(android.R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markAnswered();
                    }
                });
    }

    /** True when show() will show the dialog: forced, or not answered yet. */
    public boolean canShowDialog() {
        return builder.forceShow || !preferences.getBoolean(KEY_ANSWERED, false);
    }

    @Override
    public void show() {
        if (!canShowDialog()) return;
        super.show();
        colorButton(getButton(BUTTON_POSITIVE), builder.positiveTextColor);
        colorButton(getButton(BUTTON_NEGATIVE), builder.negativeTextColor);
    }

    private void colorButton(Button button, int colorRes) {
        if (button != null && colorRes != 0) button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void markAnswered() {
        preferences.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private void openStore() {
        if (builder.playstoreUrl == null) return;
        try {
            builder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
        } catch (ActivityNotFoundException e) {
            Log.e("RatingDialog", "no app for " + builder.playstoreUrl, e);
        }
    }

    public static class Builder {
        private final Context context;
        private boolean forceShow;
        private Drawable icon;
        private String title;
        private int titleTextColor;
        private String positiveText;
        private String negativeText;
        private int positiveTextColor;
        private int negativeTextColor;
        private int ratingBarColor;
        private String playstoreUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder forceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A color resource. */
        public Builder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        /** A color resource. */
        public Builder positiveButtonTextColor(int colorRes) {
            this.positiveTextColor = colorRes;
            return this;
        }

        /** A color resource. */
        public Builder negativeButtonTextColor(int colorRes) {
            this.negativeTextColor = colorRes;
            return this;
        }

        /** A color resource. */
        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder playstoreUrl(String url) {
            this.playstoreUrl = url;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
