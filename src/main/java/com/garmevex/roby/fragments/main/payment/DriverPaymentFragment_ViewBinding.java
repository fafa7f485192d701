/*
 * Attaches each view of the driver payment layout to the matching field of a
 * DriverPaymentFragment, and later detaches them. The constructor looks every id up in the given
 * source view and casts it to the field's type. unbind sets those same fields back to null, so the
 * fragment stops referring to the old view hierarchy. A binding can be unbound only once.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class DriverPaymentFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. unbind sets this to null, and that is how a second
   * unbind is detected.
   */
  private DriverPaymentFragment target;

  /**
   * Lookups run in field order. If the layout lacks an id, or a view has a different type, the
   * ButterKnife helper throws with the quoted field description. Binding then stops partway, and
   * later fields stay unset.
   */
  public DriverPaymentFragment_ViewBinding(DriverPaymentFragment target, View source) {
    this.target = target;

    target.driverPaymentTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_title, "field 'driverPaymentTitle'", TextView.class);
    // subContainer and the price separator are looked up without a cast, so they accept any kind
    // of View.
    target.subContainer = Utils.findRequiredView(source, R.id.sub_container, "field 'subContainer'");
    target.driverPaymentPriceTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_price_title, "field 'driverPaymentPriceTitle'", TextView.class);
    target.driverPaymentPrice = Utils.findRequiredViewAsType(source, R.id.driver_payment_price, "field 'driverPaymentPrice'", AppCompatEditText.class);
    target.driverPaymentCurrency = Utils.findRequiredViewAsType(source, R.id.driver_payment_currency, "field 'driverPaymentCurrency'", TextView.class);
    target.driverPaymentValidationButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_validation_button, "field 'driverPaymentValidationButton'", Button.class);
    target.driverPaymentLoader = Utils.findRequiredViewAsType(source, R.id.driver_payment_loader, "field 'driverPaymentLoader'", AppCompatImageView.class);
    target.driverPaymentNoNetworkButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_no_network_button, "field 'driverPaymentNoNetworkButton'", Button.class);
    target.clientPaymentContainer = Utils.findRequiredViewAsType(source, R.id.client_payment_container, "field 'clientPaymentContainer'", RelativeLayout.class);
    target.driverPaymentLoaderTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_loader_title, "field 'driverPaymentLoaderTitle'", TextView.class);
    target.driverPaymentPriceSeparator = Utils.findRequiredView(source, R.id.driver_payment_price_separator, "field 'driverPaymentPriceSeparator'");
    target.priceContainer = Utils.findRequiredViewAsType(source, R.id.price_container, "field 'priceContainer'", LinearLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.payRaceImageView = Utils.findRequiredViewAsType(source, R.id.pay_race_image_view, "field 'payRaceImageView'", AppCompatImageView.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
  }

  @Override
  public void unbind() {
    DriverPaymentFragment target = this.target;
    // A repeated call finds target already null and throws, instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, one for one. A field added to the
    // constructor needs a matching line here.
    target.driverPaymentTitle = null;
    target.subContainer = null;
    target.driverPaymentPriceTitle = null;
    target.driverPaymentPrice = null;
    target.driverPaymentCurrency = null;
    target.driverPaymentValidationButton = null;
    target.driverPaymentLoader = null;
    target.driverPaymentNoNetworkButton = null;
    target.clientPaymentContainer = null;
    target.driverPaymentLoaderTitle = null;
    target.driverPaymentPriceSeparator = null;
    target.priceContainer = null;
    target.mainContainer = null;
    target.payRaceImageView = null;
    target.bottomDebugView = null;
  }
}
