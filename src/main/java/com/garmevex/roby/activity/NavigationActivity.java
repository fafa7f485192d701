/*
 * Abstract base activity that hosts a navigation drawer, a toolbar with optional action buttons,
 * and a content frame where fragments are swapped. onCreate binds the views, wires the drawer
 * toggle and the header click, calls the startNavigation hook, and fills the drawer labels from
 * the session's current user. The show and hide methods switch toolbar buttons on or off and tint
 * the toolbar, burger and icons by user role, white for drivers and black for clients. The
 * navigation methods add or replace fragments in content_frame, using the fragment class string as
 * both tag and back stack name. getActiveFragment and getPreviousFragment depend on that shared
 * naming to find fragments again.
 */
package com.garmevex.roby.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.main.map.CriteriaFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileFragment;
import com.garmevex.roby.fragments.main.user.ProfileFragment;
import com.garmevex.roby.navigation.drawer.BadgeDrawerArrowDrawable;
import com.garmevex.roby.navigation.drawer.DrawerItem;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;

public abstract class NavigationActivity extends BaseActivity {
    public ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * Set by navigateToFragment and navigateReplaceToFragment to the last fragment requested;
     * getActiveFragment() does not read it and works from the back stack instead.
     */
    public Fragment activeFragment;
    /**
     * Created in onCreate; the methods that toggle the burger, close icon and back arrow use it,
     * and several of them call it without a null check.
     */
    protected ActionBarDrawerToggle drawerToggle;
    @BindView(R.id.nav_recycler)
    RecyclerView navRecycler;
    @BindView(R.id.nav_header)
    FrameLayout navHeader;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_logo)
    ImageView toolbarLogo;
    @BindView(R.id.navigation)
    NavigationView navigation;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.content_frame)
    FrameLayout contentFrame;
    @BindView(R.id.content_frame_progress)
    FrameLayout contentFrameProgress;
    @BindView(R.id.toolbar_infos)
    ImageButton toolbarInfos;
    @BindView(R.id.toolbar_info)
    ImageButton toolbarInfo;
    @BindView(R.id.toolbar_criteria)
    ImageButton toolbarCriteria;
    @BindView(R.id.toolbar_criteria_text)
    TextView toolbarCriteriaText;
    @BindView(R.id.toolbar_refresh)
    ImageButton toolbarRefresh;
    @BindView(R.id.toolbar_wifi)
    ImageButton toolbarWifi;
    @BindView(R.id.toolbar_edit)
    ImageButton toolbarEdit;
    @BindView(R.id.toolbar_criteria_layout)
    FrameLayout toolbarCriteriaLayout;
    @BindView(R.id.toolbar_pro_infos)
    ImageButton toolbarProInfos;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.legal)
    TextView legal;
    @BindView(R.id.transfer_layout)
    FrameLayout transferLayout;
    @BindView(R.id.transfer_icon)
    ImageView transferIcon;
    @BindView(R.id.transfer_title)
    TextView transferTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView, since it looks up every @BindView field
        // in the inflated layout; any field used before this point would still be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        ButterKnife.bind(this);

        this.initProgress();

        // These three toolbar controls start hidden and are only shown by the matching show
        // methods.
        toolbarInfos.setVisibility(View.GONE);
        toolbarCriteriaLayout.setVisibility(View.GONE);
        toolbarWifi.setVisibility(View.GONE);


        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // Draws the burger in its current open or closed state right away; onPostCreate syncs it
        // again after the state is restored.
        drawerToggle.syncState();

        // Looks the header up again inside the drawer layout, replacing the reference ButterKnife
        // bound.
        navHeader = $(R.id.nav_header, drawerLayout);
        navHeader.setOnClickListener(view -> {
            // Does nothing when there is no current user.
            if (Services.session().getCurrentUser() == null) {
                return;
            }
            // Clients open their own profile screen and every other user opens the driver profile.
            if (Services.session().getCurrentUser().isClient) {
                navigateToFragment(new ProfileFragment());
            } else {
                navigateToFragment(new DriverProfileFragment());
            }
        });

        // Empty hook that subclasses may override to fill the drawer; it runs after the toggle and
        // header are wired and before the labels below are set.
        startNavigation();

        if (Services.session().getCurrentUser() != null) {
            // Builds the legal label key from the role, e.g. a client gives
            // "dico.client.menu.legal".
            String mainKeyName = (Services.session().getCurrentUser().isClient) ? "client" : "driver";
            legal.setText(Services.dico().getString(String.format("dico.%s.menu.legal", mainKeyName)));
        }
        version.setText(Services.session().getAppVersion());

        this.toolbarCriteria.setOnClickListener(view -> {
            navFragment(new CriteriaFragment(), true, false, false, true);
            Services.analytics().logEvent("client_run_estimate_click_criterias");
        });

        if (Services.session().getCurrentUser() != null) {
            // The driver flag is checked first, so a user flagged as both driver and client gets
            // the "become client" text.
            if (Services.session().getCurrentUser().isDriver) {
                transferTitle.setText(Services.dico().getString("dico.driver.menu.becomeClient"));
            } else if (Services.session().getCurrentUser().isClient) {
                transferTitle.setText(Services.dico().getString("dico.client.menu.becomeDriver"));
            }
        }

    }

    /**
     * Affiche le bouton infos PRO
     */
    public void showProInfosButton(final View.OnClickListener listener) {
        toolbarProInfos.setVisibility(View.VISIBLE);
        toolbarProInfos.setOnClickListener(listener);
    }

    /**
     * Cache le bouton infos PRO
     */
    public void hideProInfosButton() {
        toolbarProInfos.setVisibility(View.GONE);
    }

    /**
     * Affiche le bouton edit
     */
    public void showEditButton(final View.OnClickListener listener) {
        toolbarEdit.setVisibility(View.VISIBLE);
        toolbarEdit.setOnClickListener(listener);
    }

    /**
     * Cache le bouton edit
     */
    public void hideEditButton() {
        toolbarEdit.setVisibility(View.GONE);
    }

    /**
     * true shows the platform save icon, false the platform edit icon, so one button serves both
     * edit and save.
     */
    public void updateEditIcon(boolean isSavable) {
        if (isSavable) {
            toolbarEdit.setImageResource(android.R.drawable.ic_menu_save);
        } else {
            toolbarEdit.setImageResource(android.R.drawable.ic_menu_edit);
        }
    }

    /**
     * Affiche le bouton d'aide, intégré à zendesk
     */
    public void showHelpButtonForRunRequest() {
        // Zero means no explicit tint, so the role-based colour is used.
        showHelpButtonForRunRequest(0);
    }

    /**
     * Affiche le bouton d'aide, intégré à zendesk
     */
    public void showHelpButtonForRunRequest(int tintColor) {
        // Without a user type there is nothing to tag the support request with, so the button
        // stays in its current state.
        if (Services.session().getUserType() == null) {
            return;
        }

        this.toolbarInfo.setVisibility(View.VISIBLE);
        this.toolbarInfo.setOnClickListener(view -> {
            // Falls back to the installation's phone, and to the session's user type for the tags
            // and the article, when there is no current user.
            String phone = Services.session().getCurrentUser() != null ? Services.session().getCurrentUser().phoneNumber : Services.installationManager().getPhone();
            // With no current user, a client is assumed only when the session's auth mode is the
            // client mode.
            boolean isClient = Services.session().getCurrentUser() != null ? Services.session().getCurrentUser().isClient : Services.session().getUserType() == Config.AuthMode.AuthModeClient;
            CustomField phoneField = new CustomField(360019240332L, phone);

            // The tags hold the role, the app version and the current run request id, or the
            // literal text "null" when there is no run request.
            Configuration requestActivityConfiguration = RequestActivity.builder()
                    .withRequestSubject("Android ticket")
                    .withTags("android",
                            "mobile",
                            isClient ? "client" : "driver",
                            "runRequest",
                            Services.session().getAppVersion(),
                            REBUDatas.getInstance().runRequest != null ? REBUDatas.getInstance().runRequest.getId() : "null")
                    .withCustomFields(Arrays.asList(phoneField))
                    .config();
            // The article id is chosen by role, and the request configuration built above is
            // passed on, so the article screen can open a ticket that carries these tags and the
            // phone field.
            ViewArticleActivity.builder(isClient ? 360028059972L : 360028351811L)
                    .show(this, requestActivityConfiguration);
        });

        // Since zero marks "no tint", a fully transparent colour cannot be passed as a tint; with
        // no tint and no user the previous filter is kept.
        if (tintColor != 0) {
            toolbarInfo.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        } else if (Services.session().getCurrentUser() != null) {
            toolbarInfo.setColorFilter(getColor$(Services.session().getCurrentUser().isClient ? R.color.black_taxi : R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Cache le bouton d'aide.
     */
    public void hideHelpButton() {
        this.toolbarInfo.setVisibility(View.GONE);
    }

    /**
     * Affiche le bouton WIFI
     */
    public void showWifiButton(View.OnClickListener onClickListener) {
        if (this.toolbarWifi != null) {
            this.toolbarWifi.setVisibility(View.VISIBLE);
            this.toolbarWifi.setOnClickListener(onClickListener);
        }
    }

    /**
     * Affiche le bouton REFRESH
     */
    public void showRefreshButton(View.OnClickListener onClickListener) {
        if (this.toolbarRefresh != null) {
            this.toolbarRefresh.setVisibility(View.VISIBLE);
            this.toolbarRefresh.setOnClickListener(onClickListener);
        }
    }

    /**
     * Cache le bouton refresh
     */
    public void hideRefreshButton() {
        if (this.toolbarRefresh != null) {
            this.toolbarRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Cache le bouton WIFI
     */
    public void hideWifiButton() {
        if (this.toolbarWifi != null) {
            this.toolbarWifi.setVisibility(View.GONE);
        }
    }

    /**
     * Affiche le bouton critères
     */
    public void showCriteriaButton() {
        if (Services.session().getCurrentUser() == null) {
            // nothing to display without user
            return;
        }

        // The criteria button only appears while the top back stack entry is a MapFragment; on any
        // other screen this call leaves its visibility unchanged.
        if ((getActiveFragment() != null && getActiveFragment().getClass().equals(MapFragment.class))) {
            this.toolbarCriteriaLayout.setVisibility(View.VISIBLE);

            // The counter is hidden when there is no client or it has no desired criteria.
            // Otherwise it shows the count, e.g. 3 criteria gives "3".
            if (Services.session().getCurrentUser() == null || Services.session().getCurrentUser().client == null || Services.session().getCurrentUser().client.desiredCriterias.isEmpty()) {
                this.toolbarCriteriaText.setVisibility(View.GONE);
            } else {
                this.toolbarCriteriaText.setVisibility(View.VISIBLE);
                // Shows the count of desired criteria as plain digits, e.g. 3 criteria shows "3".
                this.toolbarCriteriaText.setText(String.format(Locale.FRANCE, "%d", Services.session().getCurrentUser().client.desiredCriterias.size()));
            }
        }
    }

    /**
     * Cache le bouton critères
     */
    public void hideCriteriaButton() {
        if (this.toolbarCriteriaLayout != null) {
            this.toolbarCriteriaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true turns the burger into a back arrow that calls onBackPressed and locks the drawer
     * closed; false restores the burger and unlocks the drawer.
     */
    public void enableViews(boolean canGoBack) {
        if (canGoBack) {
            if (drawerToggle != null) {
                // With the indicator off, toolbar navigation clicks go to the listener set next
                // instead of opening the drawer.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(view -> onBackPressed());
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (Services.session().getCurrentUser() != null) {
                if (Services.session().getCurrentUser().isDriver) {
                    setNavigationIconColor(Color.WHITE);
                } else {
                    setNavigationIconColor(Color.BLACK);
                }
            }
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            if (drawerToggle != null) {
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.setToolbarNavigationClickListener(null);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Removes the navigation icon and locks the drawer, so the drawer can be neither opened by
     * icon nor by swipe; showMenuButton undoes this.
     */
    public void hideMenuButton() {
        toolbar.setNavigationIcon(null);
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showMenuButton() {
        // Badge mode is on when the session has coming runs or unread notifications.
        showMenuButton(Services.session().hasComingRuns() || Services.session().hasUnreadNotifications());
    }

    public void showMenuButton(boolean badgeMode) {
        // enableViews(true) runs first, and the next three lines then turn the burger back on and
        // unlock the drawer it had locked.
        enableViews(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (badgeMode) {
            // The badge drawable replaces the toggle's arrow drawable, and an empty text shows the
            // badge with no number.
            final BadgeDrawerArrowDrawable badgeDrawerArrowDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());

            drawerToggle.setDrawerArrowDrawable(badgeDrawerArrowDrawable);
            badgeDrawerArrowDrawable.setText("");
        } else {
            drawerToggle.setDrawerArrowDrawable(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));
        }

        if (Services.session().getCurrentUser() != null) {
            if (Services.session().getCurrentUser().isDriver) {
                setNavigationIconColor(Color.WHITE);
            } else {
                // Drivers tint the toolbar's navigation icon, while clients set the colour on the
                // arrow drawable itself.
                drawerToggle.getDrawerArrowDrawable().setColor(Color.BLACK);
            }
        }
    }

    /**
     * A non-empty title shows white text and hides the logo; a null or empty title shows the logo
     * tinted white instead.
     */
    public void setDriverToolbar(String title) {
        if (toolbar != null) {
            setBurgerColor(Color.WHITE);
            toolbar.setBackgroundColor(getColor$(R.color.driver_common_background));
            if (!TextUtils.isEmpty(title)) {
                toolbarLogo.setVisibility(View.GONE);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setTextColor(getColor$(R.color.white));
                toolbarTitle.setText(title);
            } else {
                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarTitle.setVisibility(View.GONE);
                toolbarLogo.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Same layout as setDriverToolbar on a white background, with a black burger, grey title text
     * or a black logo.
     */
    public void setClientToolbar(String title) {
        if (toolbar != null) {
            setBurgerColor(Color.BLACK);
            toolbar.setBackgroundColor(getColor$(R.color.white));
            if (!TextUtils.isEmpty(title)) {
                toolbarLogo.setVisibility(View.GONE);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setTextColor(getColor$(R.color.driver_unavailable_grey));
                toolbarTitle.setText(title);
            } else {
                toolbarTitle.setVisibility(View.GONE);
                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarLogo.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void showInfoButton(View.OnClickListener listener) {
        // Reads the current user without a null check, so it expects a signed-in user.
        if (Services.session().getCurrentUser().isClient) {
            toolbarInfo.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        } else {
            toolbarInfo.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        toolbarInfo.setVisibility(View.VISIBLE);
        toolbarInfo.setOnClickListener(listener);
    }

    public void hideInfoButton() {
        toolbarInfo.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the toolbar has no navigation icon, e.g. after hideMenuButton set it to
     * null.
     */
    public void setNavigationIconColor(int color) {
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void showCloseNavigationIcon(int iconColor, View.OnClickListener listener) {
        // The indicator is turned off first so the toggle stops managing the icon, and the close
        // drawable set next stays in place.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getDrawable$(R.drawable.close));
        setNavigationIconColor(iconColor);
        drawerToggle.setToolbarNavigationClickListener(listener);
    }

    /**
     * Undoes showCloseNavigationIcon by returning clicks to the toggle, then enableViews(false)
     * restores the burger and unlocks the drawer.
     */
    public void resetNavigationIcon() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.setToolbarNavigationClickListener(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enableViews(false);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state, so the burger matches whether the drawer was
        // left open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button click to open or close the drawer; any other item
        // falls through to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void startNavigation() {
        // setup navigation drawer
    }

    /**
     * Tints the arrow drawable through a colour filter, so the colour persists while the burger
     * animates into an arrow.
     */
    public void setBurgerColor(int color) {
        if (drawerToggle != null) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawerToggle.getDrawerArrowDrawable().setColorFilter(colorFilter);
        }
    }

    public void resetBurgerColor() {
        if (drawerToggle != null) {
            // With no user the burger is white; otherwise clients get black and drivers white,
            // matching the toolbar backgrounds.
            if (Services.session().getCurrentUser() == null) {
                // default color
                drawerToggle.getDrawerArrowDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                if (Services.session().getCurrentUser().isClient) {
                    drawerToggle.getDrawerArrowDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawerToggle.getDrawerArrowDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * ************** GESTION DE NAVIGATION *****************
     */


    @Override
    public void navFragment(Fragment fragment, boolean isMenuFragment, boolean fadeFragment, boolean slideFragment, boolean addToBackStack) {
        // Class.toString gives a tag such as "class
        // com.garmevex.roby.fragments.main.map.MapFragment"; using it as both tag and back stack
        // name is what lets getActiveFragment find the fragment again.
        String fragmentTag = fragment.getClass().toString();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // ACTIVE OU DESACTIVE LES ANIMATIONS EN FONCTION DU FRAGMENT
        if (fadeFragment) {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (slideFragment) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        }
        // Menu fragments are added over the current fragment, which stays in the container; other
        // fragments replace it.
        if (isMenuFragment) {
            fragmentTransaction.add(R.id.content_frame, fragment, fragmentTag);
        } else {
            fragmentTransaction.replace(R.id.content_frame, fragment, fragmentTag);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        // Allowing state loss lets navigation run after the state is saved, though such a
        // transaction can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment of the top back stack entry, or null when the stack is empty, even if a
     * fragment committed without the back stack is showing.
     */
    public Fragment getActiveFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Same lookup one entry below the top; fewer than two entries gives null.
     */
    public Fragment getPreviousFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() < 2) {
            return null;
        }
        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The View parameter lets the method be wired as a layout click handler; the pop runs
     * asynchronously.
     */
    public void backClick(View view) {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Always replaces the content and pushes it on the back stack, and closes the drawer first so
     * the new screen is visible.
     */
    public void navigateToFragment(Fragment fragment) {
        activeFragment = fragment;
        drawerLayout.closeDrawers();
        this.navFragment(activeFragment, false, false, false, true);
    }

    public void navigateReplaceToFragment(Fragment fragment) {
        navigateReplaceToFragment(fragment, true);
    }

    public void navigateReplaceToFragment(Fragment fragment, boolean addToBackStack) {
        // Opening the same class that is already on top is ignored, e.g. ProfileFragment over
        // ProfileFragment, except for MapFragment, which may be reopened.
        if (getActiveFragment() != null && getActiveFragment().getClass().equals(fragment.getClass()) && !getActiveFragment().getClass().equals(MapFragment.class)) {
            return;
        }

        if (savedInstance) {
            // Application is paused, don't navigate
            return;
        }
        String fragmentTag = fragment.getClass().toString();
        activeFragment = fragment;
        drawerLayout.closeDrawers();
        // Flag 1 is the inclusive pop, and with a null name it clears the whole back stack, so the
        // new fragment becomes the only entry.
        getSupportFragmentManager().popBackStackImmediate(null, 1);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.content_frame, fragment, fragmentTag);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }

        fragmentTransaction.commitAllowingStateLoss();

        // Runs the commit right away, so getActiveFragment sees the new top entry as soon as this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

}
