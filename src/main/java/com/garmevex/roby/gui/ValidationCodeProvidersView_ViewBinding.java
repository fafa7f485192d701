/*
 * Butter Knife binding for ValidationCodeProvidersView: the constructor finds four child views by
 * id under a source view and writes them into the target's package-visible fields, and unbind
 * nulls them again. Utils.findRequiredViewAsType throws if an id is missing or the view has
 * another type, so the layout must hold all four. Only the first unbind succeeds.
 */
package com.garmevex.roby.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ValidationCodeProvidersView_ViewBinding implements Unbinder {
  private ValidationCodeProvidersView target;

  public ValidationCodeProvidersView_ViewBinding(ValidationCodeProvidersView target) {
    // With no separate source, the target view itself is the root searched for the ids.
    this(target, target);
  }

  public ValidationCodeProvidersView_ViewBinding(ValidationCodeProvidersView target, View source) {
    this.target = target;

    target.providersLayout = Utils.findRequiredViewAsType(source, R.id.providers_layout, "field 'providersLayout'", LinearLayout.class);
    target.modeTitle = Utils.findRequiredViewAsType(source, R.id.mode_title, "field 'modeTitle'", TextView.class);
    target.resendLayout = Utils.findRequiredViewAsType(source, R.id.resend_layout, "field 'resendLayout'", LinearLayout.class);
    target.otherOptionsButton = Utils.findRequiredViewAsType(source, R.id.other_options_button, "field 'otherOptionsButton'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ValidationCodeProvidersView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields makes any later unbind hit the check above and throw,
    // rather than clear the fields twice.
    this.target = null;

    target.providersLayout = null;
    target.modeTitle = null;
    target.resendLayout = null;
    target.otherOptionsButton = null;
  }
}
