/*
 * Shows an onboarding tutorial in a driver or a client variant: it inflates the matching layout,
 * binds its views with ButterKnife, and fills a pager with TutoFragmentV2 pages whose title and
 * description come from dictionary keys listed in the config. Each page change swaps the Lottie
 * animation, animates a background colour from the last applied value and updates the two buttons.
 * Skip, or next on the last page, opens UserChoiceFragment inside ConnexionActivity and goes back
 * elsewhere. Inside NavigationActivity the toolbar is hidden and the drawer locked while resumed,
 * and both are restored in onDestroyView and onDestroy.
 */
package com.garmevex.roby.fragments.connexion;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.NavigationActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.pager.TutoFragmentV2;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;

import java.util.ArrayList;
import java.util.Arrays;

public class IntroFragmentV2 extends BaseFragment {

    /**
     * These fields are set by ButterKnife in onCreateView and cleared to null by unbind in
     * onDestroyView.
     */
    @BindView(R.id.intro_main_container)
    RelativeLayout introMainContainer;
    @BindView(R.id.intro_logo)
    ImageView introLogo;
    @BindView(R.id.intro_animation_container)
    LottieAnimationView introAnimationContainer;
    @BindView(R.id.intro_pager)
    ViewPager introPager;
    @BindView(R.id.intro_pass_button)
    Button introPassButton;
    @BindView(R.id.intro_page_indicator)
    TabLayout introPageIndicator;
    @BindView(R.id.intro_next_button)
    Button introNextButton;

    private Unbinder unbinder;
    /**
     * Computed in onCreateView; it picks the layout, tutorial keys, animation files, colours and
     * the text colour of the buttons.
     */
    private boolean isDriver;
    /**
     * Starts empty, so the pager has no pages when the config lacks a tutorial array; each key
     * builds two dictionary keys.
     */
    private ArrayList<String> tutoDictKeys = new ArrayList<>();

