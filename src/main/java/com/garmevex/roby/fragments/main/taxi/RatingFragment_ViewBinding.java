/*
 * Connects RatingFragment's four annotated view fields to the views with matching ids inside a
 * given view, and clears them again on unbind.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;

public class RatingFragment_ViewBinding implements Unbinder {
  private RatingFragment target;

  public RatingFragment_ViewBinding(RatingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, so the
    // layout must contain all four views.
    target.ratingDate = Utils.findRequiredViewAsType(source, R.id.rating_date, "field 'ratingDate'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", CustomRatingBarMenu.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", TextView.class);
    target.ratingText = Utils.findRequiredViewAsType(source, R.id.rating_text, "field 'ratingText'", TextView.class);
  }

  @Override
  public void unbind() {
    RatingFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingDate = null;
    target.ratingBar = null;
    target.rating = null;
    target.ratingText = null;
  }
}
