/*
 * Shows a professional account's run requests in two tabs, ongoing and finished, and lets the user
 * draft several runs and then submit them together. Ongoing runs come from the server
 * (mCurrentRuns) with local drafts (tempRuns) shown after them, while finished runs (mPastRuns)
 * are loaded one page at a time as the list is scrolled. Each draft starts with a destination
 * picked in LocateFragment, gets a server estimate, is confirmed in OrderVehicleView, and all
 * drafts are then created at once through zipped observables. Realtime listeners keyed by run id
 * watch ongoing runs and fetch a run again when its status changes. selectedPeriod, mCurrentPage,
 * isLoading and hasLoadedMoreButEmpty are shared by refreshData, refreshAdapter and the scroll
 * listener, and every change to a run list must be followed by refreshAdapter to keep the
 * adapters, placeholder and buttons in step.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.LocateFragment;
import com.garmevex.roby.fragments.main.map.OrderVehicleView;
import com.garmevex.roby.fragments.main.payment.PaymentHistoryAdapter;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.APIErrors;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;
import com.garmevex.roby.tools.webservice.MyCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fragment for the pro account's run list, built on BaseFragment; its view comes from
 * fragment_pro_order and is bound by ButterKnife in onCreateView.
 */
public class ProAccountOrderFragment extends BaseFragment {

    /**
     * Argument key for a boolean that makes onCreate open the destination picker at once, and lets
     * a new draft take the pickup date stored in REBUDatas.
     */
    public static final String FROM_WHERE_HOME_KEY = "fromWhereHomeKey";
    /**
     * Argument key for a boolean that makes the finished tab the starting tab instead of the
     * ongoing one.
     */
    public static final String FROM_MENU_MY_RUNS_KEY = "fromMenuMyRunsKey";

    /**
     * Information relative to current runs period
     */
    private RunPeriod selectedPeriod;
    /**
     * True from loadMore until that page's response or failure is handled; it blocks further
     * loadMore calls from the scroll listener and makes refreshData append to mPastRuns instead of
     * replacing it.
     */
    private boolean isLoading = false;
    /**
     * Set once a page after the first comes back empty, which stops the scroll listener from
     * asking for more; only a tab switch resets it.
     */
    private boolean hasLoadedMoreButEmpty = false;
    /**
     * Read from the arguments in onCreate; stays false when there are no arguments.
     */
    private boolean fromWhereHome = false;
    private boolean fromMenuMyRuns = false;

    /**
     * The data we want the adapter to show and interact with
     */
    private ArrayList<RunRequest> mCurrentRuns;
    /**
     * Finished runs in page order; while a page loads, its last entry is the null loading row
     * added by loadMore.
     */
    private ArrayList<RunRequest> mPastRuns;
    /**
     * Drafted runs not yet sent to the server, so they have no id; their count is kept below the
     * configured maximum of simultaneous requests by addTaxiClicked and the add button.
     */
    private ArrayList<RunRequest> tempRuns;

    /**
     * The run which the customer orders in the order view
     */
    private RunRequest mCurrentRun;

    /**
     * Views used for the pagination
     */
    private ProAccountOrderAdapter mCurrentAdapter;
    private PaymentHistoryAdapter mHistoryAdapter;
    /**
     * Page index sent with getRunRequests. Tab switches reset it to 0, loadMore increments it
     * before its request, and a failed load-more decrements it again.
     */
    private int mCurrentPage = 0;

    @BindView(R.id.bottom_panel) FrameLayout bottomPanel;
    @BindView(R.id.order_vehicle_view) OrderVehicleView orderVehicleView;

    @BindView(R.id.order_vehicle_cancel) ImageButton orderVehicleCancel;
    @BindView(R.id.order_taxi_button) Button orderButton;
    @BindView(R.id.order_taxis_button) Button orderTaxisButton;
    @BindView(R.id.add_taxi_button) Button addTaxiButton;
    @BindView(R.id.no_pro_placeholder) LinearLayout mPlaceholder;

