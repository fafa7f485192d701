/*
 * Fills the five view fields of ProAccountPurchaseFragment from a root view and clears them again.
 * The constructor looks up each id in the source view and casts it, and ButterKnife's Utils throws
 * if a required view is missing or of another type. unbind must be called at most once: a second
 * call finds no target and throws.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProAccountPurchaseFragment_ViewBinding implements Unbinder {
  private ProAccountPurchaseFragment target;

  public ProAccountPurchaseFragment_ViewBinding(ProAccountPurchaseFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.productTitle = Utils.findRequiredViewAsType(source, R.id.product_title, "field 'productTitle'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    target.proBuyValidateAction = Utils.findRequiredViewAsType(source, R.id.pro_buy_validate_action, "field 'proBuyValidateAction'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProAccountPurchaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is dropped before its fields are nulled, so this binder stops holding
    // the fragment.
    this.target = null;

    target.header = null;
    target.productTitle = null;
    target.productPrice = null;
    target.proBuyValidateAction = null;
    target.bottomPanel = null;
  }
}
