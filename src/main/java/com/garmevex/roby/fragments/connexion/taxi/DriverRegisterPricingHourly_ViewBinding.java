/*
 * Connects the nine view fields of DriverRegisterPricingHourly to its inflated layout and
 * disconnects them again. ButterKnife.bind in the fragment's onCreateView creates it, and the
 * fragment's onDestroyView calls unbind. The constructor assigns each field from a lookup by id.
 * unbind nulls the same fields and drops target, so only the first unbind succeeds.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverRegisterPricingHourly_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; null once unbind has run.
   */
  private DriverRegisterPricingHourly target;

  public DriverRegisterPricingHourly_ViewBinding(DriverRegisterPricingHourly target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view is of another type.
    target.signinTextInfoTitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_title, "field 'signinTextInfoTitle'", TextView.class);
    target.signinTextInfoSubtitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_subtitle, "field 'signinTextInfoSubtitle'", TextView.class);
    target.registerDriverPricingDayHourly = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_day_hourly, "field 'registerDriverPricingDayHourly'", AppCompatEditText.class);
    target.registerDriverPricingDayHourlyInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_day_hourly_input, "field 'registerDriverPricingDayHourlyInput'", TextInputLayout.class);
    target.registerDriverPricingNightHourly = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_night_hourly, "field 'registerDriverPricingNightHourly'", AppCompatEditText.class);
    target.registerDriverPricingNightHourlyInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_night_hourly_input, "field 'registerDriverPricingNightHourlyInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and clearing the field at once makes any further unbind hit the
    // exception, while this call still clears the views.
    DriverRegisterPricingHourly target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each reference stops the fragment from keeping views of a layout that has been
    // destroyed.
    target.signinTextInfoTitle = null;
    target.signinTextInfoSubtitle = null;
    target.registerDriverPricingDayHourly = null;
    target.registerDriverPricingDayHourlyInput = null;
    target.registerDriverPricingNightHourly = null;
    target.registerDriverPricingNightHourlyInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
