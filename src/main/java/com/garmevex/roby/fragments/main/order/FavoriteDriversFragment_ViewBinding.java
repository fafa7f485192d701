/*
 * Fills FavoriteDriversFragment's eight view fields from its inflated layout, and nulls them again
 * on unbind. Every lookup except the placeholder is required, and a required lookup throws if the
 * view is missing or of the wrong type.
 */
package com.garmevex.roby.fragments.main.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class FavoriteDriversFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private FavoriteDriversFragment target;

  @UiThread
  public FavoriteDriversFragment_ViewBinding(FavoriteDriversFragment target, View source) {
    this.target = target;

    target.mPaymentsList = Utils.findRequiredViewAsType(source, R.id.favorite_drivers_list, "field 'mPaymentsList'", RecyclerView.class);
    // An optional lookup: if the layout has no view with this id, the field is set to null instead
    // of an exception being thrown.
    target.mPlaceholder = Utils.findOptionalViewAsType(source, R.id.favorite_drivers_placeholder, "field 'mPlaceholder'", TextView.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.mHintLeftIcon = Utils.findRequiredViewAsType(source, R.id.hint_left_icon, "field 'mHintLeftIcon'", AppCompatImageView.class);
    target.mHintTitle = Utils.findRequiredViewAsType(source, R.id.hint_title, "field 'mHintTitle'", AppCompatTextView.class);
    target.mHintSubtitle = Utils.findRequiredViewAsType(source, R.id.hint_subtitle, "field 'mHintSubtitle'", AppCompatTextView.class);
    target.mHintCloseButton = Utils.findRequiredViewAsType(source, R.id.hint_close_button, "field 'mHintCloseButton'", AppCompatImageButton.class);
    target.mHintContainer = Utils.findRequiredViewAsType(source, R.id.hint_container, "field 'mHintContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteDriversFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaymentsList = null;
    target.mPlaceholder = null;
    target.swipeContainer = null;
    target.mHintLeftIcon = null;
    target.mHintTitle = null;
    target.mHintSubtitle = null;
    target.mHintCloseButton = null;
    target.mHintContainer = null;
  }
}
