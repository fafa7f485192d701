/*
 * Binds the four view fields of UserPhoneActivity to views looked up by id under a root view. With
 * one argument, the root is the window's decor view. unbind clears the stored target first and
 * then nulls each field. A second unbind call therefore throws IllegalStateException. A missing id
 * or wrong view class fails during construction.
 */
package com.garmevex.roby.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class UserPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is the condition the check in unbind tests.
   */
  private UserPhoneActivity target;

  public UserPhoneActivity_ViewBinding(UserPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserPhoneActivity_ViewBinding(UserPhoneActivity target, View source) {
    this.target = target;

    // The activity's own ButterKnife.bind call relies on these assignments, so the layout must
    // contain all four ids.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.toolbarLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_logo, "field 'toolbarLogo'", ImageView.class);
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'toolbarBack'", ImageButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    UserPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
    target.toolbarLogo = null;
    target.toolbarBack = null;
    target.toolbar = null;
  }
}