    /**
     * Last colour applied by the colour animation, used as the start of the next transition.
     */
    private int previousColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A session user type wins, and any type other than client counts as driver; without one,
        // only the config's AuthModeDriver counts as driver.
        if (Services.session().getUserType() != null){
            isDriver = Services.session().getUserType() != Config.AuthMode.AuthModeClient;
        } else {
            isDriver = Services.config().getAuthMode().equals(Config.AuthMode.AuthModeDriver);
        }
        // Exact class comparison, so subclasses of these activities match neither branch.
        if (getActivity() != null && getActivity().getClass().equals(ConnexionActivity.class)) {
            getConnexionActivity().hideToolbar();
        } else if (getActivity() != null && getActivity().getClass().equals(MainActivity.class)) {
            getMainActivity().hideToolBar(true);
        }
        View view = inflater.inflate(isDriver ? R.layout.fragment_intro_v2_driver : R.layout.fragment_intro_v2, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why the animator and the next button
        // check them.
        unbinder.unbind();

        // The same restore runs in onDestroy, so the toolbar and drawer come back even if only one
        // of these callbacks runs in the activity.
        if (getActivity() instanceof NavigationActivity) {
            getNavigationActivity().toolbar.setVisibility(View.VISIBLE);
            getNavigationActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every resume, so returning to this screen hides the toolbar and locks the
        // drawer again.
        if (getActivity() instanceof NavigationActivity) {
            getNavigationActivity().toolbar.setVisibility(View.GONE);
            getNavigationActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() instanceof NavigationActivity) {
            getNavigationActivity().toolbar.setVisibility(View.VISIBLE);
            getNavigationActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isDriver) {
            if (Services.config().tutorialDriver != null){
                tutoDictKeys = new ArrayList<>(Arrays.asList(Services.config().tutorialDriver));
            }
            introPager.setBackgroundColor(getResources().getColor(R.color.black_taxi));
            introAnimationContainer.setAnimation("intro_taxi1.json");
        } else {
            if (Services.config().tutorialClient != null){
                tutoDictKeys = new ArrayList<>(Arrays.asList(Services.config().tutorialClient));
            }
            introPager.setBackgroundColor(getResources().getColor(R.color.white));
            introAnimationContainer.setAnimation("intro_client1.json");
        }

        // A repeat count of 0 plays each animation once.
        introAnimationContainer.setRepeatCount(0);
        introAnimationContainer.playAnimation();

        // previousColor matches this starting colour, so the first transition begins from it.
        introMainContainer.setBackgroundColor(getColor$(R.color.tuto_step1));
        previousColor = getColor$(R.color.tuto_step1);
        introLogo.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // The child fragment manager is used because the tutorial pages are nested inside this
        // fragment.
        introPager.setAdapter(new IntroPagerAdapter(getChildFragmentManager()));
        introPageIndicator.setupWithViewPager(introPager);

        introPassButton.setText(Services.dico().getString("dico.common.navigation.skip"));
        introNextButton.setText(Services.dico().getString("dico.common.navigation.next"));

        introPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // The asset name comes from the page index, e.g. a driver on page 2 loads
                // "intro_taxi3.json".
                String name = isDriver ? "taxi" : "client";
                introAnimationContainer.setAnimation("intro_" + name + (i + 1) + ".json");
                introAnimationContainer.playAnimation();


                // If the user swipes during a transition, previousColor holds the colour reached
                // so far, so the next animation starts from there.
                int currentColor = previousColor;
                // Black stays the target for any page index above 4, which also keeps the buttons
                // as they were.
                int nextColor = getColor$(R.color.black);

                switch (i) {
                    case 0: {
                        nextColor = getColor$(R.color.tuto_step1);
                        introPassButton.setVisibility(View.VISIBLE);
                        introNextButton.setText(Services.dico().getString("dico.common.navigation.next"));

                    }
                    break;
                    case 1: {
                        nextColor = getColor$(R.color.tuto_step2);
                        introPassButton.setVisibility(View.VISIBLE);
                        introNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
                    }
                    break;
                    case 2: {
                        nextColor = getColor$(R.color.tuto_step3);
                        introPassButton.setVisibility(View.VISIBLE);
                        introNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
                    }
                    break;
                    case 3: {
                        nextColor = getColor$(R.color.tuto_step4);
                        introPassButton.setVisibility(View.VISIBLE);
                        introNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
                    }
                    break;
                    case 4: {
                        nextColor = getColor$(R.color.tuto_step5);
                        // INVISIBLE hides skip on the fifth page while keeping its space in the
                        // layout, and next shows the finish label.
                        introPassButton.setVisibility(View.INVISIBLE);
                        introNextButton.setText(Services.dico().getString("dico.common.navigation.finish"));
                    }
                    break;
                }

                // ArgbEvaluator blends each ARGB channel; the animated colour is set on the Lottie
                // view's background, while introMainContainer keeps the colour set earlier.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, nextColor);
                colorAnimation.setDuration(250); // milliseconds
                colorAnimation.addUpdateListener(animator -> {
                    // The animator may keep running after unbind, when the view field is null.
                    if (introAnimationContainer != null) {
                        introAnimationContainer.setBackgroundColor((int) animator.getAnimatedValue());
                        previousColor =  (int) animator.getAnimatedValue();
                    }
                });
                colorAnimation.start();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        introPassButton.setOnClickListener(v -> {
            skip();

        });

        introNextButton.setOnClickListener(v -> {
            // The finish test uses the key count: with five keys, pressing next on item 4 calls
            // skip, and with no keys 0 >= -1 also calls skip.
            if (introPager != null) {
                // On the last page, next finishes instead of advancing.
                if (introPager.getCurrentItem() >= tutoDictKeys.size() - 1) {
                    skip();
                } else {
                    introPager.setCurrentItem(introPager.getCurrentItem() + 1, true);
                }
            }
        });

        // The driver layout gets white button text.
        if (isDriver) {
            introPassButton.setTextColor(getResources().getColor(R.color.white));
            introNextButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Inside ConnexionActivity it moves on to UserChoiceFragment; in any other activity it goes
     * back.
     */
    private void skip() {

        if (getActivity() instanceof ConnexionActivity) {
            navConnection(new UserChoiceFragment());
        } else {
            onBackPressed();
        }
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        IntroPagerAdapter(@NonNull FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int i) {
            // Each key k yields "dico.newTutorial.k.title" and "dico.newTutorial.k.description",
            // looked up in the dictionary service.
            return TutoFragmentV2.newInstance(Services.dico().getString("dico.newTutorial." + tutoDictKeys.get(i) + ".title"),Services.dico().getString("dico.newTutorial." + tutoDictKeys.get(i) + ".description"), isDriver);
        }

        @Override
        public int getCount() {
            // The keys are filled in onViewCreated before setAdapter, so the count is right when
            // the pager first asks.
            return tutoDictKeys.size();
        }

    }
}
