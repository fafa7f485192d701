/*
 * Connects IntroFragmentV2's annotated fields to its views: the constructor finds each view by id
 * in the inflated layout and assigns it, and unbind sets them all back to null. A second unbind
 * throws an exception.
 */
package com.garmevex.roby.fragments.connexion;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;

public class IntroFragmentV2_ViewBinding implements Unbinder {
  private IntroFragmentV2 target;

  public IntroFragmentV2_ViewBinding(IntroFragmentV2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout lacking any of these seven views fails at bind time.
    target.introMainContainer = Utils.findRequiredViewAsType(source, R.id.intro_main_container, "field 'introMainContainer'", RelativeLayout.class);
    target.introLogo = Utils.findRequiredViewAsType(source, R.id.intro_logo, "field 'introLogo'", ImageView.class);
    target.introAnimationContainer = Utils.findRequiredViewAsType(source, R.id.intro_animation_container, "field 'introAnimationContainer'", LottieAnimationView.class);
    target.introPager = Utils.findRequiredViewAsType(source, R.id.intro_pager, "field 'introPager'", ViewPager.class);
    target.introPassButton = Utils.findRequiredViewAsType(source, R.id.intro_pass_button, "field 'introPassButton'", Button.class);
    target.introPageIndicator = Utils.findRequiredViewAsType(source, R.id.intro_page_indicator, "field 'introPageIndicator'", TabLayout.class);
    target.introNextButton = Utils.findRequiredViewAsType(source, R.id.intro_next_button, "field 'introNextButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the IllegalStateException above.
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its view is destroyed.
    target.introMainContainer = null;
    target.introLogo = null;
    target.introAnimationContainer = null;
    target.introPager = null;
    target.introPassButton = null;
    target.introPageIndicator = null;
    target.introNextButton = null;
  }
}
