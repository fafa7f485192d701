/*
 * Shows the client's waiting screen after a run request is sent. The screen is a pager whose first
 * page is the order summary and whose later pages are ad slides picked from the remote config,
 * with previous/next buttons, a tab indicator and an auto-scroll timer. While it waits, it listens
 * for run request broadcasts and, depending on the request status, moves to the in-run map, the
 * payment screen or the pre-search map. A second timer shows a no-driver view after a configured
 * timeout. The user can cancel from the toolbar close icon or from that view, which calls the
 * cancel API and opens the feedback screen. Slide keys are chosen in onViewCreated before the
 * adapter is built, and both timers start there and are cleared in onDestroy.
 */
package com.garmevex.roby.fragments.main.order.clientWaiting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.map.NoDriverRespondingView;
import com.garmevex.roby.fragments.main.order.OrderResumeFragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Page 0 is always the order summary, and page p (1..N) shows the slide whose key is at
 * pagerDictKeys index p-1, so N slides give N+1 pages.
 */
public class ClientWaitingFragment extends BaseFragment
{

    // Adapter
    private ClientWaitingPagerAdapter mAdapter;

    // Order resume fragment (page 0)
    private OrderResumeFragment orderResumeFragment;

    // Views
    @BindView(R.id.client_waiting_top_white_progress)
    ProgressBar clientWaitingTopWhiteProgress;
    @BindView(R.id.client_waiting_top_searching_text)
    TextView clientWaitingTopSearchingText;
    @BindView(R.id.client_waiting_top_container)
    RelativeLayout clientWaitingTopContainer;
    @BindView(R.id.client_waiting_pager)
    ViewPager clientWaitingPager;
    @BindView(R.id.client_waiting_previous_button)
    Button clientWaitingPreviousButton;
    @BindView(R.id.client_waiting_page_indicator)
    TabLayout clientWaitingPageIndicator;
    @BindView(R.id.client_waiting_next_button)
    Button clientWaitingNextButton;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    @BindView(R.id.client_waiting_bottom_container)
    LinearLayout clientWaitingBottomContainer;
    @BindView(R.id.no_drivers_view)
    NoDriverRespondingView noDriversView;
    @BindView(R.id.client_waiting_bottom_navigation_bar)
    LinearLayout clientWaitingBottomNavigationBar;

    // Handler for auto scrolling ads
    private Handler autoscrollHandler;
    /**
     * Reposts itself after every page move, so the slides keep cycling until stopAutoScrollTimer
     * clears the handler's queue.
     */
    private Runnable autoscrollRunnable;

    // Handler for notify to driver not responding
    private Handler notRespondingHandler;
    /**
     * Runs at most once per startNotRespondingTimer call: it shows noDriversView and logs the
     * event unless stopNotRespondingTimer removes it first.
     */
    private Runnable notRespondingRunnable;

    // Page Key
    private ArrayList<String> pagerDictKeys = new ArrayList<String>();

