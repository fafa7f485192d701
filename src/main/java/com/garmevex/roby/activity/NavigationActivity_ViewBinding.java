/*
 * Binds the view fields of NavigationActivity to views looked up by resource id under a root view,
 * and clears those fields again in unbind. The one-argument constructor uses the activity window's
 * decor view as the root. The two-argument constructor resolves each id with
 * Utils.findRequiredViewAsType, which fails and reports the quoted field description when a view
 * is absent or has the wrong class. The instance keeps its target until unbind runs. unbind clears
 * the stored target before touching any field, so it can succeed only once per binding.
 */
package com.garmevex.roby.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.garmevex.roby.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind; null is the marker that the bindings were
   * already cleared.
   */
  private NavigationActivity target;

  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // The decor view is the root of the whole window, so ids in the toolbar, the content frame and
    // the navigation drawer can all be found from it.
    this(target, target.getWindow().getDecorView());
  }

  public NavigationActivity_ViewBinding(NavigationActivity target, View source) {
    this.target = target;

    // Each lookup assigns straight into a field of the activity, so the activity must declare
    // every field below with a compatible type. One failing id stops binding there and leaves the
    // remaining fields unset.
    target.toolbarWifi = Utils.findRequiredViewAsType(source, R.id.toolbar_wifi, "field 'toolbarWifi'", ImageButton.class);
    target.toolbarLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_logo, "field 'toolbarLogo'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarInfo = Utils.findRequiredViewAsType(source, R.id.toolbar_info, "field 'toolbarInfo'", ImageButton.class);
    target.toolbarCriteria = Utils.findRequiredViewAsType(source, R.id.toolbar_criteria, "field 'toolbarCriteria'", ImageButton.class);
    target.toolbarCriteriaText = Utils.findRequiredViewAsType(source, R.id.toolbar_criteria_text, "field 'toolbarCriteriaText'", TextView.class);
    target.toolbarCriteriaLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_criteria_layout, "field 'toolbarCriteriaLayout'", FrameLayout.class);
    target.toolbarEdit = Utils.findRequiredViewAsType(source, R.id.toolbar_edit, "field 'toolbarEdit'", ImageButton.class);
    target.toolbarInfos = Utils.findRequiredViewAsType(source, R.id.toolbar_infos, "field 'toolbarInfos'", ImageButton.class);
    target.toolbarRefresh = Utils.findRequiredViewAsType(source, R.id.toolbar_refresh, "field 'toolbarRefresh'", ImageButton.class);
    target.toolbarProInfos = Utils.findRequiredViewAsType(source, R.id.toolbar_pro_infos, "field 'toolbarProInfos'", ImageButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", FrameLayout.class);
    target.contentFrameProgress = Utils.findRequiredViewAsType(source, R.id.content_frame_progress, "field 'contentFrameProgress'", FrameLayout.class);
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.nav_header, "field 'navHeader'", FrameLayout.class);
    target.navRecycler = Utils.findRequiredViewAsType(source, R.id.nav_recycler, "field 'navRecycler'", RecyclerView.class);
    target.legal = Utils.findRequiredViewAsType(source, R.id.legal, "field 'legal'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.transferIcon = Utils.findRequiredViewAsType(source, R.id.transfer_icon, "field 'transferIcon'", ImageView.class);
    target.transferTitle = Utils.findRequiredViewAsType(source, R.id.transfer_title, "field 'transferTitle'", TextView.class);
    target.transferLayout = Utils.findRequiredViewAsType(source, R.id.transfer_layout, "field 'transferLayout'", FrameLayout.class);
    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    // Works on a local copy so the instance field can be cleared before the activity's fields are
    // nulled.
    NavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later call to unbind hit the check above and throw.
    this.target = null;

    // Dropping the references lets the views be collected even while the activity object itself is
    // still reachable.
    target.toolbarWifi = null;
    target.toolbarLogo = null;
    target.toolbarTitle = null;
    target.toolbarInfo = null;
    target.toolbarCriteria = null;
    target.toolbarCriteriaText = null;
    target.toolbarCriteriaLayout = null;
    target.toolbarEdit = null;
    target.toolbarInfos = null;
    target.toolbarRefresh = null;
    target.toolbarProInfos = null;
    target.toolbar = null;
    target.contentFrame = null;
    target.contentFrameProgress = null;
    target.navHeader = null;
    target.navRecycler = null;
    target.legal = null;
    target.version = null;
    target.transferIcon = null;
    target.transferTitle = null;
    target.transferLayout = null;
    target.navigation = null;
    target.drawerLayout = null;
  }
}