    @BindView(R.id.pro_order_current) LinearLayout proOrderCurrent;
    @BindView(R.id.pro_order_old) LinearLayout proOrderOld;

    @BindView(R.id.pro_order_old_text) TextView proOrderOldText;
    @BindView(R.id.pro_order_current_text) TextView proOrderCurrentText;
    @BindView(R.id.pro_order_current_indicator) View proOrderCurrentIndicator;
    @BindView(R.id.pro_order_old_indicator) View proOrderOldIndicator;
    @BindView(R.id.order_vehicle_view_container) LinearLayout orderVehicleViewContainer;

    @BindView(R.id.recycler) RecyclerView mRecyclerView;
    @BindView(R.id.no_pro_title) TextView mPlaceholderTitle;
    @BindView(R.id.no_pro_subtitle) TextView mPlaceholderSubtitle;

    /**
     * Built in onCreate and handed to the ongoing-runs adapter for delete, call, message and
     * detail actions on a row.
     */
    ProAccountOrderAdapter.ProListener proListener;
    /**
     * The periods of runs that can be shown
     */
    private enum RunPeriod { RUN_PERIOD_OLD, RUN_PERIOD_CURRENT, RUN_PERIOD_COMING, RUN_PERIOD_ALL, RUN_PERIOD_FINISHED, RUN_PERIOD_ONGOING, RUN_PERIOD_SEARCHING}

    private RadioGroup radioGroup;

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Initialisation
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags stay false unless the activity and the arguments are both present.
        if (getActivity() != null && getArguments() != null){
            fromWhereHome = getArguments().getBoolean(FROM_WHERE_HOME_KEY);
            fromMenuMyRuns = getArguments().getBoolean(FROM_MENU_MY_RUNS_KEY);
        }

        mCurrentRuns = new ArrayList<>();
        mPastRuns = new ArrayList<>();
        tempRuns = new ArrayList<>();
        // Starting tab: finished when opened from the "my runs" menu, otherwise ongoing.
        selectedPeriod = fromMenuMyRuns ? RunPeriod.RUN_PERIOD_FINISHED : RunPeriod.RUN_PERIOD_COMING;

