/*
 * Shows a paged list of the signed-in user's run requests for one of two periods, finished or
 * coming, with tabs to switch between them, swipe to refresh, and more pages loaded when the list
 * is scrolled to its end. refreshData is the single path for every load: it asks the API for the
 * page in mCurrentPage, fills the charged-amount summary from the response meta, then either
 * replaces the list with a new adapter (page 0) or appends to it (later pages). mRunRequests,
 * mCurrentPage, isLoading and hasLoadedMoreButEmpty are shared by the tabs, the refresh listener,
 * the scroll listener and the callback, so the tabs, swipe refresh and onResume reset the page and
 * end flag before calling refreshData. Loading a next page first appends a null row to the list,
 * which the callback or cancelLoadMore removes again.
 */
package com.garmevex.roby.fragments.main.payment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.StringJsonAdapter;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import moe.banana.jsonapi2.Document;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentHistoryFragment extends BaseFragment {
    /**
     * The two period values passed to getRunRequests; the switch statements in refreshData match
     * them case-sensitively, so only these exact strings reach a list update.
     */
    public static final String PERIOD_OLD = "finished";
    public static final String PERIOD_COMING = "coming";
    /**
     * Keys read from the response meta object; each holds a Price object that fills one summary
     * label.
     */
    public static final String TOTAL_CHARGED_AMOUNT = "totalChargedAmount";
    public static final String YEAR_CHARGED_AMOUNT = "yearChargedAmount";
    public static final String WEEK_CHARGED_AMOUNT = "weekChargedAmount";
    public static final String DAY_CHARGED_AMOUNT = "dayChargedAmount";

    @BindView(R.id.payments_list)
    RecyclerView mPaymentsList;

    @BindView(R.id.payments_placeholder)
    TextView mPlaceholder;

    @BindView(R.id.payments_criteria_container)
    LinearLayout paymentsCriteriaContainer;

    @BindView(R.id.payments_criteria_old)
    LinearLayout paymentsCriteriaOld;

    @BindView(R.id.payments_criteria_old_indicator)
    View paymentsCriteriaOldIndicator;

    @BindView(R.id.payments_criteria_old_text)
    TextView paymentsCriteriaOldText;

    @BindView(R.id.payments_criteria_coming)
    LinearLayout paymentsCriteriaComing;

    @BindView(R.id.dot)
    ImageView paymentsCriteriaComingDot;

    @BindView(R.id.payments_criteria_coming_indicator)
    View paymentsCriteriaComingIndicator;

    @BindView(R.id.payments_criteria_coming_text)
    TextView paymentsCriteriaComingText;

    @BindView(R.id.summary_payments)
    LinearLayout summaryPayments;

    @BindView(R.id.summary_year_title_label)
    TextView summaryYearTitleLabel;

    @BindView(R.id.summary_year_label)
    TextView summaryYearLabel;

    @BindView(R.id.summary_day_title_label)
    TextView summaryDayTitleLabel;

    @BindView(R.id.summary_day_label)
    TextView summaryDayLabel;

    @BindView(R.id.summary_week_title_label)
    TextView summaryWeekTitleLabel;

    @BindView(R.id.summary_week_label)
    TextView summaryWeekLabel;

    @BindView(R.id.summary_total_title_label)
    TextView summaryTotalTitleLabel;

    @BindView(R.id.summary_total_label)
    TextView summaryTotalLabel;

    @BindView(R.id.summary_last_refreshed_date_label)
    TextView summaryRefreshedDate;

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    /**
     * Period of the selected tab; swipe refresh, paging and the row click read it, while
     * refreshData takes its period as an argument.
     */
    private String mCurrentPeriod = PERIOD_OLD;

    /**
     * Rows shown in the list; after a first-page load it is set to the same list object passed to
     * the adapter's constructor, and while a next page loads its last entry is a null placeholder.
     */
    private List<RunRequest> mRunRequests;

    private PaymentHistoryAdapter mAdapter;
    /**
     * When set, onCreate navigates straight to the detail screen for this id.
     */
    private String mRunRequestId = null;

    /**
     * 0-based page sent with each request; loadMore increments it, cancelLoadMore undoes that, and
     * every other entry point resets it to 0.
     */
    private int mCurrentPage = 0;
    /**
     * True from loadMore until the next-page response is handled or fails; it blocks further
     * scroll loads and makes the callback append instead of replace.
     */
    private boolean isLoading = false;
    /**
     * Set when a page after the first comes back empty, which stops the scroll listener from
     * asking for more until a reset to page 0.
     */
    private boolean hasLoadedMoreButEmpty = false;

    /**
     * With this constructor the period falls back to PERIOD_OLD through the field initializer.
     */
    public PaymentHistoryFragment() {
        super();
    }

    public PaymentHistoryFragment(String period) {
        super();
        this.mCurrentPeriod = period;
    }

    public PaymentHistoryFragment(String period, String runId) {
        super();
        this.mCurrentPeriod = period;
        this.mRunRequestId = runId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because onCreateView inflates this layout.
        idLayout = R.layout.fragment_payment_history;

        if (this.mRunRequestId != null){
            navFragment(new RunHistoryDetailFragment(this.mRunRequestId, true, 0), false, false, true, true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Toolbar title follows the period; this comparison ignores case, unlike the switches in
        // refreshData.
        if (this.mCurrentPeriod.equalsIgnoreCase(PERIOD_COMING)) {
            getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.menu.comingRun"));
        } else {
            getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.history.title"));
        }
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
        // Each resume reloads from the first page, replacing whatever list was shown.
        this.mCurrentPage = 0;
        this.hasLoadedMoreButEmpty = false;
        // refreshData reads the current user's isDriver flag, so no request is made while no user
        // is signed in.
        if (Services.session().getCurrentUser() != null) {
            refreshData(mCurrentPeriod);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears whichever toolbar fits the user's role; a missing user is treated like a client
        // here.
        if (getUser() != null && !getUser().isClient) {
            getNavigationActivity().setDriverToolbar(null);
        } else {
            getNavigationActivity().setClientToolbar(null);
        }
        getNavigationActivity().enableViews(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding here fills every @BindView field before onViewCreated uses them.
        View v = inflater.inflate(idLayout, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUser() != null) {
            if (getUser().isClient) {
                Services.analytics().logEvent("client_runs_display");
            } else {
                Services.analytics().logEvent("driver_runs_display");
            }
        }

        paymentsCriteriaComing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab's period is the one swipe refresh and paging use from now on.
                mCurrentPeriod = PERIOD_COMING;
                mCurrentPage = 0;
                hasLoadedMoreButEmpty = false;
                updateCriteria(false);
                refreshData(PERIOD_COMING);
            }
        });

        paymentsCriteriaOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the coming tab; updateCriteria(true) also shows the summary again
                // for drivers.
                mCurrentPeriod = PERIOD_OLD;
                mCurrentPage = 0;
                hasLoadedMoreButEmpty = false;
                updateCriteria(true);
                refreshData(PERIOD_OLD);
            }
        });

        // The dot on the coming tab mirrors the session flag, which the coming-period callback
        // updates.
        updateDotComing();

        paymentsCriteriaOldText.setText(Services.dico().getString("dico.history.completed"));
        paymentsCriteriaComingText.setText(Services.dico().getString("dico.history.delayed"));

        summaryYearTitleLabel.setText(Services.dico().getString("dico.driver.runRequestList.date.year"));
        summaryDayTitleLabel.setText(Services.dico().getString("dico.driver.runRequestList.date.day"));
        summaryWeekTitleLabel.setText(Services.dico().getString("dico.driver.runRequestList.date.week"));
        summaryTotalTitleLabel.setText(Services.dico().getString("dico.driver.runRequestList.total"));

        // Starts empty so the scroll listener and realOrderOfRun can read it before the first
        // response.
        mRunRequests = new ArrayList<>();

        mPaymentsList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        // densityDpi / 160 gives the dp-to-pixel scale; on a 480 dpi screen that is 3.0, so the 8
        // dp gap between rows becomes 24 px.
        Float densityDip = getContext().getResources().getDisplayMetrics().densityDpi / 160f;
        Float px = 8 * densityDip;
        mPaymentsList.addItemDecoration(new VerticalSpaceItemDecoration(px.intValue()));

        // Adapter built with no data; the first successful response replaces it with one holding
        // the rows and the click listener.
        mAdapter = new PaymentHistoryAdapter();
        mPaymentsList.setAdapter(mAdapter);

        initScrollListener();

        // The charged-amount summary is for drivers on the finished tab only; clients and the
        // coming tab hide it.
        if (getUser() != null && (getUser().isClient || this.mCurrentPeriod.equalsIgnoreCase(PERIOD_COMING))) {
            summaryPayments.setVisibility(View.GONE);
        }

        // SwipeRefreshLayout
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads the first page of the selected tab and reopens paging.
                mCurrentPage = 0;
                hasLoadedMoreButEmpty = false;
                refreshData(mCurrentPeriod);
            }
        });
        // Scheme colors for animation
        swipeContainer.setColorSchemeResources(R.color.mandarine);
    }

    private void updateDotComing() {
        if (Services.session().hasComingRuns()) {
            paymentsCriteriaComingDot.setVisibility(View.VISIBLE);
        } else {
            paymentsCriteriaComingDot.setVisibility(View.GONE);
        }
    }

    private void refreshData(final String period) {

        // Placeholder text is set before the request so it matches the period even if the call
        // fails.
        switch (period) {
            case PERIOD_OLD:
                mPlaceholder.setText(Services.dico().getString("dico.history.emptyCompleted"));
                break;
            case PERIOD_COMING:
                mPlaceholder.setText(Services.dico().getString("dico.history.emptyDelayed"));
                break;
        }

        // Drivers and other users go through different overloads of getRunRequests, both taking
        // the period and the page.
        @SuppressWarnings("unchecked")
        Call<Document<RunRequest>> call = Services.session().getCurrentUser().isDriver ?
                Services.api().getRunRequests(period, this.mCurrentPage) :
                Services.api().getRunRequests(period, false, this.mCurrentPage);

        // The second argument is true only for a first-page load and false while a next page is
        // loading.
        call.enqueue(new MyCallback<Document<RunRequest>>(getContext(), isLoading ? false : true) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {

                    // Stops the spinner on success; a non-successful response stops it in the
                    // branch below.
                    swipeContainer.setRefreshing(false);

                    // The refresh time shows when the summary was last fetched.
                    Date date = new Date();
                    summaryRefreshedDate.setText(DateFormat.toDisplay(date));

                    // Size before any change; during a next-page load it includes the trailing
                    // null placeholder, so loadingItem - 1 is that placeholder's index.
                    int loadingItem = mRunRequests.size();

                    Document<RunRequest> doc = response.body();

                    // The meta is turned back into a JSON string and parsed with org.json.
                    String strMeta = doc.getMeta().get(new StringJsonAdapter());
                    Log.d("META GET ALL RUN", strMeta);
                    try {
                        JSONObject root = new JSONObject(strMeta);

                        // JSONObject.get throws for a missing key rather than returning null, so a
                        // missing key jumps to the catch and leaves the labels for it and every
                        // later key (day, week, year, total in that order) unchanged.
                        if (root.get(DAY_CHARGED_AMOUNT) != null) {
                            RunRequest.Price p = new Gson().fromJson(root.get(DAY_CHARGED_AMOUNT).toString(), RunRequest.Price.class);
                            // %.2f accepts only floating or BigDecimal values, otherwise the
                            // formatter throws into the catch; an amount of 1250 with symbol $
                            // shows as 12.50$.
                            summaryDayLabel.setText(String.format("%.2f%s", p.amount/100, p.currency.symbol));
                        }

                        if (root.get(WEEK_CHARGED_AMOUNT) != null) {
                            RunRequest.Price p = new Gson().fromJson(root.get(WEEK_CHARGED_AMOUNT).toString(), RunRequest.Price.class);
                            summaryWeekLabel.setText(String.format("%.2f%s", p.amount/100, p.currency.symbol));
                        }

                        if (root.get(YEAR_CHARGED_AMOUNT) != null) {
                            RunRequest.Price p = new Gson().fromJson(root.get(YEAR_CHARGED_AMOUNT).toString(), RunRequest.Price.class);
                            summaryYearLabel.setText(
                                    String.format("%.2f%s", p.amount/100, p.currency.symbol));
                        }

                        if (root.get(TOTAL_CHARGED_AMOUNT) != null) {
                            RunRequest.Price p = new Gson().fromJson(root.get(TOTAL_CHARGED_AMOUNT).toString(), RunRequest.Price.class);
                            summaryTotalLabel.setText(
                                    String.format("%.2f%s", p.amount/100, p.currency.symbol));
                        }
                    } catch (Exception e) {
                        // Parsing errors are only logged, so the list below still updates.
                        Log.e("UPDATE POSITION", "ERROR PARSING RESPONSE : " + e.getMessage());
                    }
                    if (response.body() != null || mCurrentPage > 0) {
                        List<RunRequest> runRequests = new ArrayList<>();
                        for (RunRequest runRequest : response.body().asList()) {
                            runRequests.add(runRequest);
                        }

                        // Only an empty later page marks the end of the data; an empty first page
                        // just shows the placeholder.
                        if (mCurrentPage > 0 && runRequests.isEmpty()) {
                            hasLoadedMoreButEmpty = true;
                        }

                        switch (period) {
                            case PERIOD_COMING:
                                // Next-page load: drops the null placeholder, appends the new rows
                                // to the shown list and hands that list back to the adapter.
                                if (isLoading) {
                                    mRunRequests.remove(loadingItem - 1);
                                    mAdapter.notifyItemRemoved(loadingItem);
                                    mRunRequests.addAll(runRequests);
                                    mAdapter.setRunRequests(mRunRequests);
                                    mAdapter.notifyDataSetChanged();
                                    isLoading = false;
                                } else {
                                    // First-page load: a new adapter with the new rows replaces
                                    // the old one, and mRunRequests is pointed at the same list so
                                    // the click listener's position lookup matches what is shown.
                                    mAdapter = new PaymentHistoryAdapter(getActivity(), runRequests, new PaymentHistoryAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            // Looks up the row in mRunRequests at click time, so
                                            // rows added by later pages are found too.
                                            RunRequest runRequest = mRunRequests.get(position);
                                            navFragment(
                                                    new RunHistoryDetailFragment(runRequest, mCurrentPeriod.equalsIgnoreCase(PERIOD_COMING), realOrderOfRun(runRequest)),
                                                    false, false, true, true);
                                        }
                                    }, PERIOD_COMING);
                                    mPaymentsList.setAdapter(mAdapter);
                                    mRunRequests = runRequests;
                                }
                                mPlaceholder.setText(Services.dico().getString("dico.history.emptyDelayed"));
                                // Records whether any coming runs are loaded, then refreshes the
                                // tab dot from that flag.
                                Services.session().setHasComingRuns(mRunRequests.size() > 0);
                                updateDotComing();
                                break;
                            case PERIOD_OLD:
                                // Same steps as the coming branch, without touching the
                                // coming-runs flag.
                                if (isLoading) {
                                    mRunRequests.remove(loadingItem - 1);
                                    mAdapter.notifyItemRemoved(loadingItem);
                                    mRunRequests.addAll(runRequests);
                                    mAdapter.setRunRequests(mRunRequests);
                                    mAdapter.notifyDataSetChanged();
                                    isLoading = false;
                                } else {
                                    mAdapter = new PaymentHistoryAdapter(getActivity(), runRequests, new PaymentHistoryAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            RunRequest runRequest = mRunRequests.get(position);
                                            navFragment(
                                                    new RunHistoryDetailFragment(runRequest, mCurrentPeriod.equalsIgnoreCase(PERIOD_COMING), realOrderOfRun(runRequest)),
                                                    false, false, true, true);
                                        }
                                    }, PERIOD_OLD);
                                    mPaymentsList.setAdapter(mAdapter);
                                    mRunRequests = runRequests;
                                }
                                mPlaceholder.setText(Services.dico().getString("dico.history.emptyCompleted"));
                                break;
                        }

                        // Switches between the list and the placeholder after both first loads and
                        // paging.
                        if (mRunRequests.isEmpty()) {
                            mPaymentsList.setVisibility(View.GONE);
                            mPlaceholder.setVisibility(View.VISIBLE);
                        } else {
                            mPaymentsList.setVisibility(View.VISIBLE);
                            mPlaceholder.setVisibility(View.GONE);
                        }
                    } else {
                        // A null body on the first page leaves nothing to show.
                        mPaymentsList.setVisibility(View.GONE);
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On an error response the spinner stops here, any pending next page is rolled
                    // back and the placeholder replaces the list.
                    swipeContainer.setRefreshing(false);
                    cancelLoadMore();
                    mPaymentsList.setVisibility(View.GONE);
                    mPlaceholder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                super.onFailure(call, t);
                swipeContainer.setRefreshing(false);
                // Undoing the page increment lets the next scroll to the end retry the same page.
                cancelLoadMore();
                mPaymentsList.setVisibility(View.GONE);
                mPlaceholder.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Highlights the chosen tab and dims the other; the summary reappears on the finished tab only
     * for drivers.
     */
    private void updateCriteria(boolean isOld) {
        if (isOld) {
            paymentsCriteriaOldText.setTextColor(getColor$(R.color.driver_common_background));
            paymentsCriteriaOldIndicator.setBackgroundColor(getColor$(R.color.driver_common_background));
            paymentsCriteriaComingText.setTextColor(getColor$(R.color.light_gray));
            paymentsCriteriaComingIndicator.setBackgroundColor(getColor$(R.color.light_gray));

            // getUser() is read without a null check here, so this expects a signed-in user.
            if (getUser().isDriver) {
                summaryPayments.setVisibility(View.VISIBLE);
            }
        } else {
            paymentsCriteriaComingText.setTextColor(getColor$(R.color.driver_common_background));
            paymentsCriteriaComingIndicator.setBackgroundColor(getColor$(R.color.driver_common_background));
            paymentsCriteriaOldText.setTextColor(getColor$(R.color.light_gray));
            paymentsCriteriaOldIndicator.setBackgroundColor(getColor$(R.color.light_gray));
            summaryPayments.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page when the last row becomes visible.
     */
    private void initScrollListener() {

        mPaymentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                // Requests a page only when none is in flight, the end has not been reached and
                // the last visible position equals the last index; while a page loads, isLoading
                // blocks repeats even as the placeholder row shifts that index.
                if (!isLoading && !hasLoadedMoreButEmpty && linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() == mRunRequests.size() - 1) {
                    //bottom of list!
                    loadMore();
                }
            }
        });
    }

    /**
     * A null row at the end stands for the page being loaded; the page is bumped and loading
     * marked before refreshData so the callback appends instead of replacing.
     */
    private void loadMore() {
        mRunRequests.add(null);
        mAdapter.notifyItemInserted(mRunRequests.size() - 1);
        mCurrentPage++;
        isLoading = true;

        refreshData(mCurrentPeriod);
    }

    private void cancelLoadMore() {
        // Does nothing unless a next page was pending; then removes the trailing null placeholder
        // and steps the page back.
        if (isLoading) {
            int last = mRunRequests.size() - 1;
            mRunRequests.remove(last);
            mAdapter.notifyItemRemoved(last);
            mCurrentPage--;
            isLoading = false;
        }
    }

    /**
     * Returns the run's 0-based position among runs with the same cancelled state, counted in list
     * order, as the detail's gates read it. For scheduled, cancelled, scheduled, the third run gives
     * 1 and the second gives 0.
     */
    private int realOrderOfRun(RunRequest runRequest) {
        // Both counters include the current element before the match check, hence the -1 on a
        // match.
        int realOrderScheduledRun = 0;
        int realOrderCancelledRun = 0;

        for (RunRequest element : mRunRequests) {
            if (element.isCancelled()) {
                realOrderCancelledRun++;
            } else {
                realOrderScheduledRun++;
            }

            if (runRequest.equals(element)) {
                return (runRequest.isCancelled() ? realOrderCancelledRun : realOrderScheduledRun) - 1;
            }
        }

        // When the run is not in the list, this returns the total count of runs in its state, one
        // past the last matching index; for scheduled, cancelled, scheduled, an absent cancelled
        // run gives 1.
        return runRequest.isCancelled() ? realOrderCancelledRun : realOrderScheduledRun;
    }
}
