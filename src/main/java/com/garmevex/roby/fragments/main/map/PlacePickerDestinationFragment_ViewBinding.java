/*
 * Binds nine views from an inflated layout onto fields of PlacePickerDestinationFragment, and
 * releases them again. The constructor looks up each view by resource id and casts it to the type
 * of the field it fills. unbind nulls the same fields so the fragment holds no references to a
 * discarded view hierarchy. Each binding can be unbound only once.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.ToggleImageButton;

public class PlacePickerDestinationFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind runs; a null value afterwards marks this binding as already cleared.
   */
  private PlacePickerDestinationFragment target;

  @UiThread
  public PlacePickerDestinationFragment_ViewBinding(PlacePickerDestinationFragment target,
      View source) {
    this.target = target;

    // Every lookup here is required: findRequiredViewAsType throws if the id is absent from source
    // or the view is of another type. The quoted field name is used in that error message.
    target.toggleFaresTourists = Utils.findRequiredViewAsType(source, R.id.toggle_fares_tourists, "field 'toggleFaresTourists'", ToggleImageButton.class);
    target.toggleFaresAirports = Utils.findRequiredViewAsType(source, R.id.toggle_fares_airports, "field 'toggleFaresAirports'", ToggleImageButton.class);
    target.toggleFaresTrains = Utils.findRequiredViewAsType(source, R.id.toggle_fares_trains, "field 'toggleFaresTrains'", ToggleImageButton.class);
    target.searchFaresLayout = Utils.findRequiredViewAsType(source, R.id.search_fares_layout, "field 'searchFaresLayout'", LinearLayout.class);
    target.toIcon = Utils.findRequiredViewAsType(source, R.id.icon_to, "field 'toIcon'", AppCompatImageView.class);
    target.linearLayoutWhere = Utils.findRequiredViewAsType(source, R.id.ll_where, "field 'linearLayoutWhere'", LinearLayout.class);
    target.where = Utils.findRequiredViewAsType(source, R.id.where, "field 'where'", EditText.class);
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacePickerDestinationFragment target = this.target;
    // A second unbind fails loudly here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call is rejected by the check above.
    this.target = null;

    target.toggleFaresTourists = null;
    target.toggleFaresAirports = null;
    target.toggleFaresTrains = null;
    target.searchFaresLayout = null;
    target.toIcon = null;
    target.linearLayoutWhere = null;
    target.where = null;
    target.placeholder = null;
    target.recyclerView = null;
  }
}