    /**
     * The layout id is set here because onCreate runs before onCreateView, which asks the
     * superclass for the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.idLayout = R.layout.fragment_client_waiting;
    }

    /**
     * Handle pressing of the back button
     */
    @Override
    public void onBackPressed()
    {
        // Back closes the app instead of returning to an earlier screen; no cancel call is made,
        // so the request stays as it is.
        if (getMainActivity() != null)
        {
            getMainActivity().closeApp();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Configure the navigation toolbar
        if (getNavigationActivity() != null)
        {
            // Hides the driver toolbar and menu and puts in a white close icon whose confirmation
            // dialog leads to cancelOrder.
            getNavigationActivity().setDriverToolbar(null);
            getNavigationActivity().hideMenuButton();
            getNavigationActivity().showHelpButtonForRunRequest(-1);
            getNavigationActivity().showCloseNavigationIcon(this.getColor$(R.color.white), v -> {
                AlertDialogUtils.showalertDialog(getActivity(), "dico.client.runRequest.requestSummary.popinCancel", null, new DialogInterface.OnClickListener()
                {
                    // Click listener for YES
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The request is checked again when YES is pressed, because it may have
                        // been cleared while the dialog was open.
                        if (getRunRequest() != null)
                        {
                            cancelOrder();
                        }
                    }
                }, null);
            });
        }

        // Show loading interstitial ad
        if (getMainActivity() != null && Services.config() != null && Services.config().client != null && Services.config().client.ads != null)
        {
            // The ad is shown only when every config level down to ads exists;
            // interstitialDisplayWaitingTime is passed through unchanged.
            getMainActivity().showInterstitialAd(Services.config().client.ads.interstitialDisplayWaitingTime);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Undoes the help button and ad set up in onStart, so both last only while the screen is
        // started.
        if (getNavigationActivity() != null)
        {
            getNavigationActivity().hideHelpButton();
        }

        // Stop ad if necessary
        if (getMainActivity() != null)
        {
            getMainActivity().stopShowingInterstitialAd();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Log screen name
        Services.analytics().logEvent("client_run_waiting_display");

        // Set progress wheel color
        if (this.clientWaitingTopWhiteProgress.getIndeterminateDrawable() != null)
        {
            // SRC_IN keeps the spinner drawable's shape and paints it white.
            this.clientWaitingTopWhiteProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Update page key array
        if (Services.config().client != null && Services.config().client.waitingSlides != null)
        {
            // Copies into a mutable ArrayList because Arrays.asList has a fixed size and the
            // random branch removes each picked key.
            ArrayList<String> tmpKeyList = new ArrayList<String>(Arrays.asList(Services.config().client.waitingSlides.list));
            // Each pick removes its key, so no slide repeats, and the loop ends after
            // nbSlideToDisplay picks or when no keys are left. Example: keys [a,b,c,d] with
            // nbSlideToDisplay 2 give two different random keys; with 6 they give all four in
            // random order.
            if (!tmpKeyList.isEmpty() && Services.config().client.waitingSlides.randomDisplay)
            {
                // Get random slides
                for (int i = 0; i < Services.config().client.waitingSlides.nbSlideToDisplay && !tmpKeyList.isEmpty(); i++)
                {
                    // Get a new random index for the array (the array size constantly change)
                    int randomIndex = 0;
                    // nextInt needs a positive bound, and with a single key left index 0 is the
                    // only choice, so Random is used only for two or more keys.
                    if (tmpKeyList.size() > 1)
                    {
                        randomIndex = new Random().nextInt(tmpKeyList.size());
                    }

                    // Get the key and delete from the array
                    String key = tmpKeyList.get(randomIndex);
                    this.pagerDictKeys.add(key);
                    tmpKeyList.remove(randomIndex);
                }
            }
            else
            {
                // Get the X first slide in the array, where X is n nbSlideToDisplay param
                for (int i = 0; i < Services.config().client.waitingSlides.nbSlideToDisplay; i++)
                {
                    // Caps the count at the list size. Keys [a,b,c] with nbSlideToDisplay 5 give
                    // a,b,c, and with 2 they give a,b. An empty list with randomDisplay true also
                    // ends up here and adds nothing.
                    if (i < tmpKeyList.size())
                    {
                        String key = tmpKeyList.get(i);
                        this.pagerDictKeys.add(key);
                    }
                }
            }
        }

        // Set a white background for the viewpager
        this.clientWaitingPager.setBackgroundColor(getResources().getColor(R.color.white));

        // Depending of the run request type, find the right dico and set subtitle at top
        if (this.getRunRequest() != null)
        {
            String keyText;
            // Delayed and instant requests use different dico keys for the subtitle; with no run
            // request the subtitle is left as it is in the layout.
            if (this.getRunRequest().delayed)
            {
                keyText = "dico.client.runRequest.requestSummary.delayed.searching";
            }
            else
            {
                keyText = "dico.client.runRequest.requestSummary.instant.searching";
            }
            this.clientWaitingTopSearchingText.setText(Services.dico().getString(keyText));
        }

        // Setup warning view in case of no driver accepted th erun request
        this.noDriversView.configureView(v -> {
            // User has choosen to cancel the run request
            AlertDialogUtils.showalertDialog(getActivity(), "dico.client.runRequest.requestSummary.popinCancel", null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Same guard as the toolbar dialog: the cancel call is made only if a request
                    // still exists when YES is pressed.
                    if (getRunRequest() != null)
                    {
                        cancelOrder();
                    }
                }
            }, null);
        }, v -> {
            // User has choosen to wait more for a driver
            this.noDriversView.setVisibility(View.GONE);
        });

        // Configure bottom debug view
        this.bottomDebugView.configureView(this.getRunRequest(), this.getUser());

        // Create viewPager adapter
        this.mAdapter = new ClientWaitingPagerAdapter(getChildFragmentManager(), this.pagerDictKeys);
        // The adapter reads the keys chosen above, so pagerDictKeys must be filled before this
        // line or the pager shows only the summary page.
        this.clientWaitingPager.setAdapter(this.mAdapter);
        // The tab indicator takes its dots from the pager's adapter, one per page including the
        // summary.
        this.clientWaitingPageIndicator.setupWithViewPager(this.clientWaitingPager);

        // Previous and Next buttons
        this.clientWaitingPreviousButton.setText(Services.dico().getString("dico.common.navigation.prev"));
        this.clientWaitingNextButton.setText(Services.dico().getString("dico.common.navigation.next"));

        // Enable/disable buttons by hiding/showing them
        this.clientWaitingPreviousButton.setVisibility(View.INVISIBLE);
        // Page 0 is shown first, so only the next button is visible; INVISIBLE keeps the buttons'
        // space in the layout so the indicator does not shift.
        this.clientWaitingNextButton.setVisibility(View.VISIBLE);

        // Returning false leaves touches unconsumed, so the pager still handles swipes itself.
        this.clientWaitingPager.setOnTouchListener((v, event) -> false);

        // Add event listeners
        this.clientWaitingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // updateFragment restarts the animation of the selected slide; the adapter ignores
            // page 0.
            @Override
            public void onPageSelected(int position)
            {
                // Refresh little translucid side view
                mAdapter.updateFragment(position);

                // With N slides the pages run 0..N, so position N is the last one. Example: 3
                // slides give pages 0 to 3, and selecting 3 hides the next button.
                if (position == 0)
                {
                    // First item : disable previous button
                    clientWaitingPreviousButton.setVisibility(View.INVISIBLE);
                    clientWaitingNextButton.setVisibility(View.VISIBLE);
                }
                else if(position == pagerDictKeys.size())
                {
                    // Last item : disable next button
                    clientWaitingPreviousButton.setVisibility(View.VISIBLE);
                    clientWaitingNextButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Middle items
                    clientWaitingPreviousButton.setVisibility(View.VISIBLE);
                    clientWaitingNextButton.setVisibility(View.VISIBLE);
                }
            }

            // State 1 is ViewPager.SCROLL_STATE_DRAGGING. A user drag stops auto scrolling, and
            // nothing in this class restarts it until onViewCreated runs again.
            @Override
            public void onPageScrollStateChanged(int state)
            {
                // User swiping
                if (state == 1)
                {
                    stopAutoScrollTimer();
                }
            }
        });

