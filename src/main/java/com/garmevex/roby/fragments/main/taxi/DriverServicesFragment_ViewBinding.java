/*
 * Fills a DriverServicesFragment's five view fields from the inflated source view and empties them
 * again on unbind. Each lookup goes through Butter Knife's required-view helper, which throws if
 * the id is absent or the view is not of the requested class, so a layout change shows up at bind
 * time rather than later as a null field.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverServicesFragment_ViewBinding implements Unbinder {
  private DriverServicesFragment target;

  public DriverServicesFragment_ViewBinding(DriverServicesFragment target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.profileCompanyTitle = Utils.findRequiredViewAsType(source, R.id.profile_company_title, "field 'profileCompanyTitle'", TextView.class);
    target.driverServiceContainer = Utils.findRequiredViewAsType(source, R.id.driver_service_container, "field 'driverServiceContainer'", LinearLayout.class);
    target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
  }

  @Override
  public void unbind() {
    DriverServicesFragment target = this.target;
    // The target is nulled just below, so a second unbind call lands here and throws instead of
    // silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.title = null;
    target.profileCompanyTitle = null;
    target.driverServiceContainer = null;
    target.profilePersonalInfoValidateAction = null;
  }
}
