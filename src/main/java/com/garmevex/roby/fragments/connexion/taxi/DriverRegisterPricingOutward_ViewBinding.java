/*
 * Ties the outward-rate fragment's annotated view fields to the views of its inflated layout, and
 * later unties them. The constructor, run by ButterKnife.bind, looks up each view by id under the
 * given root and writes it into the fragment's package-private field. unbind nulls those same
 * fields so the fragment keeps no views once its view is gone.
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

public class DriverRegisterPricingOutward_ViewBinding implements Unbinder {
  /**
   * Set from construction until the first unbind; being null is what marks the bindings as already
   * cleared.
   */
  private DriverRegisterPricingOutward target;

  public DriverRegisterPricingOutward_ViewBinding(DriverRegisterPricingOutward target,
      View source) {
    this.target = target;

    // Each lookup needs the id to exist under source with the given type and throws otherwise; the
    // quoted text names the field in that error, so a layout missing one of these views fails when
    // binding rather than on later use.
    target.signinTextInfoTitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_title, "field 'signinTextInfoTitle'", TextView.class);
    target.signinTextInfoSubtitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_subtitle, "field 'signinTextInfoSubtitle'", TextView.class);
    target.registerDriverPricingDayKm = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_day_km, "field 'registerDriverPricingDayKm'", AppCompatEditText.class);
    target.registerDriverPricingDayKmInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_day_km_input, "field 'registerDriverPricingDayKmInput'", TextInputLayout.class);
    target.registerDriverPricingNightKm = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_night_km, "field 'registerDriverPricingNightKm'", AppCompatEditText.class);
    target.registerDriverPricingNightKmInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_night_km_input, "field 'registerDriverPricingNightKmInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterPricingOutward target = this.target;
    // The target is nulled before its fields, so a repeated call is caught here and throws rather
    // than running the clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signinTextInfoTitle = null;
    target.signinTextInfoSubtitle = null;
    target.registerDriverPricingDayKm = null;
    target.registerDriverPricingDayKmInput = null;
    target.registerDriverPricingNightKm = null;
    target.registerDriverPricingNightKmInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