        this.clientWaitingPreviousButton.setOnClickListener(v -> {
            // Keeps the index at 0 or above; every press also stops auto scrolling, even when the
            // pager is already on the first page.
            if (clientWaitingPager.getCurrentItem() > 0)
            {
                this.clientWaitingPager.setCurrentItem(this.clientWaitingPager.getCurrentItem() - 1, true);
            }
            stopAutoScrollTimer();
        });

        this.clientWaitingNextButton.setOnClickListener(v -> {
            // pagerDictKeys.size() is the last page index because page 0 is the summary, so this
            // stops at the last slide.
            if (clientWaitingPager.getCurrentItem() < pagerDictKeys.size())
            {
                this.clientWaitingPager.setCurrentItem(this.clientWaitingPager.getCurrentItem() + 1, true);
            }
            stopAutoScrollTimer();
        });

        // Hide bottom navigation bar if only the welcome slide is displayed
        if (this.pagerDictKeys.isEmpty())
        {
            // With no slides only the summary page exists, so the paging controls are hidden, and
            // startAutoScrollTimer will not start either.
            this.clientWaitingBottomNavigationBar.setVisibility(View.GONE);
        }

        // Register to run request updates
        getMainActivity().startListeningCurrentRunRequest();
        // The receiver matches intents whose action is the RunRequest class name; registration is
        // skipped when the fragment is no longer attached.
        if (getActivity() != null && isAdded())
        {
            ReceiverManager.getInstance().registerDeviceReceiver(
                    requireActivity(),
                    broadcastReceveir,
                    new IntentFilter(RunRequest.class.getName()),
                    false
            );
        }

