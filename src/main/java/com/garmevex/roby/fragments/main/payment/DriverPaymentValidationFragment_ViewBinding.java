/*
 * Looks up the nine annotated views of DriverPaymentValidationFragment by id in the inflated
 * layout and assigns them to its fields, then nulls the same fields on unbind. ButterKnife.bind in
 * the fragment creates it with the fragment as target and the inflated root as source.
 * subContainer is fetched as a plain View; every other field is checked against and cast to its
 * declared class.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverPaymentValidationFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind, so unbind can detect a second call.
   */
  private DriverPaymentValidationFragment target;

  public DriverPaymentValidationFragment_ViewBinding(DriverPaymentValidationFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another class, and the
    // quoted text names the field in that error.
    target.driverPaymentValidationTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_title, "field 'driverPaymentValidationTitle'", TextView.class);
    // No type is given because the field is declared as View, so any view with this id fits.
    target.subContainer = Utils.findRequiredView(source, R.id.sub_container, "field 'subContainer'");
    target.driverPaymentValidationMethodIcon = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_method_icon, "field 'driverPaymentValidationMethodIcon'", AppCompatImageView.class);
    target.driverPaymentValidationMethod = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_method, "field 'driverPaymentValidationMethod'", TextView.class);
    target.driverPaymentValidationPaymentTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_payment_title, "field 'driverPaymentValidationPaymentTitle'", TextView.class);
    target.driverPaymentValidationPrice = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_price, "field 'driverPaymentValidationPrice'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.driverPaymentValidationNextButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_next_button, "field 'driverPaymentValidationNextButton'", Button.class);
    target.clientPaymentContainer = Utils.findRequiredViewAsType(source, R.id.client_payment_container, "field 'clientPaymentContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverPaymentValidationFragment target = this.target;
    // A repeated unbind throws here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the fragment's view fields are null until another binding assigns them.
    target.driverPaymentValidationTitle = null;
    target.subContainer = null;
    target.driverPaymentValidationMethodIcon = null;
    target.driverPaymentValidationMethod = null;
    target.driverPaymentValidationPaymentTitle = null;
    target.driverPaymentValidationPrice = null;
    target.scrollView = null;
    target.driverPaymentValidationNextButton = null;
    target.clientPaymentContainer = null;
  }
}
