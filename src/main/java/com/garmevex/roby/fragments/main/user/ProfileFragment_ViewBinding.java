/*
 * Binds ProfileFragment's titles and SettingsItemView entries to the views under a root view, and
 * clears them again. The constructor resolves every field by id before returning, so
 * configureItems can use them right after binding. unbind nulls the same fields and may run only
 * once, because a second call throws.
 */
package com.garmevex.roby.fragments.main.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and null afterwards as the marker that bindings are
   * cleared.
   */
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is missing or the view isn't the
    // requested class. A layout without any one of these ids fails the whole bind.
    target.profilePersonalInfosTitle = Utils.findRequiredViewAsType(source, R.id.profile_personal_infos_title, "field 'profilePersonalInfosTitle'", TextView.class);
    target.profilePersonalInfosSetting = Utils.findRequiredViewAsType(source, R.id.profile_personal_infos_setting, "field 'profilePersonalInfosSetting'", SettingsItemView.class);
    target.profilePasswordTitle = Utils.findRequiredViewAsType(source, R.id.profile_password_title, "field 'profilePasswordTitle'", TextView.class);
    target.profilePasswordSetting = Utils.findRequiredViewAsType(source, R.id.profile_password_setting, "field 'profilePasswordSetting'", SettingsItemView.class);
    target.profileFavoritesTitle = Utils.findRequiredViewAsType(source, R.id.profile_favorites_title, "field 'profileFavoritesTitle'", TextView.class);
    target.profileFavHomeSetting = Utils.findRequiredViewAsType(source, R.id.profile_fav_home_setting, "field 'profileFavHomeSetting'", SettingsItemView.class);
    target.profileFavWorkSetting = Utils.findRequiredViewAsType(source, R.id.profile_fav_work_setting, "field 'profileFavWorkSetting'", SettingsItemView.class);
    target.profileFavOtherSetting = Utils.findRequiredViewAsType(source, R.id.profile_fav_other_setting, "field 'profileFavOtherSetting'", SettingsItemView.class);
    target.profileLogoutButton = Utils.findRequiredViewAsType(source, R.id.profile_logout_action, "field 'profileLogoutButton'", SettingsItemView.class);
    target.profileFavoriteDriversButton = Utils.findRequiredViewAsType(source, R.id.profile_favorite_drivers_setting, "field 'profileFavoriteDriversButton'", SettingsItemView.class);
    target.profileFavoriteDriversTitle = Utils.findRequiredViewAsType(source, R.id.profile_favorite_drivers_title, "field 'profileFavoriteDriversTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // Refuses a second unbind instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call hits the guard above.
    this.target = null;

    // After these assignments, any code in ProfileFragment that touches these fields would
    // dereference null, which is why its API callback checks getView() first.
    target.profilePersonalInfosTitle = null;
    target.profilePersonalInfosSetting = null;
    target.profilePasswordTitle = null;
    target.profilePasswordSetting = null;
    target.profileFavoritesTitle = null;
    target.profileFavHomeSetting = null;
    target.profileFavWorkSetting = null;
    target.profileFavOtherSetting = null;
    target.profileLogoutButton = null;
    target.profileFavoriteDriversButton = null;
    target.profileFavoriteDriversTitle = null;
  }
}
