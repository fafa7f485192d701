/*
 * Fills PricingFragment's six annotated view fields from the view passed to ButterKnife.bind in
 * its onCreateView, and nulls them when that fragment calls unbinder.unbind in onDestroyView. Each
 * id must exist and match the field's class, or the required-view lookup throws during binding; a
 * second unbind throws because the target reference is cleared on the first.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class PricingFragment_ViewBinding implements Unbinder {
  private PricingFragment target;

  public PricingFragment_ViewBinding(PricingFragment target, View source) {
    this.target = target;

    // The edit text and its TextInputLayout wrapper are separate ids: the fragment writes the area
    // into the first and the hint into the second.
    target.registerDriverPricingArea = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_area, "field 'registerDriverPricingArea'", AppCompatEditText.class);
    target.registerDriverPricingAreaInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_area_input, "field 'registerDriverPricingAreaInput'", TextInputLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.priceCheck = Utils.findRequiredViewAsType(source, R.id.price_check, "field 'priceCheck'", AppCompatCheckBox.class);
    target.legal = Utils.findRequiredViewAsType(source, R.id.legal, "field 'legal'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    PricingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerDriverPricingArea = null;
    target.registerDriverPricingAreaInput = null;
    target.recycler = null;
    target.priceCheck = null;
    target.legal = null;
    target.submit = null;
  }
}
