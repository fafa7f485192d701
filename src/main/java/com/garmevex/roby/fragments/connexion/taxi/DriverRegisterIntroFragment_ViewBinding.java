/*
 * Links the ButterKnife-annotated fields of DriverRegisterIntroFragment to views in its inflated
 * layout. The constructor looks up each view by id and stores it on the fragment, and unbind
 * clears them again.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverRegisterIntroFragment_ViewBinding implements Unbinder {
  private DriverRegisterIntroFragment target;

  public DriverRegisterIntroFragment_ViewBinding(DriverRegisterIntroFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view has another type, so all seven of these views must exist in the layout.
    target.introNextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'introNextButton'", Button.class);
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.item1 = Utils.findRequiredViewAsType(source, R.id.item1, "field 'item1'", TextView.class);
    target.item2 = Utils.findRequiredViewAsType(source, R.id.item2, "field 'item2'", TextView.class);
    target.item3 = Utils.findRequiredViewAsType(source, R.id.item3, "field 'item3'", TextView.class);
    target.item4 = Utils.findRequiredViewAsType(source, R.id.item4, "field 'item4'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverRegisterIntroFragment target = this.target;
    // Clearing target before the fields makes any second call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.introNextButton = null;
    target.signinTextInfo = null;
    target.subtitle = null;
    target.item1 = null;
    target.item2 = null;
    target.item3 = null;
    target.item4 = null;
  }
}
