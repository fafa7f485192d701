/*
 * Fills MarkerCustomView's three child view fields from a source view by id and class, and unbind
 * clears them once, throwing on a second call.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class MarkerCustomView_ViewBinding implements Unbinder {
  private MarkerCustomView target;

  /**
   * The single-argument form uses the custom view as its own source, since its children are
   * inflated into it.
   */
  public MarkerCustomView_ViewBinding(MarkerCustomView target) {
    this(target, target);
  }

  public MarkerCustomView_ViewBinding(MarkerCustomView target, View source) {
    this.target = target;

    // A missing id or a view of another class throws here, naming the quoted field.
    target.topText = Utils.findRequiredViewAsType(source, R.id.info_window_top_text, "field 'topText'", AppCompatTextView.class);
    target.bottomText = Utils.findRequiredViewAsType(source, R.id.info_window_bottom_text, "field 'bottomText'", TextView.class);
    target.pictoImageView = Utils.findRequiredViewAsType(source, R.id.info_window_picto, "field 'pictoImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MarkerCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topText = null;
    target.bottomText = null;
    target.pictoImageView = null;
  }
}
