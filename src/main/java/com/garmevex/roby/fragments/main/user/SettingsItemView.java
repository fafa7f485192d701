/*
 * Draws one settings row: a title, an optional subtitle and icon, and a trailing arrow image, all
 * inflated from item_settings_parameter into the view itself. Callers fill the row through
 * configure, or through configureForPlace, which calls configure and then turns the arrow into
 * either a clear button or a chevron depending on the subtitle.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;

/**
 * Manage the settings item design.
 *
 */
public class SettingsItemView extends LinearLayout {

    @BindView(R.id.item_settings_separtor)
    AppCompatImageView itemSettingsSepartor;
    @BindView(R.id.item_settings_icon)
    AppCompatImageView itemSettingsIcon;
    @BindView(R.id.item_settings_title)
    AppCompatTextView itemSettingsTitle;
    @BindView(R.id.item_settings_arrow)
    AppCompatImageView itemSettingsArrow;
    @BindView(R.id.item_settings_container)
    LinearLayout itemSettingsContainer;
    @BindView(R.id.item_settings_subtitle)
    AppCompatTextView itemSettingsSubtitle;

    /**
     * Each constructor calls init, so the row's children exist whether it is built in code or from
     * XML.
     */
    public SettingsItemView(Context context) {
        super(context);
        this.init(context);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        // With this view as root, inflate attaches the layout to it and returns this same view, so
        // the bind below finds the children inside the row.
        View parent = LayoutInflater.from(context).inflate(R.layout.item_settings_parameter, this);
        ButterKnife.bind(this, parent);
    }

    /**
     * The title is always set. The subtitle is hidden when null or empty, and the icon is hidden
     * when the drawable is null. With no listener, the container gets a light grey background
     * instead of a click handler.
     */
    public void configure(String title, String subtitle, Drawable imageId, boolean isArrowVisible, OnClickListener listener) {
        this.itemSettingsTitle.setText(title);
        if (TextUtils.isEmpty(subtitle)) {
            this.itemSettingsSubtitle.setVisibility(View.GONE);
        } else {
            this.itemSettingsSubtitle.setText(subtitle);
            this.itemSettingsSubtitle.setVisibility(View.VISIBLE);
        }
        if (imageId != null) {
            this.itemSettingsIcon.setImageDrawable(imageId);
            this.itemSettingsIcon.setVisibility(View.VISIBLE);
        } else {
            this.itemSettingsIcon.setVisibility(View.GONE);
        }
        this.itemSettingsArrow.setVisibility(isArrowVisible ? View.VISIBLE : View.GONE);
        if (listener != null) {
            this.itemSettingsContainer.setOnClickListener(listener);
        } else {
            this.itemSettingsContainer.setBackgroundColor(getResources().getColor(R.color.extra_light_grey));
        }
    }

    /**
     * Calls configure with the arrow visible, then restyles it. A non-null subtitle, even an empty
     * one that configure hides, shows the cancel icon wired to clearListener. A null subtitle
     * shows the chevron, and the arrow gets no listener of its own.
     */
    public void configureForPlace(String title, String subtitle, Drawable imageId, OnClickListener listener, OnClickListener clearListener) {
        this.configure(title, subtitle, imageId, true, listener);

        if (subtitle != null) {
            this.itemSettingsArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_compte_pro_cancel));
            this.itemSettingsArrow.setOnClickListener(clearListener);
            this.itemSettingsArrow.setVisibility(View.VISIBLE);
        } else {
            this.itemSettingsArrow.setOnClickListener(null);
            this.itemSettingsArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));
            this.itemSettingsArrow.setVisibility(View.VISIBLE);
        }
    }
}
