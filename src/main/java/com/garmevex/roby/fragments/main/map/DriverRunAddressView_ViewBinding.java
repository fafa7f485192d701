/*
 * Binds the four view fields of DriverRunAddressView by id and routes taps on the Waze button to
 * its onWazePressed, undoing both in unbind, which may run only once.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverRunAddressView_ViewBinding implements Unbinder {
  private DriverRunAddressView target;

  /**
   * Kept here because the target has no field for the Waze button, and unbind needs it to remove
   * the click listener.
   */
  private View driverRunAddressWazeView;

  public DriverRunAddressView_ViewBinding(DriverRunAddressView target) {
    this(target, target);
  }

  public DriverRunAddressView_ViewBinding(DriverRunAddressView target, View source) {
    this.target = target;

    target.driverRunAddressSeparator = Utils.findRequiredView(source, R.id.driver_run_address_separator, "field 'driverRunAddressSeparator'");
    target.driverRunLocation = Utils.findRequiredViewAsType(source, R.id.driver_run_location, "field 'driverRunLocation'", AppCompatImageView.class);
    target.driverRunAddressTitle = Utils.findRequiredViewAsType(source, R.id.driver_run_address_title, "field 'driverRunAddressTitle'", TextView.class);
    target.driverRunAddress = Utils.findRequiredViewAsType(source, R.id.driver_run_address, "field 'driverRunAddress'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.driver_run_address_waze, "method 'onWazePressed'");
    driverRunAddressWazeView = view;
    // ButterKnife's debouncing listener ignores a click that follows another before the main
    // thread re-enables it, so a rapid double tap normally reaches onWazePressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWazePressed();
      }
    });
  }

  @Override
  public void unbind() {
    DriverRunAddressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverRunAddressSeparator = null;
    target.driverRunLocation = null;
    target.driverRunAddressTitle = null;
    target.driverRunAddress = null;

    // Removing the listener drops the anonymous class, which holds the target captured in the
    // constructor.
    driverRunAddressWazeView.setOnClickListener(null);
    driverRunAddressWazeView = null;
  }
}
