/*
 * Connects the payment history fragment to its layout. The constructor looks up each view the
 * fragment uses inside the given root view by resource id and stores it straight into the
 * fragment's fields, and unbind later sets those same fields back to null. The constructor needs a
 * fully inflated root. unbind works once per binding: a second call finds no target and throws.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class PaymentHistoryFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here marks a binding already released,
   * which is how unbind detects a repeated call.
   */
  private PaymentHistoryFragment target;

  /**
   * source must be the inflated root holding all the listed ids. Each required lookup throws
   * IllegalStateException when the id is missing or the view has another type, and the quoted
   * field description ends up in that message. A layout that drops one of these views therefore
   * fails here, not later through a null field.
   */
  public PaymentHistoryFragment_ViewBinding(PaymentHistoryFragment target, View source) {
    this.target = target;

    target.mPaymentsList = Utils.findRequiredViewAsType(source, R.id.payments_list, "field 'mPaymentsList'", RecyclerView.class);
    // The placeholder is the one optional lookup. When the layout has no payments_placeholder view
    // the field becomes null instead of failing, so fragment code using mPlaceholder has to check
    // for null.
    target.mPlaceholder = Utils.findOptionalViewAsType(source, R.id.payments_placeholder, "field 'mPlaceholder'", TextView.class);
    target.paymentsCriteriaOldText = Utils.findRequiredViewAsType(source, R.id.payments_criteria_old_text, "field 'paymentsCriteriaOldText'", TextView.class);
    // The indicators are taken as plain View with no type check, so any view class in the layout
    // satisfies them.
    target.paymentsCriteriaOldIndicator = Utils.findRequiredView(source, R.id.payments_criteria_old_indicator, "field 'paymentsCriteriaOldIndicator'");
    target.paymentsCriteriaOld = Utils.findRequiredViewAsType(source, R.id.payments_criteria_old, "field 'paymentsCriteriaOld'", LinearLayout.class);
    target.paymentsCriteriaComingText = Utils.findRequiredViewAsType(source, R.id.payments_criteria_coming_text, "field 'paymentsCriteriaComingText'", TextView.class);
    // This field is found by the short id dot. findViewById returns the first match under source,
    // so another view with that id earlier in the layout would change which image is bound.
    target.paymentsCriteriaComingDot = Utils.findRequiredViewAsType(source, R.id.dot, "field 'paymentsCriteriaComingDot'", ImageView.class);
    target.paymentsCriteriaComingIndicator = Utils.findRequiredView(source, R.id.payments_criteria_coming_indicator, "field 'paymentsCriteriaComingIndicator'");
    target.paymentsCriteriaComing = Utils.findRequiredViewAsType(source, R.id.payments_criteria_coming, "field 'paymentsCriteriaComing'", LinearLayout.class);
    target.paymentsCriteriaContainer = Utils.findRequiredViewAsType(source, R.id.payments_criteria_container, "field 'paymentsCriteriaContainer'", LinearLayout.class);
    target.summaryRefreshedDate = Utils.findRequiredViewAsType(source, R.id.summary_last_refreshed_date_label, "field 'summaryRefreshedDate'", TextView.class);
    target.summaryTotalLabel = Utils.findRequiredViewAsType(source, R.id.summary_total_label, "field 'summaryTotalLabel'", TextView.class);
    target.summaryTotalTitleLabel = Utils.findRequiredViewAsType(source, R.id.summary_total_title_label, "field 'summaryTotalTitleLabel'", TextView.class);
    target.summaryWeekLabel = Utils.findRequiredViewAsType(source, R.id.summary_week_label, "field 'summaryWeekLabel'", TextView.class);
    target.summaryDayLabel = Utils.findRequiredViewAsType(source, R.id.summary_day_label, "field 'summaryDayLabel'", TextView.class);
    target.summaryDayTitleLabel = Utils.findRequiredViewAsType(source, R.id.summary_day_title_label, "field 'summaryDayTitleLabel'", TextView.class);
    target.summaryYearLabel = Utils.findRequiredViewAsType(source, R.id.summary_year_label, "field 'summaryYearLabel'", TextView.class);
    target.summaryWeekTitleLabel = Utils.findRequiredViewAsType(source, R.id.summary_week_title_label, "field 'summaryWeekTitleLabel'", TextView.class);
    target.summaryYearTitleLabel = Utils.findRequiredViewAsType(source, R.id.summary_year_title_label, "field 'summaryYearTitleLabel'", TextView.class);
    target.summaryPayments = Utils.findRequiredViewAsType(source, R.id.summary_payments, "field 'summaryPayments'", LinearLayout.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and clearing the field before nulling the views makes a second unbind hit
    // the null check and throw, instead of repeating silently.
    PaymentHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference keeps the old view hierarchy from staying reachable through the
    // fragment. Fragment code that runs after this sees null in all of these fields.
    target.mPaymentsList = null;
    target.mPlaceholder = null;
    target.paymentsCriteriaOldText = null;
    target.paymentsCriteriaOldIndicator = null;
    target.paymentsCriteriaOld = null;
    target.paymentsCriteriaComingText = null;
    target.paymentsCriteriaComingDot = null;
    target.paymentsCriteriaComingIndicator = null;
    target.paymentsCriteriaComing = null;
    target.paymentsCriteriaContainer = null;
    target.summaryRefreshedDate = null;
    target.summaryTotalLabel = null;
    target.summaryTotalTitleLabel = null;
    target.summaryWeekLabel = null;
    target.summaryDayLabel = null;
    target.summaryDayTitleLabel = null;
    target.summaryYearLabel = null;
    target.summaryWeekTitleLabel = null;
    target.summaryYearTitleLabel = null;
    target.summaryPayments = null;
    target.swipeContainer = null;
  }
}
