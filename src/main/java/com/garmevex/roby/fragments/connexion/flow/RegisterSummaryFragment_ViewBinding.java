/*
 * Connects the summary fragment's view fields to the views in its inflated layout and disconnects
 * them again. The constructor looks up each id in the source view and assigns it to the matching
 * field; unbind nulls them all and can run only once.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class RegisterSummaryFragment_ViewBinding implements Unbinder {
  private RegisterSummaryFragment target;

  @UiThread
  public RegisterSummaryFragment_ViewBinding(RegisterSummaryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type; the quoted
    // name only labels that error.
    target.summary = Utils.findRequiredViewAsType(source, R.id.summary, "field 'summary'", AppCompatTextView.class);
    target.bottomText = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomText'", AppCompatTextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.imgWelcome = Utils.findRequiredViewAsType(source, R.id.img_welcome, "field 'imgWelcome'", ImageView.class);
    target.waImage = Utils.findRequiredViewAsType(source, R.id.wa_image, "field 'waImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegisterSummaryFragment target = this.target;
    // The target is cleared first, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summary = null;
    target.bottomText = null;
    target.submit = null;
    target.mainContainer = null;
    target.imgWelcome = null;
    target.waImage = null;
  }
}
