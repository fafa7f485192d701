/*
 * Connects DriverPaymentOfflineFragment's fields to the views of its layout, and sends taps on the
 * cash and card containers to cashSelected and cardSelected. The constructor looks each view up by
 * id and casts it to the field's type. It also keeps the two container views so unbind can remove
 * their click listeners, besides setting every field to null. unbind may run only once per
 * binding.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class DriverPaymentOfflineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets this to null, and a later unbind call detects that and
   * throws.
   */
  private DriverPaymentOfflineFragment target;

  /**
   * Kept only so unbind can take off the click listeners set in the constructor. The fragment's
   * own fields are nulled first.
   */
  private View cashContainerClickView;
  private View cardContainerClickView;

  /**
   * Lookups run in order and stop at the first missing id or wrong type, because the ButterKnife
   * helper throws with the quoted description. Any later fields and listeners are then left unset.
   */
  public DriverPaymentOfflineFragment_ViewBinding(final DriverPaymentOfflineFragment target, View source) {
    this.target = target;

    target.driverPaymentOfflineTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_title, "field 'driverPaymentOfflineTitle'", TextView.class);
    target.subContainer = Utils.findRequiredView(source, R.id.sub_container, "field 'subContainer'");
    target.driverPaymentOfflinePriceTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_price_title, "field 'driverPaymentOfflinePriceTitle'", TextView.class);
    target.driverPaymentOfflinePrice = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_price, "field 'driverPaymentOfflinePrice'", TextView.class);
    target.driverPaymentOfflineMode = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_mode, "field 'driverPaymentOfflineMode'", TextView.class);
    target.driverPaymentOfflineCashSelection = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_cash_selection, "field 'driverPaymentOfflineCashSelection'", ImageView.class);
    target.driverPaymentOfflineCashIcon = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_cash_icon, "field 'driverPaymentOfflineCashIcon'", ImageView.class);
    target.driverPaymentOfflineCashText = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_cash_text, "field 'driverPaymentOfflineCashText'", TextView.class);
    View view;
    // The description names both the field and the handler method, so a missing container reports
    // both uses of the view.
    view = Utils.findRequiredView(source, R.id.driver_payment_offline_cash_container, "field 'driverPaymentOfflineCashContainer' and method 'cashSelected'");
    // The view is found once and then cast. The same View object becomes both the field and the
    // click source.
    target.driverPaymentOfflineCashContainer = Utils.castView(view, R.id.driver_payment_offline_cash_container, "field 'driverPaymentOfflineCashContainer'", RelativeLayout.class);
    cashContainerClickView = view;
    // The debouncing listener drops a tap that arrives before the previous one has been handled,
    // so a quick double tap calls cashSelected only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // This uses the final target parameter captured when binding, not this.target, so clearing
        // the field in unbind does not cut off the call. Removing the listener does.
        target.cashSelected();
      }
    });
    target.driverPaymentOfflineCardSelection = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_card_selection, "field 'driverPaymentOfflineCardSelection'", ImageView.class);
    target.driverPaymentOfflineCardIcon = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_card_icon, "field 'driverPaymentOfflineCardIcon'", ImageView.class);
    target.driverPaymentOfflineCardText = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_card_text, "field 'driverPaymentOfflineCardText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.driver_payment_offline_card_container, "field 'driverPaymentOfflineCardContainer' and method 'cardSelected'");
    target.driverPaymentOfflineCardContainer = Utils.castView(view, R.id.driver_payment_offline_card_container, "field 'driverPaymentOfflineCardContainer'", RelativeLayout.class);
    cardContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // cardSelected may show an alert and leave the current selection unchanged when card
        // payment is not available.
        target.cardSelected();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.driverPaymentOfflineValidationButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_validation_button, "field 'driverPaymentOfflineValidationButton'", Button.class);
    target.clientPaymentContainer = Utils.findRequiredViewAsType(source, R.id.client_payment_container, "field 'clientPaymentContainer'", RelativeLayout.class);
    target.driverPaymentOfflineCodeTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_code_title, "field 'driverPaymentOfflineCodeTitle'", TextView.class);
    target.driverPaymentOfflineCode = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_code, "field 'driverPaymentOfflineCode'", AppCompatEditText.class);
    target.driverPaymentOfflineCodeContainer = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_code_container, "field 'driverPaymentOfflineCodeContainer'", LinearLayout.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
  }

  @Override
  public void unbind() {
    DriverPaymentOfflineFragment target = this.target;
    // Calling unbind twice throws here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is reset here, one for one. A field added there needs a
    // matching line here.
    target.driverPaymentOfflineTitle = null;
    target.subContainer = null;
    target.driverPaymentOfflinePriceTitle = null;
    target.driverPaymentOfflinePrice = null;
    target.driverPaymentOfflineMode = null;
    target.driverPaymentOfflineCashSelection = null;
    target.driverPaymentOfflineCashIcon = null;
    target.driverPaymentOfflineCashText = null;
    target.driverPaymentOfflineCashContainer = null;
    target.driverPaymentOfflineCardSelection = null;
    target.driverPaymentOfflineCardIcon = null;
    target.driverPaymentOfflineCardText = null;
    target.driverPaymentOfflineCardContainer = null;
    target.scrollView = null;
    target.driverPaymentOfflineValidationButton = null;
    target.clientPaymentContainer = null;
    target.driverPaymentOfflineCodeTitle = null;
    target.driverPaymentOfflineCode = null;
    target.driverPaymentOfflineCodeContainer = null;
    target.bottomDebugView = null;

    // Removing the listeners means a later tap on either container no longer calls into the
    // fragment. The views are then dropped, so this binding holds no part of the old layout.
    cashContainerClickView.setOnClickListener(null);
    cashContainerClickView = null;
    cardContainerClickView.setOnClickListener(null);
    cardContainerClickView = null;
  }
}
