/*
 * Wires SubscriptionsFragment's annotated view fields to the views of an inflated layout and
 * releases them again. The constructor, run by ButterKnife.bind, looks up each id and assigns the
 * field; unbind drops every reference and may be called only once.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class SubscriptionsFragment_ViewBinding implements Unbinder {
  private SubscriptionsFragment target;

  public SubscriptionsFragment_ViewBinding(SubscriptionsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field when a view is missing or of
    // another type, so a layout mismatch shows up at bind time rather than as a later null.
    target.free = Utils.findRequiredViewAsType(source, R.id.free, "field 'free'", TextView.class);
    target.freeRadioButton = Utils.findRequiredViewAsType(source, R.id.free_description, "field 'freeRadioButton'", AppCompatRadioButton.class);
    target.premium = Utils.findRequiredViewAsType(source, R.id.premium, "field 'premium'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.r_group, "field 'radioGroup'", RadioGroup.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.infos = Utils.findRequiredViewAsType(source, R.id.infos, "field 'infos'", TextView.class);
    target.subscriptionFriendship = Utils.findRequiredViewAsType(source, R.id.subscription_friendship, "field 'subscriptionFriendship'", TextView.class);
    target.subscriptionFriendshipSubtitle = Utils.findRequiredViewAsType(source, R.id.subscription_friendship_subtitle, "field 'subscriptionFriendshipSubtitle'", TextView.class);
    target.subscriptionFriendshipButton = Utils.findRequiredViewAsType(source, R.id.subscription_friendship_button, "field 'subscriptionFriendshipButton'", Button.class);
    target.cgu_check = Utils.findRequiredViewAsType(source, R.id.terms_check, "field 'cgu_check'", AppCompatCheckBox.class);
    target.cgu = Utils.findRequiredViewAsType(source, R.id.terms, "field 'cgu'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.cta = Utils.findRequiredViewAsType(source, R.id.cancelCta, "field 'cta'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionsFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of running again on a released
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be collected while the fragment
    // instance lives on.
    target.free = null;
    target.freeRadioButton = null;
    target.premium = null;
    target.radioGroup = null;
    target.tips = null;
    target.infos = null;
    target.subscriptionFriendship = null;
    target.subscriptionFriendshipSubtitle = null;
    target.subscriptionFriendshipButton = null;
    target.cgu_check = null;
    target.cgu = null;
    target.submit = null;
    target.cta = null;
  }
}
