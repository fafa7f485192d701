/*
 * Fills the five view fields of UserChoiceFragment from a view tree by resource id and sets them
 * back to null on unbind. findRequiredViewAsType fails with an exception naming the field when a
 * view is missing or has the wrong type, so the layout must contain all five ids with matching
 * view types.
 */
package com.garmevex.roby.fragments.connexion;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.garmevex.roby.R;

public class UserChoiceFragment_ViewBinding implements Unbinder {
  private UserChoiceFragment target;

  public UserChoiceFragment_ViewBinding(UserChoiceFragment target, View source) {
    this.target = target;

    target.logoRoby = Utils.findRequiredViewAsType(source, R.id.logo_roby, "field 'logoRoby'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mVideoView'", VideoView.class);
    target.userchoiceSignupClient = Utils.findRequiredViewAsType(source, R.id.userchoice_signup_client, "field 'userchoiceSignupClient'", Button.class);
    target.userchoiceSignin = Utils.findRequiredViewAsType(source, R.id.userchoice_signin, "field 'userchoiceSignin'", Button.class);
    target.appVersionTextView = Utils.findRequiredViewAsType(source, R.id.intro_app_version_text_view, "field 'appVersionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserChoiceFragment target = this.target;
    // The target is set to null before the fields are cleared, so a second unbind call finds null
    // and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoRoby = null;
    target.mVideoView = null;
    target.userchoiceSignupClient = null;
    target.userchoiceSignin = null;
    target.appVersionTextView = null;
  }
}
