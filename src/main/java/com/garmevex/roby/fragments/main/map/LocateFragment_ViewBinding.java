/*
 * Looks up nine required views of LocateFragment's layout by id and stores each, cast to its
 * expected type, in the matching fragment field; unbind later clears those fields. The constructor
 * must run once on the inflated layout before the fragment reads the fields, and unbind may run
 * only once.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.MapView;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.ClearableEditText;

public class LocateFragment_ViewBinding implements Unbinder {
  private LocateFragment target;

  /**
   * Each lookup throws when source has no view with that id or the view has another class, and the
   * quoted field name goes into that error, so a layout change shows up here rather than as a
   * later null field.
   */
  public LocateFragment_ViewBinding(LocateFragment target, View source) {
    this.target = target;

    target.toIcon = Utils.findRequiredViewAsType(source, R.id.to_icon, "field 'toIcon'", ImageView.class);
    target.infoContainer = Utils.findRequiredViewAsType(source, R.id.info_container, "field 'infoContainer'", LinearLayout.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.centerMarkerTitle = Utils.findRequiredViewAsType(source, R.id.center_marker_title, "field 'centerMarkerTitle'", TextView.class);
    target.fromPosition = Utils.findRequiredViewAsType(source, R.id.actual_location, "field 'fromPosition'", ClearableEditText.class);
    target.myLocation = Utils.findRequiredViewAsType(source, R.id.my_location, "field 'myLocation'", ImageView.class);
    target.validateButton = Utils.findRequiredViewAsType(source, R.id.check, "field 'validateButton'", Button.class);
    target.infoTitle = Utils.findRequiredViewAsType(source, R.id.info_title, "field 'infoTitle'", TextView.class);
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    LocateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first makes any later unbind call fail the check above.
    this.target = null;

    target.toIcon = null;
    target.infoContainer = null;
    target.mMapView = null;
    target.centerMarkerTitle = null;
    target.fromPosition = null;
    target.myLocation = null;
    target.validateButton = null;
    target.infoTitle = null;
    target.animationView = null;
  }
}
