/*
 * Binds the eight annotated views of SponsorFragment and releases them. The constructor looks each
 * view up by id in the given root, casts it to the field's type and assigns it to the fragment.
 * unbind clears the same fields, so the fragment holds no views after its view is destroyed.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class SponsorFragment_ViewBinding implements Unbinder {
  private SponsorFragment target;

  public SponsorFragment_ViewBinding(SponsorFragment target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes the lookup throw; the quoted string names the
    // field in that error.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
    target.copy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'copy'", TextView.class);
    target.codeContainer = Utils.findRequiredViewAsType(source, R.id.code_container, "field 'codeContainer'", RelativeLayout.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    SponsorFragment target = this.target;
    // The target is cleared before the fields, so a second call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.image = null;
    target.text1 = null;
    target.text2 = null;
    target.code = null;
    target.copy = null;
    target.codeContainer = null;
    target.submit = null;
  }
}
