/*
 * Looks up nine views of a NoDriverRespondingView by resource id in a source view tree, checks
 * that each has the expected type, and stores it in the matching field of the target. It also
 * releases those field references again. The constructors do all the lookups at once, so the
 * target's fields are usable as soon as the binding exists. A binding can be cleared only once,
 * because unbind drops its own reference to the target and treats a missing target as already
 * cleared.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class NoDriverRespondingView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value marks the bindings as cleared.
   */
  private NoDriverRespondingView target;

  public NoDriverRespondingView_ViewBinding(NoDriverRespondingView target) {
    // Uses the target view itself as the tree to search.
    this(target, target);
  }

  public NoDriverRespondingView_ViewBinding(NoDriverRespondingView target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, and the quoted field
    // description goes into the message, so a layout mismatch shows up here rather than later as a
    // null field.
    target.noDriverRespondingIcon = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_icon, "field 'noDriverRespondingIcon'", ImageView.class);
    target.noDriverRespondingTitle = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_title, "field 'noDriverRespondingTitle'", TextView.class);
    target.noDriverRespondingSubtitle = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_subtitle, "field 'noDriverRespondingSubtitle'", TextView.class);
    target.noDriverRespondingButtonCancel = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_button_cancel, "field 'noDriverRespondingButtonCancel'", AppCompatButton.class);
    target.noDriverRespondingButtonWait = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_button_wait, "field 'noDriverRespondingButtonWait'", AppCompatButton.class);
    target.noDriverRespondingContainer = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_container, "field 'noDriverRespondingContainer'", RelativeLayout.class);
    target.noDriverRespondingArrow = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_arrow, "field 'noDriverRespondingArrow'", ImageView.class);
    target.noDriverRespondingBackground = Utils.findRequiredViewAsType(source, R.id.no_driver_responding_background, "field 'noDriverRespondingBackground'", RelativeLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are released, so a
    // second unbind hits the guard and throws.
    NoDriverRespondingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noDriverRespondingIcon = null;
    target.noDriverRespondingTitle = null;
    target.noDriverRespondingSubtitle = null;
    target.noDriverRespondingButtonCancel = null;
    target.noDriverRespondingButtonWait = null;
    target.noDriverRespondingContainer = null;
    target.noDriverRespondingArrow = null;
    target.noDriverRespondingBackground = null;
    target.search = null;
  }
}
