/*
 * Shows the signed-in user's notifications as a paged list with pull-to-refresh, and reacts to
 * taps by marking new items read and possibly opening a dialog. onResume and the swipe listener
 * reset to page 0 and call refreshData, and each first-page response replaces both the adapter and
 * mNotifications. Scrolling to the last row calls loadMore, which appends a null row, advances the
 * page and sets isLoading, so the response handler swaps that row for the next page's items.
 * cancelLoadMore undoes a pending load-more on errors. An empty later page sets
 * hasLoadedMoreButEmpty, which stops further page requests until the next reset.
 */
package com.garmevex.roby.fragments.main.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.fragments.main.payment.VerticalSpaceItemDecoration;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RobyNotification;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationListFragment extends BaseFragment {

    /**
     * Replaced by a new adapter on every successful first-page response; the one built in
     * onViewCreated only backs the initial empty list.
     */
    private NotificationListAdapter mAdapter;
    /**
     * Backing list of the adapter; while a later page is loading its last element is the null row
     * added by loadMore.
     */
    private List<RobyNotification>  mNotifications;
    /**
     * Set only by the one-argument constructor; a non-null value makes onCreate open that
     * notification's detail screen at once.
     */
    private String                  mNotifId    = null;

    @BindView(R.id.payments_list)
    RecyclerView        mNotificationsList;
    @BindView(R.id.payments_placeholder)
    TextView            mPlaceholder;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    /**
     * Zero-based page index that refreshData sends to getNotifications.
     */
    private int mCurrentPage = 0;
    /**
     * True from loadMore until that page's response is handled or cancelled; it blocks further
     * load-more and pull-to-refresh, and tells the response handler to append instead of replace.
     */
    private boolean isLoading = false;
    /**
     * Set when a later page comes back empty, so onScrolled stops calling loadMore; cleared only
     * by a reset in onResume or onRefresh.
     */
    private boolean hasLoadedMoreButEmpty = false;

    public NotificationListFragment() { }

    public NotificationListFragment(String notificationId) {
        super();

        mNotifId = notificationId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here because onCreateView inflates idLayout.
        idLayout = R.layout.fragment_notification_list;

        // The detail fragment is opened on top of this list as soon as it is created, before any
        // list data is fetched.
        if (mNotifId != null) {
            this.navFragment(new RunHistoryDetailFragment(mNotifId, true, 0), false, false, true, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing user is treated as a client for the toolbar title.
        if (Services.session().getCurrentUser() == null || Services.session().getCurrentUser().isClient) {
            this.getNavigationActivity().setClientToolbar(Services.dico().getString("dico.client.notifications.title"));

        }

        else {
            this.getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.notifications.title"));
        }
        this.getNavigationActivity().enableViews(true);

        // Reset the pagination
        mCurrentPage        = 0;
        hasLoadedMoreButEmpty   = false;

        // Without a user nothing is fetched, so the list stays empty.
        if (Services.session().getCurrentUser() != null) {
            refreshData();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.getUser() != null && !this.getUser().isClient) {
            this.getNavigationActivity().setDriverToolbar(null);
        }

        else {
            this.getNavigationActivity().setClientToolbar(null);
        }
        this.getNavigationActivity().enableViews(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(idLayout, container, false);

        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getUser() != null) {
            if (this.getUser().isClient) {
                Services.analytics().logEvent("client_runs_display");
            }

            else {
                Services.analytics().logEvent("driver_runs_display");
            }
        }
        mNotifications  = new ArrayList<>();

        mNotificationsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // densityDpi / 160 is the dp-to-pixel factor; at 480 dpi it is 3.0, so the 8 dp gap
        // between rows becomes 24 px.
        float pixelsDp = getContext().getResources().getDisplayMetrics().densityDpi / 160f;
        int px = (int) (8 * pixelsDp);
        mNotificationsList.addItemDecoration(new VerticalSpaceItemDecoration(px));

        // This first handler shows payload.notification title and body; it is dropped as soon as a
        // first-page response installs a new adapter.
        mAdapter = new NotificationListAdapter(getActivity(), mNotifications,
                (int position) -> {
                    RobyNotification notif = mNotifications.get(position);
                    switch (notif.payload.data.inAppBehavior){
                        case  RobyNotificationInAppBehaviorPushOverview:
                            String title = notif.payload.notification.title;
                            String body = notif.payload.notification.body;
                            // The dialog opens if either the title or the body has text.
                            if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)){
                                AlertDialogUtils.showAlertDialog(getActivity(),title,body,null);
                            }
                            break;
                        default:
                            break;
                    }

                });

        mNotificationsList.setAdapter(mAdapter);

        //Scroll listener
        initScrollListener();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a page load is dismissed at once, so it cannot reset mCurrentPage
                // while a later page is still in flight.
                if (isLoading) {
                    swipeContainer.setRefreshing(false);
                    return;
                }
                // Reset the pagination
                mCurrentPage        = 0;
                hasLoadedMoreButEmpty   = false;
                refreshData();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.mandarine);

    }

    private void refreshData() {
        // Only sets the placeholder text; whether it is visible is decided when the response
        // arrives.
        showPlaceholder();
        Call<Document<RobyNotification>> call = Services.api().getNotifications(mCurrentPage);

        // With no call, no request runs and the list and flags stay as they are.
        if (call == null) {
            return;
        }

        // The second argument is true for every request except a load-more.
        call.enqueue(new MyCallback<Document<RobyNotification>>(getContext(), !isLoading) {
            @Override
            public void onResponse(Call<Document<RobyNotification>> call, Response<Document<RobyNotification>> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    swipeContainer.setRefreshing(false);
                    boolean hasUnreadNotifications = false;
                    // During a load-more this size includes the null row, so existingListSize - 1
                    // is that row's index.
                    int existingListSize = mNotifications.size();

                    // A first page without a body leaves the current list untouched; only the
                    // visibility below is updated.
                    if (response.body() != null || mCurrentPage > 0) {

                        // A later page without a body counts as an empty page.
                        List<RobyNotification> notifications = new ArrayList<>();

                        if (response.body() != null) {
                            for (RobyNotification notification : response.body().asList()) {
                                notifications.add(notification);
                            }
                        }

                        if (mCurrentPage > 0 && notifications.isEmpty()) {
                            // Stop requesting further pages
                            hasLoadedMoreButEmpty = true;
                        }

                        // Load-more path: with 20 items plus the null row, size is 21, index 20 is
                        // removed and the new page is appended to the same list.
                        if (isLoading) {
                            mNotifications.remove(existingListSize - 1);
                            mAdapter.notifyItemRemoved(existingListSize - 1);
                            mNotifications.addAll(notifications);
                            mAdapter.setRunRequests(mNotifications);
                            mAdapter.notifyDataSetChanged();
                            isLoading = false;
                        }

                        else {

                            // The unread flag comes from the first page only.
                            for (RobyNotification notification : notifications) {
                                if (notification.status == RobyNotification.RobyNotificationStatus.RobyNotificationStatusNew) {
                                    hasUnreadNotifications = true;
                                }
                            }
                            Services.session().setHasUnreadNotifications(hasUnreadNotifications);

                            mAdapter = new NotificationListAdapter(getActivity(), notifications, (int position) -> {

                                // An item has been selected.
                                RobyNotification selectedRobyNotification = mNotifications.get(position);

                                if (selectedRobyNotification.status == RobyNotification.RobyNotificationStatus.RobyNotificationStatusNew) {
                                    //Mark it as read and display it
                                    selectedRobyNotification.status = RobyNotification.RobyNotificationStatus.RobyNotificationStatusRead;

                                    // Redraws the rows so the tapped card shows its read colour.
                                    mAdapter.notifyDataSetChanged();
                                    mNotificationsList.setAdapter(mAdapter);

                                    // Marking read on the server does not wait for the result, and
                                    // the local status stays Read whatever it returns.
                                    Services.api().readNotification(selectedRobyNotification.getId())
                                            .enqueue(new MyCallback<>(getActivity()));

                                    //Update current notification status
                                    boolean hasUnreadNotificationsQuit = false;

                                    // Recounts unread items across every item loaded so far, since
                                    // later pages were appended to this same list.
                                    for (RobyNotification notification : notifications) {
                                        if (notification.status == RobyNotification.RobyNotificationStatus.RobyNotificationStatusNew) {
                                            hasUnreadNotificationsQuit = true;
                                        }
                                    }
                                    Services.session().setHasUnreadNotifications(hasUnreadNotificationsQuit);
                                }
                                switch (selectedRobyNotification.payload.data.inAppBehavior){
                                    case  RobyNotificationInAppBehaviorPushOverview:
                                        // Unlike the initial handler, this one shows payload.data
                                        // longTitle and longBody.
                                        String title = selectedRobyNotification.payload.data.longTitle;
                                        String body = selectedRobyNotification.payload.data.longBody;
                                        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)){
                                            AlertDialogUtils.showAlertDialog(getContext(),title,body,null);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            });
                            mNotificationsList.setAdapter(mAdapter);
                            mNotifications = notifications;
                        }
                        showPlaceholder();
                    }

                    // Visibility depends on the whole list, so earlier pages stay shown after an
                    // empty later page.
                    if (mNotifications.isEmpty()) {
                        mNotificationsList.setVisibility(View.GONE);
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }

                    else {
                        mNotificationsList.setVisibility(View.VISIBLE);
                        mPlaceholder.setVisibility(View.GONE);
                    }

                }

                else {
                    // An unsuccessful HTTP status removes any pending null row and hides the list.
                    cancelLoadMore();
                    mNotificationsList.setVisibility(View.GONE);
                    mPlaceholder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Document<RobyNotification>> call, Throwable t) {
                super.onFailure(call, t);
                swipeContainer.setRefreshing(false);
                // A timeout offers a retry of this same page, whose answer still needs the
                // load-more state.
                if (!offersRetry(t))
                    cancelLoadMore();
                // After a network failure the list is hidden and the placeholder is shown.
                mNotificationsList.setVisibility(View.GONE);
                mPlaceholder.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showPlaceholder() {
        // Same client or driver choice as the toolbar in onResume.
        if (Services.session().getCurrentUser() == null || Services.session().getCurrentUser().isClient){
            mPlaceholder.setText(Services.dico().getString("dico.client.notifications.empty"));
        }
        else {
            mPlaceholder.setText(Services.dico().getString("dico.driver.notifications.empty"));
        }
    }

    private void initScrollListener() {
        mNotificationsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                // loadMore runs only when no page is in flight and no later page has come back
                // empty.
                if (!isLoading) {
                    if (!hasLoadedMoreButEmpty) {
                        // Fires when the last visible row is the last item; with 20 items that is
                        // position 19.
                        if (layoutManager.findLastVisibleItemPosition() == mNotifications.size() - 1) {
                            //bottom of list!
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    private void loadMore(){
        // This null row is what the response handler removes at existingListSize - 1.
        mNotifications.add(null);
        mAdapter.notifyItemInserted(mNotifications.size() - 1);

        // The page is advanced before refreshData because refreshData reads mCurrentPage.
        mCurrentPage++;
        isLoading    = true;
        refreshData();
    }

    /**
     * Does nothing unless a load-more is pending.
     */
    private void cancelLoadMore() {
        if (isLoading) {
            mNotifications.remove(mNotifications.size() - 1);
            // After the removal, size equals the removed row's index; 21 entries become 20, so row
            // 20 is reported removed.
            mAdapter.notifyItemRemoved(mNotifications.size());
            // Stepping the page back makes the next scroll to the bottom request the same page
            // again.
            mCurrentPage--;
            isLoading = false;
        }
    }
}
