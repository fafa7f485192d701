/*
 * Looks up the eleven annotated views of PaymentComingItemView by id and assigns them to its
 * fields, then nulls them all on unbind. The view itself can serve as its own source, which
 * matches ButterKnife.bind(this, this) in the view's init.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class PaymentComingItemView_ViewBinding implements Unbinder {
  private PaymentComingItemView target;

  /**
   * Uses the view as both target and source, for the case where the view inflated its layout into
   * itself.
   */
  public PaymentComingItemView_ViewBinding(PaymentComingItemView target) {
    this(target, target);
  }

  public PaymentComingItemView_ViewBinding(PaymentComingItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another class, and the quoted text
    // names the field in that error.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.phoneButton = Utils.findRequiredViewAsType(source, R.id.phone_button, "field 'phoneButton'", AppCompatImageButton.class);
    target.waButton = Utils.findRequiredViewAsType(source, R.id.wa_button, "field 'waButton'", AppCompatImageButton.class);
    target.contactContainer = Utils.findRequiredViewAsType(source, R.id.contact_container, "field 'contactContainer'", LinearLayout.class);
    target.iconFrom = Utils.findRequiredViewAsType(source, R.id.icon_from, "field 'iconFrom'", AppCompatImageView.class);
    target.fromAddress = Utils.findRequiredViewAsType(source, R.id.from_address, "field 'fromAddress'", TextView.class);
    target.iconSeparator = Utils.findRequiredViewAsType(source, R.id.icon_separator, "field 'iconSeparator'", AppCompatImageView.class);
    target.iconTo = Utils.findRequiredViewAsType(source, R.id.icon_to, "field 'iconTo'", AppCompatImageView.class);
    target.toAddress = Utils.findRequiredViewAsType(source, R.id.to_address, "field 'toAddress'", TextView.class);
    target.paymentHistoryContainer = Utils.findRequiredViewAsType(source, R.id.payment_history_container, "field 'paymentHistoryContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PaymentComingItemView target = this.target;
    // The target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, configure on the view would hit null fields until the view is bound again.
    target.dateTextView = null;
    target.username = null;
    target.phoneButton = null;
    target.waButton = null;
    target.contactContainer = null;
    target.iconFrom = null;
    target.fromAddress = null;
    target.iconSeparator = null;
    target.iconTo = null;
    target.toAddress = null;
    target.paymentHistoryContainer = null;
  }
}
