/*
 * Looks up TaxiRankCheckOutView's five annotated views by id, stores them in its fields, and
 * clears them on unbind.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class TaxiRankCheckOutView_ViewBinding implements Unbinder {
  private TaxiRankCheckOutView target;

  /**
   * Used when the view binds to itself: the view is the source in which the ids are searched.
   */
  public TaxiRankCheckOutView_ViewBinding(TaxiRankCheckOutView target) {
    this(target, target);
  }

  public TaxiRankCheckOutView_ViewBinding(TaxiRankCheckOutView target, View source) {
    this.target = target;

    target.taxiRankOrder = Utils.findRequiredViewAsType(source, R.id.taxi_rank_order, "field 'taxiRankOrder'", TextView.class);
    // The separator is taken as a plain View, so no type check applies to it; every other lookup
    // throws if the id is absent or the view is of another type.
    target.taxiRankSeparator = Utils.findRequiredView(source, R.id.taxi_rank_separator, "field 'taxiRankSeparator'");
    target.taxiRankMainContainer = Utils.findRequiredViewAsType(source, R.id.taxi_rank_main_container, "field 'taxiRankMainContainer'", CardView.class);
    target.taxiRankTitle = Utils.findRequiredViewAsType(source, R.id.taxi_rank_title, "field 'taxiRankTitle'", TextView.class);
    target.taxiRankPoi = Utils.findRequiredViewAsType(source, R.id.taxi_rank_poi, "field 'taxiRankPoi'", ImageView.class);
  }

  @Override
  public void unbind() {
    TaxiRankCheckOutView target = this.target;
    // target marks a live binding; once it is cleared, a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taxiRankOrder = null;
    target.taxiRankSeparator = null;
    target.taxiRankMainContainer = null;
    target.taxiRankTitle = null;
    target.taxiRankPoi = null;
  }
}
