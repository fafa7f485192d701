/*
 * Links ClientPaymentFragment's annotated view fields to the views of an inflated layout and sends
 * clicks on the cash and card containers to cashSelected and cardSelected. The constructor does
 * every lookup at once, so it needs the inflated root before the fragment reads any field. unbind
 * reverses this by nulling every field and detaching both click listeners, and it may run only
 * once.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class ClientPaymentFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is how a second unbind is detected.
   */
  private ClientPaymentFragment target;

  /**
   * Keeps the cash container so unbind can remove its click listener; cardContainerClickView does
   * the same for the card container.
   */
  private View cashContainerClickView;

  private View cardContainerClickView;

  /**
   * Each required lookup throws with a message naming the field, so a layout that lacks an id or
   * holds a view of the wrong type fails here rather than at first use.
   */
  public ClientPaymentFragment_ViewBinding(final ClientPaymentFragment target, View source) {
    this.target = target;

    View view;
    target.mClientPaymentTitle = Utils.findRequiredViewAsType(source, R.id.client_payment_title, "field 'mClientPaymentTitle'", TextView.class);
    target.mClientPaymentPrice = Utils.findRequiredViewAsType(source, R.id.client_payment_price, "field 'mClientPaymentPrice'", TextView.class);
    // One lookup serves both the field and the click method, which is why the message names both.
    view = Utils.findRequiredView(source, R.id.client_payment_cash_container, "field 'mClientPaymentCashContainer' and method 'cashSelected'");
    target.mClientPaymentCashContainer = Utils.castView(view, R.id.client_payment_cash_container, "field 'mClientPaymentCashContainer'", RelativeLayout.class);
    cashContainerClickView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has re-enabled
    // clicks after the previous one, so a quick double tap calls cashSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cashSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.client_payment_card_container, "field 'mClientPaymentCardContainer' and method 'cardSelected'");
    target.mClientPaymentCardContainer = Utils.castView(view, R.id.client_payment_card_container, "field 'mClientPaymentCardContainer'", RelativeLayout.class);
    cardContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardSelected();
      }
    });
    target.mPaymentClientValidationText = Utils.findRequiredViewAsType(source, R.id.payment_client_validation_text, "field 'mPaymentClientValidationText'", TextView.class);
    target.mPaymentClientValidationButton = Utils.findRequiredViewAsType(source, R.id.payment_client_validation_button, "field 'mPaymentClientValidationButton'", Button.class);
    target.mPaymentClientMode = Utils.findRequiredViewAsType(source, R.id.client_payment_mode, "field 'mPaymentClientMode'", TextView.class);
    // Bound as a plain View, so no cast is done for this field.
    target.mSubContainer = Utils.findRequiredView(source, R.id.sub_container, "field 'mSubContainer'");
    target.mCardIcon = Utils.findRequiredViewAsType(source, R.id.client_payment_card_icon, "field 'mCardIcon'", ImageView.class);
    target.mCardSelection = Utils.findRequiredViewAsType(source, R.id.client_payment_card_selection, "field 'mCardSelection'", ImageView.class);
    target.mCardText = Utils.findRequiredViewAsType(source, R.id.client_payment_card_text, "field 'mCardText'", TextView.class);
    target.mCashIcon = Utils.findRequiredViewAsType(source, R.id.client_payment_cash_icon, "field 'mCashIcon'", ImageView.class);
    target.mCashSelection = Utils.findRequiredViewAsType(source, R.id.client_payment_cash_selection, "field 'mCashSelection'", ImageView.class);
    target.mCashText = Utils.findRequiredViewAsType(source, R.id.client_payment_cash_text, "field 'mCashText'", TextView.class);
    target.mOfflinePaymentButton = Utils.findRequiredViewAsType(source, R.id.offline_payment_button, "field 'mOfflinePaymentButton'", Button.class);
    target.mTipsLayout = Utils.findRequiredViewAsType(source, R.id.tips_layout, "field 'mTipsLayout'", LinearLayout.class);
    target.mTipsTitle = Utils.findRequiredViewAsType(source, R.id.tips_title, "field 'mTipsTitle'", TextView.class);
    target.mTipsFirstButton = Utils.findRequiredViewAsType(source, R.id.tips_first_button, "field 'mTipsFirstButton'", Button.class);
    target.mTipsSecondButton = Utils.findRequiredViewAsType(source, R.id.tips_second_button, "field 'mTipsSecondButton'", Button.class);
    target.mTipsThirdButton = Utils.findRequiredViewAsType(source, R.id.tips_third_button, "field 'mTipsThirdButton'", Button.class);
    target.mPaymentContainer = Utils.findRequiredViewAsType(source, R.id.payment_container, "field 'mPaymentContainer'", LinearLayout.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
  }

  @Override
  public void unbind() {
    ClientPaymentFragment target = this.target;
    // A second call throws here, because target is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClientPaymentTitle = null;
    target.mClientPaymentPrice = null;
    target.mClientPaymentCashContainer = null;
    target.mClientPaymentCardContainer = null;
    target.mPaymentClientValidationText = null;
    target.mPaymentClientValidationButton = null;
    target.mPaymentClientMode = null;
    target.mSubContainer = null;
    target.mCardIcon = null;
    target.mCardSelection = null;
    target.mCardText = null;
    target.mCashIcon = null;
    target.mCashSelection = null;
    target.mCashText = null;
    target.mOfflinePaymentButton = null;
    target.mTipsLayout = null;
    target.mTipsTitle = null;
    target.mTipsFirstButton = null;
    target.mTipsSecondButton = null;
    target.mTipsThirdButton = null;
    target.mPaymentContainer = null;
    target.bottomDebugView = null;

    // Clearing the listeners lets the container views drop their references to this binding and,
    // through it, to the fragment.
    cashContainerClickView.setOnClickListener(null);
    cashContainerClickView = null;
    cardContainerClickView.setOnClickListener(null);
    cardContainerClickView = null;
  }
}
