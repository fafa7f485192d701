/*
 * Looks up TaxiRankCheckInView's four annotated views by id, stores them in its fields, and sets
 * them back to null on unbind.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class TaxiRankCheckInView_ViewBinding implements Unbinder {
  private TaxiRankCheckInView target;

  /**
   * For a view bound to itself, the view is also the source in which the ids are searched.
   */
  public TaxiRankCheckInView_ViewBinding(TaxiRankCheckInView target) {
    this(target, target);
  }

  public TaxiRankCheckInView_ViewBinding(TaxiRankCheckInView target, View source) {
    this.target = target;

    // The arrow is found as a plain View, so any view type with that id is accepted; the other
    // three must match their field types or the lookup throws.
    target.taxiRankArrowAnim = Utils.findRequiredView(source, R.id.taxi_rank_arrow_anim, "field 'taxiRankArrowAnim'");
    target.taxiRankTitle = Utils.findRequiredViewAsType(source, R.id.taxi_rank_title, "field 'taxiRankTitle'", TextView.class);
    target.taxiRankPoi = Utils.findRequiredViewAsType(source, R.id.taxi_rank_poi, "field 'taxiRankPoi'", AppCompatImageView.class);
    target.taxiRankMainContainer = Utils.findRequiredViewAsType(source, R.id.taxi_rank_main_container, "field 'taxiRankMainContainer'", CardView.class);
  }

  @Override
  public void unbind() {
    TaxiRankCheckInView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taxiRankArrowAnim = null;
    target.taxiRankTitle = null;
    target.taxiRankPoi = null;
    target.taxiRankMainContainer = null;
  }
}
