/*
 * Looks up the fragment's RecyclerView and animation view by id in the inflated root, failing at
 * bind time if either is missing, and nulls both fields on unbind.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.garmevex.roby.R;

public class HelpSupportFragment_ViewBinding implements Unbinder {
  private HelpSupportFragment target;

  @UiThread
  public HelpSupportFragment_ViewBinding(HelpSupportFragment target, View source) {
    this.target = target;

    target.helpSupportRecyclerView = Utils.findRequiredViewAsType(source, R.id.help_support_recycler_view, "field 'helpSupportRecyclerView'", RecyclerView.class);
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpSupportFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpSupportRecyclerView = null;
    target.animationView = null;
  }
}
