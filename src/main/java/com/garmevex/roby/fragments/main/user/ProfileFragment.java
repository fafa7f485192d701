/*
 * Shows the signed-in user's settings screen. It holds personal info, a password entry that social
 * sign-ups don't get, the home, work and favorite places, favorite drivers and logout. Each is a
 * SettingsItemView given a label and click handlers. onCreateView binds the views, onViewCreated
 * fills them through configureItems when a user exists, and onDestroyView restores the toolbar and
 * unbinds. Editing a place opens a LocateFragment whose callback stores the place on the session's
 * current user and calls updateUser. updateUser sends the whole user to the API and, when a body
 * comes back, rebuilds this screen and the MapFragment's favorite buttons.
 */
package com.garmevex.roby.fragments.main.user;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.order.FavoriteDriversFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment {

    private String addressType;

    /* Personal infos */
    @BindView(R.id.profile_personal_infos_title) TextView profilePersonalInfosTitle;
    @BindView(R.id.profile_personal_infos_setting) SettingsItemView profilePersonalInfosSetting;

    /* Password */
    @BindView(R.id.profile_password_title) TextView profilePasswordTitle;
    @BindView(R.id.profile_password_setting) SettingsItemView profilePasswordSetting;

    /* Favorites */
    @BindView(R.id.profile_favorites_title) TextView profileFavoritesTitle;
    @BindView(R.id.profile_fav_home_setting) SettingsItemView profileFavHomeSetting;
    @BindView(R.id.profile_fav_work_setting) SettingsItemView profileFavWorkSetting;
    @BindView(R.id.profile_fav_other_setting) SettingsItemView profileFavOtherSetting;

    /* Logout */
    @BindView(R.id.profile_logout_action) SettingsItemView profileLogoutButton;

    /* Fav Drivers */
    @BindView(R.id.profile_favorite_drivers_setting) SettingsItemView profileFavoriteDriversButton;
    @BindView(R.id.profile_favorite_drivers_title) TextView profileFavoriteDriversTitle;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned in onCreate so it is in place before onCreateView, where super.onCreateView
        // supplies the view that gets bound.
        this.idLayout = R.layout.fragment_profile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume shows the toolbar with a dico title and enables views, and onPause disables
        // them again, so the enabled state follows whether the screen is in front.
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the toolbar by role on the way out. Clients get the client toolbar and a reset
        // burger colour, other users the driver toolbar with no title. With no user, neither runs.
        if (getUser() != null) {
            if (getUser().isClient) {
                getNavigationActivity().setClientToolbar(null);
                getMainActivity().resetBurgerColor();
            } else getNavigationActivity().setDriverToolbar(null);
        }
        getNavigationActivity().enableViews(false);
        // Must stay after the toolbar work. It nulls every bound field, which is why the API
        // callback in updateUser checks getView() before touching views.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        getNavigationActivity().enableViews(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configureItems dereferences getUser() throughout, so it is skipped when there is none
        // and the items stay unconfigured. The analytics event is logged either way.
        if (getUser() != null) configureItems();
        Services.analytics().logEvent("client_settings_display");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to happen here, before onViewCreated runs configureItems, which reads the
        // bound fields.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Rebuilds every item from the current getUser() data. It runs on view creation and again
     * after each successful updateUser, so labels reflect the saved user.
     */
    private void configureItems() {
        // Personal infos
        String personalInfo = String.format("%s\n%s\n%s", getUser().getNames(), getUser().phoneNumber, getUser().email);
        // The label stacks three lines. For example, names "Ann Lee", a phone number and an email
        // become "Ann Lee\n<phone>\n<email>".
        this.profilePersonalInfosSetting.configure(personalInfo, null, null,
                true, v -> getNavigationActivity().navFragment(new ProfilePersonalInfosFragment(), false, false, true, true));

        // Password
        if (getUser().hasSocialRegistration) {
            // Social sign-ups lose both the title and the item, so the change-password screen
            // can't be reached from here.
            this.profilePasswordTitle.setVisibility(View.GONE);
            this.profilePasswordSetting.setVisibility(View.GONE);
        } else {
            String password = Services.dico().getString("dico.client.parameters.currentPassword");
            this.profilePasswordTitle.setText(Services.dico().getString("dico.client.parameters.password"));
            this.profilePasswordSetting.configure(password, null, null,
                    true, v -> getNavigationActivity().navFragment(new ProfileChangePasswordFragment(), false, false, true, true));
        }

        // Favorite places
        this.profileFavoritesTitle.setText(Services.dico().getString("dico.common.favorite"));
        // - Home
        String home = getUser().getHomeAddress() != null ? getUser().getHomeAddress().displayName(false, true) : null;
        Drawable houseDrawable = getResources().getDrawable(R.drawable.ic_fav_house);
        // mutate() gives this drawable its own state, so the grey tint below doesn't spread to
        // other uses of the same resource.
        houseDrawable.mutate();
        houseDrawable.setColorFilter(getResources().getColor(R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        // The arguments are the label, the current address text (null when none is set), the
        // tinted icon, an edit click and a clear click. Edit opens LocateFragment in place-return
        // mode seeded with the session user's home address, and its callback saves the picked
        // place as "home". Clear sets the home address to null and pushes the user.
        this.profileFavHomeSetting.configureForPlace(Services.dico().getString("dico.client.parameters.addresses.home"), home,
                houseDrawable, v -> navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypePlaceReturn,
                        Services.session().getCurrentUser().getHomeAddress(),
                        place -> {
                            // The place's name is set to the same key passed to setAddress.
                            place.name = "home";
                            updatePlaceForUser("home", place);
                        }, true), false, false, true, true), v -> {
                    getUser().setAddress("home", null);
                    updateUser();
                });
        // - Work
        String work = getUser().getWorkAddress() != null ? getUser().getWorkAddress().displayName(false, true) : null;
        Drawable workDrawable = getResources().getDrawable(R.drawable.ic_fav_work);
        workDrawable.mutate();
        workDrawable.setColorFilter(getResources().getColor(R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        // Same pattern as home, with the "work" key and the work address.
        this.profileFavWorkSetting.configureForPlace(Services.dico().getString("dico.client.parameters.addresses.work"), work,
                workDrawable, v -> navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypePlaceReturn,
                        Services.session().getCurrentUser().getWorkAddress(),
                        place -> {
                            place.name = "work";
                            updatePlaceForUser("work", place);
                        }, true), false, false, true, true), v -> {
                    getUser().setAddress("work", null);
                    updateUser();
                });
        // - Favorite place
        String favPlace = getUser().getFirstFavAddress() != null ? getUser().getFirstFavAddress().displayName(false, true) : null;
        Drawable favDrawable = getResources().getDrawable(R.drawable.ic_fav_star);
        favDrawable.mutate();
        favDrawable.setColorFilter(getResources().getColor(R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        // Only the first favorite address is shown and edited, under the "favorite" key.
        this.profileFavOtherSetting.configureForPlace(Services.dico().getString("dico.client.parameters.addresses.favorite"), favPlace,
                favDrawable, v -> navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypePlaceReturn,
                        Services.session().getCurrentUser().getFirstFavAddress(),
                        place -> {
                            place.name = "favorite";
                            updatePlaceForUser("favorite", place);
                        }, true), false, false, true, true), v -> {
                    getUser().setAddress("favorite", null);
                    updateUser();
                });


        // Favorite drivers
        this.profileFavoriteDriversTitle.setText(Services.dico().getString("dico.client.parameters.favoriteDrivers.title"));
        // Opens through getMainActivity().navigateToFragment rather than the navFragment call that
        // the other items use.
        this.profileFavoriteDriversButton.configure(Services.dico().getString("dico.client.parameters.favoriteDrivers.label"), null, null,
                true, v -> getMainActivity().navigateToFragment(new FavoriteDriversFragment()));

        // Logout
        this.profileLogoutButton.configure(Services.dico().getString("dico.client.parameters.logout"), null, null,
                true, v -> ((MainActivity) getActivity()).disconnect());

    }

    /**
     * Writes the place onto the session's current user object, then sends that whole user through
     * updateUser.
     */
    private void updatePlaceForUser(String type, Place place) {
        Services.session().getCurrentUser().setAddress(type, place);
        updateUser();
    }

    public void updateUser() {
        // Sends the session user under its own id. super.onResponse runs first, and nothing else
        // happens when the response has no body.
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    // The response can arrive after onDestroyView, when bound fields are null, so
                    // the screen is rebuilt only while a view exists. The activity check protects
                    // the fragment-manager lookup.
                    if (getView() != null) configureItems();
                    if (getActivity() == null) return;
                    // The tag is MapFragment.class.toString(), so the lookup only finds a
                    // MapFragment added under that same string.
                    MapFragment mapFragment = (MapFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.class.toString());
                    if (mapFragment != null) mapFragment.prepareFavoritesButtons();
                }
            }
        });
    }

}