        // Start the no drivers warning timer
        startNotRespondingTimer();

        // Start auto scroll after waiting for a given timeout
        startAutoScrollTimer();
    }

    /*
     * BODY
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields from the inflated view; onViewCreated and both timers rely on
        // them.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Removes the receiver registered in onViewCreated; the status handlers may already have
        // removed it earlier.
        if (getActivity() != null)
        {
            // Unregister all events
            ReceiverManager.getInstance().unregisterReceiver(requireActivity(), broadcastReceveir);
        }
        super.onDestroy();

        // Stop timer
        stopNotRespondingTimer();
        // Clears any pending timer callbacks; stopNotRespondingTimer also hides noDriversView if
        // it is still bound.
        stopAutoScrollTimer();
    }

    /**
     * Class for managing fragment amounts
     */
    private class ClientWaitingPagerAdapter extends FragmentPagerAdapter
    {
        // Fragment list
        private List<ClientWaitingAdFragment> list = new ArrayList<ClientWaitingAdFragment>();

        /**
         * Builds one ad fragment per key, in key order, from the dico entry
         * "dico.client.waitingSlides." plus the key, so list index i holds the slide for page i+1.
         */
        ClientWaitingPagerAdapter(FragmentManager fm, ArrayList<String> keysList)
        {
            super(fm);

            // Create and configure fragments list
            for (String key : keysList)
            {
                // The dico entry is cast to LinkedHashMap, so an entry of another type throws
                // ClassCastException while the adapter is built.
                LinkedHashMap dicoForDisplay = (LinkedHashMap) Services.dico().get("dico.client.waitingSlides." + key);
                this.list.add(new ClientWaitingAdFragment(dicoForDisplay));
            }
        }

        @Override
        public Fragment getItem(int position)
        {
            // Handle out of bound
            if (position > this.list.size())
            {
                position = 0;
            }

            if (position == 0)
            {
                // Initialize the order resume fragment only once
                if (orderResumeFragment == null)
                {
                    orderResumeFragment = new OrderResumeFragment();
                }
                return orderResumeFragment;
            }
            else
            {
                // Page p shows slide p-1: with slides [a,b], page 1 is a and page 2 is b.
                return this.list.get(position - 1);
            }
        }

        @Override
        public int getCount()
        {
            return this.list.size() + 1; // +1 for main resume
        }

        /**
         * Only slide pages 1..size map to list entries; page 0 and out-of-range positions do
         * nothing.
         */
        public void updateFragment(int position)
        {
            // Ignore if home view is selected
            if (position > 0 && position <= this.list.size())
            {
                this.list.get(position - 1).restartAnimation();
            }
        }
    }

    /**
     * User wants to cancel the run request
     */
    public void cancelOrder()
    {
        // Log event
        Services.analytics().logEvent("client_run_waiting_click_canceled");

        // Call the web service
        if (getRunRequest() != null)
        {
            // The cancel call runs asynchronously. The screen moves on only after a successful
            // response, and failures are left to MyCallback's handling.
            Services.api().runRequestCancel(getRunRequest().getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity())
            {
                @Override
                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response)
                {
                    super.onResponse(call, response);
                    if (response.isSuccessful())
                    {
                        // Replace runRequest
                        if (response.body() != null)
                        {
                            // Stores the server's updated request in the shared REBUDatas instance
                            // before the feedback screen is built from getRunRequest().
                            REBUDatas.getInstance().runRequest = response.body().get();
                        }

                        // Show the feedback view after cancel a run request
                        if (getNavigationActivity() != null)
                        {
                            // Replaces this screen with the feedback screen in its cancel mode.
                            getNavigationActivity().navigateReplaceToFragment(new FeedbackFragment(getRunRequest(), FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL, true));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Document<RunRequest>> call, Throwable t)
                {
                    super.onFailure(call, t);
                }
            });
        }
    }

    /**
     * Each RunRequest broadcast is handled by reading the status of getRunRequest(), not the
     * intent's extras. Statuses not listed below are ignored, so the screen keeps waiting.
     */
    private BroadcastReceiver broadcastReceveir = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() != null && getRunRequest() != null)
            {
                switch(getRunRequest().status)
                {
                    // Any of these statuses moves the client past the waiting screen. The receiver
                    // and the no-driver timer are stopped first, so later broadcasts do not start
                    // the fetch and navigation again.
                    case SCHEDULED:
                    case CLIENT_PICKED_UP:
                    case CLIENT_DROPPED_OFF:
                    case PAYMENT_PENDING:
                    {
                        // Stop showing interstitial ad
                        if (getMainActivity() != null)
                        {
                            getMainActivity().stopShowingInterstitialAd();
                        }

                        // Log status and stop listening
                        Services.analytics().logEvent("client_run_waiting_accepted");
                        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), broadcastReceveir);

                        // Stop the no drivers warning timer
                        stopNotRespondingTimer();

                        // Re-get run request to ensure that it has the driver object
                        Services.api().runRequestGetOne(getRunRequest().getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity())
                        {
                            @Override
                            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response)
                            {
                                super.onResponse(call, response);
                                // The status checked here is the stored request's, since the
                                // fetched body is stored only in the else branch. PAYMENT_PENDING
                                // opens the payment screen; any other status opens the in-run map.
                                if (response.body() != null)
                                {
                                    // If the runRequest is still pending : display the ClientPayment Fragment
                                    if (getRunRequest().status == RunRequest.Status.PAYMENT_PENDING)
                                    {
                                        if (getMainActivity() != null)
                                        {
                                            getMainActivity().navigateReplaceToFragment(new ClientPaymentFragment());
                                        }
                                    }
                                    else
                                    {
                                        // Replace run request
                                        if (getNavigationActivity() != null)
                                        {
                                            // The fetched request replaces the shared one before
                                            // the in-run map is created and shown.
                                            REBUDatas.getInstance().runRequest = response.body().get();

                                            // Display the driver found view (map fragment)
                                            MapFragment newFragment = new MapFragment();
                                            Bundle args = new Bundle();
                                            // The map mode is passed as a Serializable argument
                                            // under MAP_FRAGMENT_TYPE_KEY.
                                            args.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN);
                                            newFragment.setArguments(args);
                                            getNavigationActivity().navigateReplaceToFragment(newFragment);
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    }

                    // COMPLETED leads to the delayed-run confirmation: the session is marked as
                    // having upcoming runs, and the user is sent to the pre-search map after the
                    // alert.
                    case COMPLETED:
                    {
                        // Stop showing interstitial ad
                        if (getMainActivity() != null)
                        {
                            getMainActivity().stopShowingInterstitialAd();
                        }

                        // The driver called the client in order to choose another date : he is warned that he has a new delayed run request
                        Services.analytics().logEvent("client_run_waiting_accepted");

                        // Set hasComingRuns to true
                        Services.session().setHasComingRuns(true);

                        // Display a alert to user to warn to redirect him to home
                        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), broadcastReceveir);
                        // Cleanup runs before the alert, so a further broadcast cannot show it
                        // again while it is open.
                        stopNotRespondingTimer();

                        // User could be on the accept driver view, we should display a MapFragment with BEFORE_SEARCH dashboard
                        AlertDialogUtils.showAlertDialog(getContext(),
                                Services.dico().getString("dico.client.runRequest.statusUpdateNotifications.delayedConfirmation.title"),
                                Services.dico().getString("dico.client.runRequest.statusUpdateNotifications.delayedConfirmation.subtitle"),
                                (dialog, which) -> {
                                    // Navigation happens only when the dialog button is pressed
                                    // and the activity is still there.
                                    if (getNavigationActivity() != null)
                                    {
                                        // Display the accept map fragment (user has to select a new date)
                                        MapFragment newFragment = new MapFragment();
                                        Bundle args = new Bundle();
                                        args.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
                                        newFragment.setArguments(args);
                                        getNavigationActivity().navigateReplaceToFragment(newFragment);
                                    }
                        });
                        break;
                    }
                }
            }

        }
    };

    /*
     * NOTIFY PUSH TIMEOUT TIMER
     */
    private void stopNotRespondingTimer()
    {
        // Handles a null handler, so it can run before any timer was started, as
        // startNotRespondingTimer does first.
        if (this.notRespondingHandler != null)
        {
            this.notRespondingHandler.removeCallbacksAndMessages(null);
        }

        if (this.noDriversView != null)
        {
            this.noDriversView.setVisibility(View.GONE);
        }
    }

    private void startNotRespondingTimer()
    {
        // Clears any earlier timer first, so at most one warning is pending at a time.
        stopNotRespondingTimer();

        // Start timer to display a question to notify close drivers
        this.notRespondingHandler = new Handler();
        this.notRespondingRunnable = () -> {
            // Show a view to call close drivers
            if (this.noDriversView == null)
            {
                // If the view was unbound before the delay ran out, the runnable only clears the
                // timer instead of touching the view.
                stopNotRespondingTimer();
            }
            else
            {
                this.noDriversView.setVisibility(View.VISIBLE);
                Services.analytics().logEvent("client_run_waiting_popup_timeout_shown");
            }
        };
        // The delay is read from config each time the timer starts.
        this.notRespondingHandler.postDelayed(this.notRespondingRunnable, Services.config().getClientRunRequestsNotifyingTimeout());
    }

    /*
     * AUTO SCROLL TIMER
     */
    private void stopAutoScrollTimer()
    {
        // Removing all queued callbacks also ends the self-reposting scroll loop, because the
        // runnable reposts only when it runs.
        if (this.autoscrollHandler != null)
        {
            this.autoscrollHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startAutoScrollTimer()
    {
        // With no slides there is only the summary page, so no timer is started.
        if (!this.pagerDictKeys.isEmpty())
        {
            stopAutoScrollTimer();
            this.autoscrollHandler = new Handler();
            this.autoscrollRunnable = () -> {
                // At the last page the pager jumps back to 0 without animation; otherwise it moves
                // one page forward with animation. Example: with 3 slides it cycles 0,1,2,3,0.
                if (this.clientWaitingPager.getCurrentItem() == this.pagerDictKeys.size())
                {
                    this.clientWaitingPager.setCurrentItem(0, false);
                }
                else
                {
                    this.clientWaitingPager.setCurrentItem(this.clientWaitingPager.getCurrentItem() + 1, true);
                }
                // autoSlideTimeout is in seconds and is multiplied by 1000L to get milliseconds,
                // so 5 gives a 5000 ms delay; the long literal keeps the product in long
                // arithmetic.
                this.autoscrollHandler.postDelayed(this.autoscrollRunnable, Services.config().client.waitingSlides.autoSlideTimeout * 1000L);
            };
            // The first move waits one full interval, so the summary page stays on screen for
            // autoSlideTimeout seconds before scrolling starts.
            this.autoscrollHandler.postDelayed(this.autoscrollRunnable, Services.config().client.waitingSlides.autoSlideTimeout * 1000L);
        }
    }
}
