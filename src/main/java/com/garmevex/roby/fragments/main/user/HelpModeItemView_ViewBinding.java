/*
 * Connects HelpModeItemView's five annotated fields to its child views by id and clears them again
 * on unbind. Each lookup is required, so a layout that lacks one of the ids fails at bind time
 * with a message naming the field, instead of leaving it null. The one-argument constructor
 * searches the view itself.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class HelpModeItemView_ViewBinding implements Unbinder {
  private HelpModeItemView target;

  @UiThread
  public HelpModeItemView_ViewBinding(HelpModeItemView target) {
    this(target, target);
  }

  @UiThread
  public HelpModeItemView_ViewBinding(HelpModeItemView target, View source) {
    this.target = target;

    target.helpModeIcon = Utils.findRequiredViewAsType(source, R.id.help_mode_icon, "field 'helpModeIcon'", AppCompatImageView.class);
    target.helpModeIconContainer = Utils.findRequiredViewAsType(source, R.id.help_mode_icon_container, "field 'helpModeIconContainer'", RelativeLayout.class);
    target.helpModeText = Utils.findRequiredViewAsType(source, R.id.help_mode_text, "field 'helpModeText'", TextView.class);
    target.helpModeButton = Utils.findRequiredViewAsType(source, R.id.help_mode_button, "field 'helpModeButton'", Button.class);
    target.helpModeCardContainer = Utils.findRequiredViewAsType(source, R.id.help_mode_card_container, "field 'helpModeCardContainer'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpModeItemView target = this.target;
    // The first unbind nulls target, so a second call throws. The local copy still lets this call
    // clear all five fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpModeIcon = null;
    target.helpModeIconContainer = null;
    target.helpModeText = null;
    target.helpModeButton = null;
    target.helpModeCardContainer = null;
  }
}
