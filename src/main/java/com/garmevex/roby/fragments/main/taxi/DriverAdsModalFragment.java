/*
 * Shows a bottom-sheet dialog that pages through slides picked from configuration and advances
 * them on a timer until the user drags the pager or taps a navigation button. onViewCreated first
 * fills pagerDictKeys, then starts the timer, wires the sheet and buttons, and builds the adapter,
 * which turns each key into a ClientWaitingAdFragment from dictionary data. The pager, the
 * buttons, the adapter and the timer runnable all index by pagerDictKeys positions. One Handler
 * holds the repeating runnable; stopAutoScrollTimer clears it, and onDestroy calls it as well. The
 * dialog's show listener expands the sheet and cancels the dialog when the sheet becomes hidden.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.order.clientWaiting.ClientWaitingAdFragment;
import com.garmevex.roby.service.Services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class DriverAdsModalFragment extends BottomSheetDialogFragment {

    @BindView(R.id.driver_waiting_pager)
    ViewPager driverWaitingPager;
    @BindView(R.id.driver_waiting_previous_button)
    Button driverWaitingPreviousButton;
    @BindView(R.id.driver_waiting_page_indicator)
    TabLayout driverWaitingPageIndicator;
    @BindView(R.id.driver_waiting_next_button)
    Button driverWaitingNextButton;
    @BindView(R.id.driver_waiting_bottom_navigation_bar)
    LinearLayout driverWaitingBottomNavigationBar;
    @BindView(R.id.driver_waiting_main_container)
    RelativeLayout driverWaitingMainContainer;
    private DriverWaitingPagerAdapter mAdapter;
    /**
     * Stays null until startAutoScrollTimer runs with at least one key, which is why
     * stopAutoScrollTimer checks for null.
     */
    private Handler autoscrollHandler;
    private Runnable autoscrollRunnable;
    /**
     * Slide keys in display order; an index here is the pager position of that slide.
     */
    private ArrayList<String> pagerDictKeys = new ArrayList<>();

    @BindView(R.id.driver_waiting_top_icon)
    ImageView driverWaitingTopIcon;
    @BindView(R.id.driver_waiting_top_container)
    RelativeLayout driverWaitingTopContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_ads, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        pagerDictKeys = new ArrayList<>();
        // If any part of this config chain is null, no keys are added, so the timer never starts
        // and the navigation bar is hidden at the end.
        if (Services.config() != null && Services.config().driver != null && Services.config().driver.waitingSlides != null) {
            ArrayList<String> tempKeysArr = new ArrayList<>(Arrays.asList(Services.config().driver.waitingSlides.list));

            // Draws keys without repeats. For example, with list [a, b, c] and nbSlideToDisplay 2,
            // the first draw picks from three keys and removes that key, and the second picks from
            // the two left. If nbSlideToDisplay exceeds the list size, the loop breaks once the
            // list is empty.
            if (!tempKeysArr.isEmpty() && Services.config().driver.waitingSlides.randomDisplay) {
                for (int i = 0; i < Services.config().driver.waitingSlides.nbSlideToDisplay; i++) {
                    if (!tempKeysArr.isEmpty()) {
                        int index = 0;
                        // With a single key left, index 0 is used without drawing a random number.
                        if (tempKeysArr.size() > 1) {
                            index = new Random().nextInt(tempKeysArr.size());
                        }
                        String key = tempKeysArr.get(index);
                        pagerDictKeys.add(key);
                        tempKeysArr.remove(index);

                    } else {
                        break;
                    }
                }

            } else { //No random
                // Reached when random display is off or the list is empty. Takes the first
                // nbSlideToDisplay keys in order: a list of 3 with nbSlideToDisplay 5 gives 3
                // keys.
                for (int i = 0; i < Services.config().driver.waitingSlides.nbSlideToDisplay; i++) {
                    if (i < tempKeysArr.size()) {
                        String key = tempKeysArr.get(i);
                        pagerDictKeys.add(key);
                    }
                }
            }
        }

        driverWaitingPager.setBackgroundColor(getResources().getColor(R.color.white));
        // The runnable first runs only after the timeout delay, so the adapter set further down is
        // in place by its first tick.
        startAutoScrollTimer();

        driverWaitingTopIcon.setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.white)));


        // Toggles between expanded and hidden; hiding reaches the sheet callback registered in
        // onShow, which cancels the dialog.
        driverWaitingTopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);

                if (BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Removes the background dim, ignores touches outside the sheet, and sets the peek height
        // to the main container's height as measured when the dialog shows.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                Window w = d.getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                d.setCanceledOnTouchOutside(false);

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setPeekHeight(driverWaitingMainContainer.getHeight());
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // getDialog can return null once the fragment is detached, so cancel
                            // is only called while a dialog exists.
                            if (newState == BottomSheetBehavior.STATE_HIDDEN && getDialog() != null) {
                                getDialog().cancel();
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }
                    });
                }
            }
        });


        // The adapter builds its fragment list once, here, so pagerDictKeys must be complete
        // before this line.
        mAdapter = new DriverWaitingPagerAdapter(getChildFragmentManager(), pagerDictKeys);
        driverWaitingPager.setAdapter(mAdapter);
        // Creates one indicator tab per adapter page.
        driverWaitingPageIndicator.setupWithViewPager(driverWaitingPager);


        driverWaitingPreviousButton.setText(Services.dico().getString("dico.common.navigation.prev"));
        driverWaitingNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
        // The initial button state matches page 0, because onPageSelected does not fire for the
        // starting page.
        driverWaitingPreviousButton.setVisibility(View.INVISIBLE);
        driverWaitingNextButton.setVisibility(View.VISIBLE);

        driverWaitingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restarts the animation of the slide that just became visible.
                mAdapter.updateFragment(position);

                // Page 0 is checked first, so with one slide Next keeps its "next" label, yet a
                // click on it dismisses because 0 is also the last index.
                if (position == 0) {
                    driverWaitingPreviousButton.setVisibility(View.INVISIBLE);
                    driverWaitingNextButton.setVisibility(View.VISIBLE);
                    driverWaitingNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
                } else if (position == pagerDictKeys.size() - 1) {
                    driverWaitingPreviousButton.setVisibility(View.VISIBLE);
                    driverWaitingNextButton.setText(Services.dico().getString("dico.common.navigation.finish"));
                } else {
                    driverWaitingPreviousButton.setVisibility(View.VISIBLE);
                    driverWaitingNextButton.setVisibility(View.VISIBLE);
                    driverWaitingNextButton.setText(Services.dico().getString("dico.common.navigation.next"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is a user drag. The timer's own smooth scrolls go through the settling
                // state, so only touch stops auto-advance.
                if (state == 1) {
                    //scroll starts
                    stopAutoScrollTimer();
                }
            }
        });


        driverWaitingPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverWaitingPager.getCurrentItem() > 0) {
                    driverWaitingPager.setCurrentItem(driverWaitingPager.getCurrentItem() - 1, true);
                }

                // Any button tap stops auto-advance, and nothing restarts it afterwards.
                stopAutoScrollTimer();
            }
        });


        driverWaitingNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page Next dismisses the dialog. With no keys the last index is -1,
                // so neither branch runs.
                if (driverWaitingPager.getCurrentItem() == pagerDictKeys.size() - 1) {
                    dismiss();
                } else if (driverWaitingPager.getCurrentItem() < pagerDictKeys.size() - 1) {
                    driverWaitingPager.setCurrentItem(driverWaitingPager.getCurrentItem() + 1, true);
                }

                stopAutoScrollTimer();
            }
        });


        // With no slides there is nothing to navigate, so the bar is removed from the layout.
        if (pagerDictKeys.isEmpty()) {
            driverWaitingBottomNavigationBar.setVisibility(View.GONE);
        }


    }

    private void stopAutoScrollTimer() {
        if (autoscrollHandler != null) {
            // A null token removes every pending post on this handler, including the scheduled
            // runnable.
            autoscrollHandler.removeCallbacksAndMessages(null);
        }
    }


    private void startAutoScrollTimer() {
        if (!pagerDictKeys.isEmpty()) {
            // Clears any earlier loop so two runnables never advance the pager at once.
            stopAutoScrollTimer();
            autoscrollHandler = new Handler();

            autoscrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps from the last page to the first without animation and otherwise
                    // animates forward. With 3 slides, page 2 goes to 0 and page 1 goes to 2.
                    if (driverWaitingPager.getCurrentItem() == pagerDictKeys.size() - 1) {
                        driverWaitingPager.setCurrentItem(0, false);

                    } else {
                        driverWaitingPager.setCurrentItem(driverWaitingPager.getCurrentItem() + 1, true);
                    }

                    // Re-posts itself, so the loop runs until stopAutoScrollTimer clears it. The
                    // timeout is in seconds, and the 1000L long factor gives milliseconds without
                    // int overflow; 5 becomes 5000 ms.
                    autoscrollHandler.postDelayed(autoscrollRunnable, Services.config().driver.waitingSlides.autoSlideTimeout * 1000L);
                }
            };
            autoscrollHandler.postDelayed(autoscrollRunnable, Services.config().driver.waitingSlides.autoSlideTimeout * 1000L);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop so the runnable does not move the pager after the fragment is destroyed.
        stopAutoScrollTimer();
    }

    /**
     * Creates every slide fragment up front, one per key, in key order.
     */
    private class DriverWaitingPagerAdapter extends FragmentPagerAdapter {

        private List<ClientWaitingAdFragment> list = new ArrayList<>();

        DriverWaitingPagerAdapter(FragmentManager fragmentManager, ArrayList<String> arr) {
            super(fragmentManager);

            for (String key : arr) {
                // Reads the dictionary entry at "dico.driver.waitingSlides." plus the key and
                // passes it as a LinkedHashMap to the slide.
                list.add(new ClientWaitingAdFragment((LinkedHashMap) Services.dico().get("dico.driver.waitingSlides." + key)));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions fall back to the first slide. pagerDictKeys has the same size
            // as list because list was built from it.
            if (position > pagerDictKeys.size() - 1) {
                position = 0;
            }
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public void updateFragment(int position) {
            // Ignores positions outside the list.
            if (position >= 0 && position < list.size()) {
                list.get(position).restartAnimation();
            }
        }
    }


}
