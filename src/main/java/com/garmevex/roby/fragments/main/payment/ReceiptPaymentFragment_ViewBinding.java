/*
 * Fills and clears the view fields of a ReceiptPaymentFragment. The constructor looks up ten views
 * by id under the given root and stores each one, cast to its declared type, in the fragment's
 * matching field, and unbind sets them all back to null. The instance keeps only the target, which
 * unbind drops first so that a second call fails.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ReceiptPaymentFragment_ViewBinding implements Unbinder {
  private ReceiptPaymentFragment target;

  /**
   * Each lookup throws, naming the field in its message, if the id is absent under source or the
   * view is of another type; fields assigned before the failing one stay set on the fragment.
   */
  public ReceiptPaymentFragment_ViewBinding(ReceiptPaymentFragment target, View source) {
    this.target = target;

    target.mClientPaymentReceiptMethod = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_method, "field 'mClientPaymentReceiptMethod'", TextView.class);
    target.mClientPaymentReceiptMethodIcon = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_method_icon, "field 'mClientPaymentReceiptMethodIcon'", ImageView.class);
    target.mClientPaymentReceiptTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_title, "field 'mClientPaymentReceiptTitle'", TextView.class);
    target.mClientPaymentReceiptPriceTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_price_title, "field 'mClientPaymentReceiptPriceTitle'", TextView.class);
    target.mClientPaymentReceiptPrice = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_price, "field 'mClientPaymentReceiptPrice'", TextView.class);
    target.mClientPaymentReceiptValidate = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_validate, "field 'mClientPaymentReceiptValidate'", Button.class);
    target.mFromTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_from_title, "field 'mFromTitle'", TextView.class);
    target.mFromSubtitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_from_subtitle, "field 'mFromSubtitle'", TextView.class);
    target.mToTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_to_title, "field 'mToTitle'", TextView.class);
    target.mToSubtitle = Utils.findRequiredViewAsType(source, R.id.client_payment_receipt_to_subtitle, "field 'mToSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptPaymentFragment target = this.target;
    // unbind works only once: target is cleared before the fields, so a repeated call hits this
    // check and throws instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, so any code that reads them after
    // unbind has to allow for null.
    target.mClientPaymentReceiptMethod = null;
    target.mClientPaymentReceiptMethodIcon = null;
    target.mClientPaymentReceiptTitle = null;
    target.mClientPaymentReceiptPriceTitle = null;
    target.mClientPaymentReceiptPrice = null;
    target.mClientPaymentReceiptValidate = null;
    target.mFromTitle = null;
    target.mFromSubtitle = null;
    target.mToTitle = null;
    target.mToSubtitle = null;
  }
}
