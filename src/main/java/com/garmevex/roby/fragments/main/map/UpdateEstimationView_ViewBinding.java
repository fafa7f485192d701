/*
 * Assigns UpdateEstimationView's close button and title fields from its inflated child views, and
 * nulls them again on unbind.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class UpdateEstimationView_ViewBinding implements Unbinder {
  private UpdateEstimationView target;

  @UiThread
  public UpdateEstimationView_ViewBinding(UpdateEstimationView target) {
    // The view is its own root, so its own children are searched for the bound ids.
    this(target, target);
  }

  @UiThread
  public UpdateEstimationView_ViewBinding(UpdateEstimationView target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.update_close_button, "field 'closeButton'", ImageButton.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.update_text, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateEstimationView target = this.target;
    // Throws on a second unbind; target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.titleText = null;
  }
}
