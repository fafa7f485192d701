/*
 * Binds SettingsItemView's six child views by id and clears them on unbind. The one-argument
 * constructor uses the view as its own search root, which fits because the row inflates its layout
 * into itself.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class SettingsItemView_ViewBinding implements Unbinder {
  private SettingsItemView target;

  @UiThread
  public SettingsItemView_ViewBinding(SettingsItemView target) {
    this(target, target);
  }

  /**
   * Each lookup throws if the id is missing or its view is of another class, naming the field in
   * the message.
   */
  @UiThread
  public SettingsItemView_ViewBinding(SettingsItemView target, View source) {
    this.target = target;

    target.itemSettingsSepartor = Utils.findRequiredViewAsType(source, R.id.item_settings_separtor, "field 'itemSettingsSepartor'", AppCompatImageView.class);
    target.itemSettingsIcon = Utils.findRequiredViewAsType(source, R.id.item_settings_icon, "field 'itemSettingsIcon'", AppCompatImageView.class);
    target.itemSettingsTitle = Utils.findRequiredViewAsType(source, R.id.item_settings_title, "field 'itemSettingsTitle'", AppCompatTextView.class);
    target.itemSettingsArrow = Utils.findRequiredViewAsType(source, R.id.item_settings_arrow, "field 'itemSettingsArrow'", AppCompatImageView.class);
    target.itemSettingsContainer = Utils.findRequiredViewAsType(source, R.id.item_settings_container, "field 'itemSettingsContainer'", LinearLayout.class);
    target.itemSettingsSubtitle = Utils.findRequiredViewAsType(source, R.id.item_settings_subtitle, "field 'itemSettingsSubtitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsItemView target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSettingsSepartor = null;
    target.itemSettingsIcon = null;
    target.itemSettingsTitle = null;
    target.itemSettingsArrow = null;
    target.itemSettingsContainer = null;
    target.itemSettingsSubtitle = null;
  }
}
