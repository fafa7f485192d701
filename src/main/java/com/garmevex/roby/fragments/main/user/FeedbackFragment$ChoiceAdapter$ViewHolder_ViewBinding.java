/*
 * Wires one feedback choice row to its holder. The constructor finds the row's text label and
 * radio button and stores them in the holder's fields, and unbind clears those fields again.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class FeedbackFragment$ChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FeedbackFragment.ChoiceAdapter.ViewHolder target;

  public FeedbackFragment$ChoiceAdapter$ViewHolder_ViewBinding(
      FeedbackFragment.ChoiceAdapter.ViewHolder target, View source) {
    this.target = target;

    target.choiceName = Utils.findRequiredViewAsType(source, R.id.single_choice_item_text, "field 'choiceName'", TextView.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.single_choice_item_radio, "field 'radioButton'", AppCompatRadioButton.class);
  }

  @Override
  public void unbind() {
    FeedbackFragment.ChoiceAdapter.ViewHolder target = this.target;
    // A second unbind call throws here because the first call set target to null, so each binding
    // can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choiceName = null;
    target.radioButton = null;
  }
}