        proListener = new ProAccountOrderAdapter.ProListener() {
            @Override
            public void onDelete(int position, RunRequest run) {
                // A run with a server id is cancelled through the API after the user confirms; a
                // draft has no id, so it is only dropped from the local list.
                if (run.getId() != null) {
                    AlertDialogUtils.showalertDialog(getActivity(), "dico.client.runRequest.requestSummary.popinCancel", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Services.api().runRequestCancel(run.getId()).enqueue(new MyCallback<Document<RunRequest>>(getContext()) {
                                @Override
                                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                    super.onResponse(call, response);
                                    if (response.isSuccessful()) {
                                        // After a successful cancel the run is dropped locally,
                                        // and the shown period is then loaded again from the
                                        // server.
                                        mCurrentRuns.remove(run);
                                        refreshData(selectedPeriod);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                    super.onFailure(call, t);
                                }
                            });
                        }
                    }, null);
                }
                else {
                    // Removing a draft lowers the draft count, so refreshAdapter can enable the
                    // add button again and disable the order button if no drafts are left.
                    tempRuns.remove(run);
                    refreshAdapter(false);
                }
            }

            @Override
            public void onCall(RunRequest run) {
                // Both the run and its driver data must be present before the driver's phone
                // number is used.
                if (run != null && run.driverData != null){
                    IntentBasics.dialPhoneNumber(getActivity(), run.driverData.phoneNumber);
                }
            }

            @Override
            public void onMessage(RunRequest run) {
                if (run != null && run.driverData != null) {
                    IntentBasics.openWhatsApp(getActivity(), run.driverData.phoneNumber);
                }
            }

            @Override
            public void onDetailRun(RunRequest run) {
                // Drafts have no id and therefore no detail screen to open.
                if (run.getId() != null) {
                    navFragment(new RunHistoryDetailFragment(run, false, 0), false, false, true, true);
                }
            }
        };

        if (fromWhereHome) {
            addTaxiClicked();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Set up data
         */
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setBackgroundColor((getResources().getColor(R.color.white)));
        // Hidden for now; the last line of this method shows it only when the ongoing tab is
        // selected.
        bottomPanel.setVisibility(View.GONE);

        // getRunsForPeriod returns a new list for the ongoing period, so this adapter gets a copy,
        // and later updates go through updateData.
        mCurrentAdapter = new ProAccountOrderAdapter(getRunsForPeriod(RunPeriod.RUN_PERIOD_COMING), proListener);

        // For the finished period getRunsForPeriod returns mPastRuns itself, so this adapter
        // starts out with the same list object the pagination code changes.
        mHistoryAdapter = new PaymentHistoryAdapter(getActivity(), getRunsForPeriod(RunPeriod.RUN_PERIOD_FINISHED), new PaymentHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the selected period's list; this adapter is only attached
                // while the finished tab is shown, so that list is mPastRuns.
                navFragment(new RunHistoryDetailFragment(getRunsForPeriod(selectedPeriod).get(position), false, position), false, false, true, true);
            }
        },"finished");

        // The new view's RecyclerView has no adapter yet, so true is passed and the adapter for
        // the period chosen in onCreate gets attached.
        refreshAdapter(mRecyclerView.getAdapter() == null);

        /**
         * Set up buttons
         */
        proOrderCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing.
                if (selectedPeriod != RunPeriod.RUN_PERIOD_COMING){

                    // selectedPeriod must change before refreshAdapter(true), which picks the
                    // adapter to attach from it; the page is reset to 0 before refreshData,
                    // because the request reads mCurrentPage.
                    updateCriteria(RunPeriod.RUN_PERIOD_COMING);
                    refreshAdapter(true);
                    mPlaceholderTitle.setText(Services.dico().getString("dico.client.pro.emptyOngoingTitle"));
                    mPlaceholderSubtitle.setText(Services.dico().getString("dico.client.pro.emptyOngoing"));
                    mCurrentPage = 0;
                    hasLoadedMoreButEmpty = false;
                    refreshData(RunPeriod.RUN_PERIOD_COMING);
                    // The order and add buttons sit in the bottom panel, so drafting is only
                    // offered on the ongoing tab.
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        proOrderOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPeriod != RunPeriod.RUN_PERIOD_FINISHED){
                    updateCriteria(RunPeriod.RUN_PERIOD_FINISHED);
                    // Clearing matters: when not loading more, refreshData only fills mPastRuns if
                    // it starts empty (positionStart 0), so stale pages would otherwise stay in
                    // place of the new result.
                    mPastRuns.clear();
                    refreshAdapter(true);
                    mCurrentPage = 0;
                    hasLoadedMoreButEmpty = false;
                    mPlaceholderSubtitle.setText(Services.dico().getString("dico.client.pro.emptyFinished"));
                    refreshData(RunPeriod.RUN_PERIOD_FINISHED);
                    // No drafting on the finished tab, so the order panel is hidden.
                    bottomPanel.setVisibility(View.GONE);
                }
            }
        });

        proOrderOldText.setText(Services.dico().getString("dico.client.pro.finished").toUpperCase());
        proOrderCurrentText.setText(Services.dico().getString("dico.client.pro.ongoing").toUpperCase());

        orderVehicleCancel.setVisibility(View.VISIBLE);
        orderVehicleCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the estimate drops the draft: mCurrentRun is cleared without being added
                // to tempRuns.
                orderVehicleViewContainer.setVisibility(View.GONE);
                mCurrentRun = null;
            }
        });

        orderButton.setText(Services.dico().getString("dico.client.pro.actions.validateEstimation").toUpperCase());
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the shown estimate as a draft; nothing is sent to the server yet.
                orderCourse();
            }
        });

        orderTaxisButton.setText(Services.dico().getString("dico.client.pro.actions.order").toUpperCase());
        orderTaxisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every draft in tempRuns to the server at once.
                orderTaxisClicked();
            }
        });

        addTaxiButton.setText(Services.dico().getString("dico.client.pro.actions.addOrder"));
        addTaxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTaxiClicked();
            }
        });

        mPlaceholderTitle.setText(Services.dico().getString("dico.client.pro.emptyOngoingTitle"));
        mPlaceholderSubtitle.setText(Services.dico().getString("dico.client.pro.emptyOngoing"));
        //Initialisation RecyclerView linked data
        updateCriteria(selectedPeriod);
        refreshData(selectedPeriod);
        orderVehicleView.configureView(null);
        // Matches the tab handlers: the order panel is visible only for the ongoing period.
        bottomPanel.setVisibility(selectedPeriod == RunPeriod.RUN_PERIOD_COMING ? View.VISIBLE: View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_order, container, false);

        // Binds the @BindView fields to this view; onViewCreated, which runs after this method
        // returns, relies on them.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Toolbar colour and title are set each time the fragment resumes, and the pro info button
        // opens ProAccountSummaryFragment.
        if (getMainActivity() != null) {
            getMainActivity().setBurgerColor(getColor$(R.color.white));
            getMainActivity().setDriverToolbar(Services.dico().getString("dico.client.pro.title"));
        }

        if (getNavigationActivity() != null){
            getNavigationActivity().enableViews(true);
            getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
            getNavigationActivity().showProInfosButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNavigationActivity() != null) {
                        getNavigationActivity().navigateToFragment(new ProAccountSummaryFragment());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This stops listeners for the ongoing runs, whichever tab is shown at destroy time.
        stopListeningAllRunRequests();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Puts back the client toolbar and hides the pro info button; realtime listeners are kept
        // until onDestroy.
        if (getMainActivity() != null)
            getMainActivity().setClientToolbar(null);

        if (getNavigationActivity() != null){
            getNavigationActivity().enableViews(false);
            getNavigationActivity().hideProInfosButton();
        }

    }
    //endregion

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    //region getter
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    private ArrayList<RunRequest> getRunsForPeriod(RunPeriod runPeriod){
        // Ongoing gives a new list with server runs first and drafts after them, so changing it
        // does not touch the fields. Finished gives the live mPastRuns, so callers that change it
        // change the field. Any other period gives an empty new list.
        switch (runPeriod){
            case RUN_PERIOD_COMING:
                ArrayList<RunRequest> toreturn = new ArrayList<>(mCurrentRuns);
                if (tempRuns != null && !tempRuns.isEmpty()) {
                    toreturn.addAll(tempRuns);
                }
                return toreturn;
            case RUN_PERIOD_FINISHED:
                return  mPastRuns;
            default:
                return new ArrayList<>();
        }
    }

    //endregion

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Actions
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void refreshData(final RunPeriod runPeriod)
    {
        // Only the ongoing and finished periods map to a server state; any other period sends an
        // empty state.
        String runState = "";

        switch (runPeriod){
            case RUN_PERIOD_COMING:
                runState = "current";
                break;
            case RUN_PERIOD_FINISHED:
                runState = "finished";
                break;
            default:
                break;
        }

        ((BaseActivity)getActivity()).setProgress(true);
        // The progress indicator is cleared in both callbacks; the page sent is whatever
        // mCurrentPage holds at this point.
        Services.api().getRunRequests(runState, true, mCurrentPage).enqueue(new Callback<Document<RunRequest>>() {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                ((BaseActivity)getActivity()).setProgress(false);
                if (response.isSuccessful()){
                    // Size of the shown list before merging. During a load-more it includes the
                    // null loading row: with 20 finished runs plus the row it is 21, and the row
                    // sits at index 20, which is positionStart - 1.
                    int positionStart = getRunsForPeriod(selectedPeriod).size();
                    // A null body on page 0 leaves every list untouched; on a later page it is
                    // treated as an empty page.
                    if (response.body() != null|| mCurrentPage > 0) {
                        ArrayList<RunRequest> newRuns = new ArrayList<>();
                        for (RunRequest runRequest : response.body() != null ? response.body().asList() : new ArrayList<RunRequest>()) {
                            newRuns.add(runRequest);
                        }

                        // For example, if page 3 returns no runs, pagination stops until the user
                        // switches tabs.
                        if (mCurrentPage > 0 && newRuns.isEmpty()){
                             hasLoadedMoreButEmpty = true;
                        }

                        switch (runPeriod){
                            case RUN_PERIOD_COMING:
                                // The ongoing list is replaced entirely by the response, and
                                // listeners are then started for the runs of the selected period.
                                mCurrentRuns.clear();
                                mCurrentRuns.addAll(newRuns);
                                startListeningRunRequests();
                                break;
                            case RUN_PERIOD_FINISHED:
                                // Load-more path: the loading row is removed, the new page is
                                // appended, the adapter is given the whole list again, and
                                // isLoading is cleared so scrolling can ask for the next page.
                                if (isLoading) {
                                    if (positionStart > 0) {
                                        mPastRuns.remove(positionStart - 1);
                                    }
                                    mHistoryAdapter.notifyItemRemoved(positionStart);
                                    //Add the new data
                                    mPastRuns.addAll(newRuns);
                                    mHistoryAdapter.setRunRequests(getRunsForPeriod(selectedPeriod));
                                    mHistoryAdapter.notifyDataSetChanged();
                                    isLoading = false;
                                }
                                else {
                                    // Outside a load-more, results only fill mPastRuns when it is
                                    // empty; a list that already holds runs is kept as it is.
                                    if (positionStart == 0){
                                        mPastRuns.clear();
                                        mPastRuns.addAll(newRuns);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Every accepted response ends by syncing the adapter, placeholder and
                        // buttons.
                        refreshAdapter(false);
                    }
                } else if (isLoading) {
                    // An error status on a load-more is undone as a network failure is.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                ((BaseActivity)getActivity()).setProgress(false);

                // Load-more failure: the trailing null loading row is removed and the page goes
                // back one. For example, if page 2 fails, mCurrentPage returns to 1, so the next
                // scroll to the bottom asks for page 2 again.
                if (isLoading) {
                    isLoading = false;
                    if (!mPastRuns.isEmpty() && mPastRuns.get(mPastRuns.size() - 1) == null) {
                        mPastRuns.remove(mPastRuns.size() - 1);
                        mHistoryAdapter.notifyDataSetChanged();
                        mCurrentPage--;
                    }
                    // Returns before the placeholder step, so the pages already shown stay
                    // visible.
                    refreshAdapter(false);
                    return;
                }

                // On a network failure other than a load-more, the list is hidden behind the
                // placeholder, whatever it held.
                mRecyclerView.setVisibility(View.GONE);
                mPlaceholder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Attaches the adapter for selectedPeriod only when newAdapter is true, always gives it the
     * current list, reinstalls the scroll listener, and then sets the placeholder and order
     * buttons from the lists.
     */
    private void refreshAdapter(boolean newAdapter){

        if(selectedPeriod == RunPeriod.RUN_PERIOD_FINISHED) {
            if (newAdapter) {
                mRecyclerView.setAdapter(mHistoryAdapter);
            }
            mHistoryAdapter.setRunRequests(getRunsForPeriod(selectedPeriod));
        } else {
            if (newAdapter) {
                mRecyclerView.setAdapter(mCurrentAdapter);

            }
            mCurrentAdapter.updateData(getRunsForPeriod(selectedPeriod));
        }

        // Run on every refresh; initScrollListener clears existing scroll listeners first, so at
        // most one pagination listener is attached.
        initScrollListener();

        // refresh other Views
        if (getRunsForPeriod(selectedPeriod).isEmpty()){
            // An empty list in the shown period swaps the RecyclerView for the placeholder text.
            mRecyclerView.setVisibility(View.GONE);
            mPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mPlaceholder.setVisibility(View.GONE);
        }

        // Ordering is only possible once at least one draft exists.
        if (tempRuns.isEmpty()){
            orderTaxisButton.setEnabled(false);
            orderTaxisButton.setAlpha(0.5f);
            orderTaxisButton.setBackgroundResource(R.drawable.button_grey_bg);
        }
        else {
            orderTaxisButton.setEnabled(true);
            orderTaxisButton.setAlpha(1);
            orderTaxisButton.setBackgroundResource(R.drawable.mandarine_corail_gradient);
        }
        // Adding stays possible while drafts are below the configured maximum; with a maximum of
        // 3, the third draft disables the add button.
        if (tempRuns.size() < Services.config().getClientProMaxSimultaneousRequests()) {
            addTaxiButton.setEnabled(true);
            addTaxiButton.setAlpha(1);
        }
        else {
            addTaxiButton.setEnabled(false);
            addTaxiButton.setAlpha(0.5f);
        }
    }

    /**
     * Sets selectedPeriod and highlights the matching tab; for other periods only the field
     * changes.
     */
    private void updateCriteria(RunPeriod runPeriod) {
        this.selectedPeriod = runPeriod;
        switch (runPeriod){
            case RUN_PERIOD_COMING:
                proOrderCurrentText.setTextColor(getColor$(R.color.black_taxi));
                proOrderCurrentIndicator.setBackgroundColor(getColor$(R.color.black_taxi));
                proOrderOldText.setTextColor(getColor$(R.color.light_gray));
                proOrderOldIndicator.setBackgroundColor(getColor$(R.color.light_gray));
                break;
            case RUN_PERIOD_FINISHED:
                proOrderOldText.setTextColor(getColor$(R.color.black_taxi));
                proOrderOldIndicator.setBackgroundColor(getColor$(R.color.black_taxi));
                proOrderCurrentText.setTextColor(getColor$(R.color.light_gray));
                proOrderCurrentIndicator.setBackgroundColor(getColor$(R.color.light_gray));
                break;
            default:
                break;
        }
    }
    //endregion

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Order
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    public void addTaxiClicked(){
        // The same limit as the add button. Once the maximum is reached, the destination picker
        // does not open and an error dialog is shown instead.
        if (tempRuns.size() < Services.config().getClientProMaxSimultaneousRequests())
            navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeToPro, null, new LocateFragment.LocatePlaceListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // Each picked place starts a new draft, replacing any estimate still shown but
                    // not confirmed.
                    mCurrentRun = new RunRequest();
                    // A date chosen on the home screen is used once and then cleared from the
                    // shared REBUDatas, so later drafts do not reuse it.
                    if (fromWhereHome && REBUDatas.getInstance().dateSelected != null) {
                        mCurrentRun.desiredPickupDate = REBUDatas.getInstance().dateSelected.getTime();
                        REBUDatas.getInstance().dateSelected = null;
                    }
                    mCurrentRun.isClientPro = (true);
                    mCurrentRun.to = place;
                    // The pickup is always the pro account's address; only the destination comes
                    // from the picker.
                    mCurrentRun.from = getUser().getProAccountAddress();

                    Services.api().runRequestEstimate(mCurrentRun).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                        @Override
                        public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                            super.onResponse(call, response);
                            if (response.isSuccessful() && response.body() != null) {
                                // An estimate with no pricing entries counts as a failure; closing
                                // the dialog leaves the screen through onBackPressed.
                                if (response.body().get().estimatedPricing.length == 0) {
                                    AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.errors.estimationFailed"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    });
                                } else {
                                    // The server's from and to replace the local ones, together
                                    // with the pricing, before the estimate view is filled.
                                    mCurrentRun.estimatedPricing = response.body().get().estimatedPricing;
                                    mCurrentRun.from = response.body().get().from;
                                    mCurrentRun.to = response.body().get().to;
                                    orderVehicleView.configureView(mCurrentRun);
                                    // The draft is only shown here; it joins tempRuns when
                                    // orderCourse runs.
                                    orderVehicleViewContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.errors.estimationFailed"), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                            super.onFailure(call, t);
                        }
                    });
                }
                // Added over this screen, which keeps its view for the estimate the listener asks for.
            }), true, false, false, true);
        else {
            // getStringWithReplace is given %@ and %s so that the result can feed String.format,
            // which puts in the configured maximum.
            String errorMessage = String.format(Services.dico().getStringWithReplace("dico.client.pro.errors.maxOrderReached", "%@", "%s"), Services.config().getClientProMaxSimultaneousRequests());
            AlertDialogUtils.showalertDialog(getContext(), errorMessage, null);
        }
    }
    /**
     * Copies the run type from the estimate view, and for rides also the vehicle type, then moves
     * the draft into tempRuns; with no current draft it only refreshes the buttons and list.
     */
    public void orderCourse(){
        if (mCurrentRun != null) {
            mCurrentRun.type = orderVehicleView.getRunType();
            if (mCurrentRun.type == RunRequest.RunType.RUN_TYPE_RIDE){
                mCurrentRun.setVehicleType(orderVehicleView.getVehicleType());
            }
            orderVehicleViewContainer.setVisibility(View.GONE);
            // mCurrentRun is not cleared here, so the same object stays both in tempRuns and in
            // mCurrentRun.
            tempRuns.add(mCurrentRun);
        }
        refreshAdapter(false);
    }

    public void createAllRequests(){
        // Holds the created runs, filled by the zip function and then read on the UI thread.
        final ArrayList<RunRequest> temp = new ArrayList<>();

        // zip waits until every draft's create call has emitted and then hands the responses to
        // apply as one array; if any call fails, only the error consumer runs.
        Observable.zip(Services.api().runRequestsCreateObservables(tempRuns), new Function<Object[], Object>() {
            @Override
            public Object apply(Object[] objects) throws Exception {

                // The function runs before observeOn, off the main thread, so the list changes and
                // the adapter refresh below are posted to the UI thread.
                for (Object obj : objects) {
                    RunRequest runRequest = ((Document<RunRequest>)obj).get();
                    // Created runs are marked NOTIFYING locally before they are added to the
                    // ongoing list.
                    runRequest.status = RunRequest.Status.NOTIFYING;
                    temp.add(runRequest);
                }
                // If the fragment has no activity by then, the created runs are not added and
                // tempRuns keeps its drafts.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RunRequest runRequest : temp) {
                                mCurrentRuns.add(runRequest);
                                startListeningRunRequestWithId(runRequest.getId());
                            }
                            // Drafts are cleared only on success; on an error tempRuns is
                            // untouched, so the same drafts can be sent again.
                            tempRuns.clear();
                            refreshAdapter(false);
                        }
                    });
                }
                // The returned object is only logged by the success consumer.
                return new Object();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io())
        .subscribe(o -> {
            Log.e("TEST RX", o.toString());

            if (getActivity() != null) {
                ((BaseActivity)getActivity()).setProgress(false);
            }

        }, throwable -> {
            // Either consumer clears the progress indicator that orderTaxisClicked turned on.
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).setProgress(false);
            }

            // The error path reads the HTTP response to show the server's first error message; a
            // network error has none.
            Response response = throwable instanceof HttpException ? ((HttpException)throwable).response() : null;
            // Nothing is shown when there is no response or no parseable error.
            if (response != null) {
                APIErrors apiErrors = Services.api().parseError(response);
                if (apiErrors != null) {
                    APIErrors.APIError error = apiErrors.getFirstError();
                    if (error != null){
                        // The dico key is built from the first error's code, with the HTTP status
                        // message passed as the second argument.
                        AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.apiErrors." + error.code(), response.message()), null);
                    }
                }
            }
        });
    }

    public void orderTaxisClicked()
    {
        // Only asks when there is at least one draft; the progress indicator is cleared by
        // createAllRequests' consumers.
        if (tempRuns.size() > 0) {
            ((BaseActivity)getActivity()).setProgress(true);
            createAllRequests();
        }
    }

    /**
     * Only server runs in mCurrentRuns are covered; drafts never get a listener from
     * createAllRequests.
     */
    private void stopListeningAllRunRequests() {
        for (RunRequest run : mCurrentRuns) {
            Services.realTimeService().stopListeningProRunRequest(run.getId());
        }
    }

    private void startListeningRunRequests() {
        // Uses the selected period's list, which while the ongoing tab is shown includes the
        // drafts after the server runs.
        for (RunRequest run : getRunsForPeriod(selectedPeriod)) {
            startListeningRunRequestWithId(run.getId());
        }
    }

    private void startListeningRunRequestWithId(final String runrequestId) {
        Services.realTimeService().startListeningProRunRequest(runrequestId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot's value is cast to a map; a null or empty value is ignored.
                HashMap<String, Object> map = (HashMap<String, Object>)dataSnapshot.getValue();

                if (map != null && !map.isEmpty()){
                    RunRequest currentRunRequest = null;
                    // Searches only the selected period's list. While the finished tab is shown
                    // this is mPastRuns, so a status change on an ongoing run finds no match and
                    // is skipped; if ids repeat, the last match is kept.
                    for (RunRequest run : getRunsForPeriod(selectedPeriod)){
                        if (run.getId() != null && run.getId().equalsIgnoreCase(runrequestId)) {
                            currentRunRequest = run;
                        }
                    }

                    String value = (String) map.get("status");
                    if (value != null && currentRunRequest != null)
                    {
                        // Acts only when the pushed status differs from the one held locally, so
                        // repeated pushes of the same status cost no request.
                        if (!currentRunRequest.status.equals(RunRequest.Status.getStatus(value))){
                            // Final states end the listener for this run, but the run is still
                            // fetched below so its last state appears.
                            switch (RunRequest.Status.getStatus(value)){
                                case COMPLETED:
                                case DRIVER_CANCELLED:
                                case CLIENT_CANCELLED_AFTER_PICKED_UP:
                                case CLIENT_CANCELLED_AFTER_SCHEDULED:
                                case ABORTED_BEFORE_COMPLETED:
                                case ABORTED_AFTER_SCHEDULED:
                                case ABORTED_BEFORE_SCHEDULED:
                                    Services.realTimeService().stopListeningProRunRequest(runrequestId);
                                    break;
                                default:
                                    break;
                            }

                            // The full run is fetched from the API instead of being built from the
                            // realtime map.
                            Services.api().runRequestGetOne(runrequestId).enqueue(new Callback<Document<RunRequest>>() {
                                @Override
                                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        RunRequest runRequest = response.body().get();
                                        // Removal depends on RunRequest.equals matching the held
                                        // entry; the fresh copy is then added at the end of
                                        // mCurrentRuns.
                                        mCurrentRuns.remove(runRequest);
                                        mCurrentRuns.add(runRequest);
                                        refreshAdapter(false);
                                    }
                                    else {
                                        Log.e("GET ONE RUN FAIL", response.message());
                                    }

                                }

                                @Override
                                public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                    Log.e("GET ONE RUN FAIL", t.getMessage());
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("FIREBASE RT FAIL", databaseError.getMessage());
            }
        });
    }
    //endregion

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Pagination
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void initScrollListener() {

        // Only the finished tab pages; any other period is left with no scroll listener.
        switch (selectedPeriod){
            case RUN_PERIOD_FINISHED:
                mRecyclerView.clearOnScrollListeners();
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        if (!isLoading && hasLoadedMoreButEmpty == false && linearLayoutManager != null) {
                            // Fires when the last list index is visible: with 20 runs, at position
                            // 19. During a load the trailing null row counts as the last index,
                            // but isLoading blocks a second request.
                            if (linearLayoutManager.findLastVisibleItemPosition() == getRunsForPeriod(selectedPeriod).size() - 1) {
                                //bottom of list!
                                loadMore();
                            }
                        }
                    }
                });
                break;
            default:
                mRecyclerView.clearOnScrollListeners();
                break;
        }
    }

    private void loadMore() {
        // A null entry acts as the loading row. The page is incremented before refreshData because
        // the request reads mCurrentPage, and isLoading makes the response append instead of
        // replace.
        mPastRuns.add(null);
        mHistoryAdapter.notifyItemInserted(getRunsForPeriod(selectedPeriod).size() - 1);
        mCurrentPage++;
        isLoading = true;
        refreshData(selectedPeriod);
    }

    //endregion
}
