/*
 * Lists the current user's favourite drivers, lets the user reorder them by dragging and remove
 * them by swiping, and saves the changes to the server. The list lives on the user returned by
 * getUser(). Touch helper callbacks edit that list in place and notify the adapter. userUpdate
 * then sends the whole user, and the parsed reply replaces the session user. refreshData reloads
 * the user with userGetOne on view creation, on pull-to-refresh and after any failed save, and
 * switches between the list and a placeholder. A toolbar edit button toggles edit mode.
 */
package com.garmevex.roby.fragments.main.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.payment.VerticalSpaceItemDecoration;
import com.garmevex.roby.gui.touchAdapter.ItemTouchHelperAdapter;
import com.garmevex.roby.gui.touchAdapter.SimpleItemTouchHelperCallback;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class FavoriteDriversFragment extends BaseFragment implements ItemTouchHelperAdapter {

    @BindView(R.id.favorite_drivers_list)
    RecyclerView mPaymentsList;
    /**
     * Shown instead of the list when there are no favourite drivers or loading fails.
     */
    @BindView(R.id.favorite_drivers_placeholder) TextView mPlaceholder;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.hint_left_icon)
    AppCompatImageView mHintLeftIcon;
    @BindView(R.id.hint_title)
    AppCompatTextView mHintTitle;
    @BindView(R.id.hint_subtitle)
    AppCompatTextView mHintSubtitle;
    @BindView(R.id.hint_close_button)
    AppCompatImageButton mHintCloseButton;
    @BindView(R.id.hint_container)
    RelativeLayout mHintContainer;

    private FavoriteDriversAdapter mAdapter;
    /**
     * Toggled by the toolbar edit button; each toggle is also passed to mCallback.setEditing.
     */
    private boolean mEditing = false;
    private ItemTouchHelper mItemTouchHelper;
    private SimpleItemTouchHelperCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreateView reads idLayout to choose the layout it inflates.
        this.idLayout = R.layout.fragment_favorite_drivers;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The toolbar title, enabled state and icon colour are applied on every resume and reset
        // in onDestroyView.
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the toolbar changes made in onResume and onViewCreated, including the edit
        // button added there.
        getNavigationActivity().setDriverToolbar(null);
        getNavigationActivity().enableViews(false);
        getNavigationActivity().hideEditButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(idLayout, container, false);
        ButterKnife.bind(this, inflatedView);
        return inflatedView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlaceholder.setText(Services.dico().getString("dico.clientFavoriteDrivers.placeholder"));
        mHintTitle.setText(Services.dico().getString("dico.client.favoriteDrivers.title"));
        mHintSubtitle.setText(Services.dico().getString("dico.client.favoriteDrivers.description"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mPaymentsList.setLayoutManager(layoutManager);


        // densityDpi / 160 is the dp-to-pixel scale. For example, 480 dpi gives 3.0, so the 8 dp
        // gap between rows becomes 24 px.
        float pixDensity = getContext().getResources().getDisplayMetrics().densityDpi / 160.f;
        float spacing = 8 * pixDensity;
        mPaymentsList.addItemDecoration(new VerticalSpaceItemDecoration((int) spacing));

        mHintCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHintContainer.setVisibility(View.GONE);
            }
        });

        // mCallback is assigned further down in this method; a click can only arrive after
        // onViewCreated returns, so it is set by then.
        getNavigationActivity().showEditButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditing = !mEditing;
                // Pull-to-refresh is off while editing, since a reload replaces the session user
                // and the adapter's list.
                swipeContainer.setEnabled(!mEditing);
                getNavigationActivity().updateEditIcon(mEditing);
                mCallback.setEditing(mEditing);

                // Only leaving edit mode triggers this save; all reorderings made while editing
                // are sent in one update of the whole user.
                if (!mEditing) {
                    Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
                        @Override
                        public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                            super.onResponse(call, response);

                            if (response.isSuccessful()) {
                                User user = Services.api().parseUser(response.body());
                                Services.session().setCurrentUser(user);
                                // The list is re-read through getUser() after the session user was
                                // replaced, so the adapter points at the server's version.
                                mAdapter.updateItems(getUser().getClientFavoriteDrivers());
                            } else {
                                // On a rejected save, the server's copy is reloaded so the screen
                                // matches what was stored.
                                refreshData();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Document<User>> call, @NonNull Throwable t) {
                            super.onFailure(call, t);
                            refreshData();
                        }
                    });
                }
            }
        });

        // The touch helper reports moves and dismissals back to this fragment through onItemMove
        // and onItemDismiss.
        mCallback = new SimpleItemTouchHelperCallback(this);
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(mPaymentsList);

        mAdapter = new FavoriteDriversAdapter(getActivity(), getUser() != null ? getUser().getClientFavoriteDrivers() : new ArrayList<User>());
        // Fires on the notifyItemRemoved in onItemDismiss, so the placeholder appears as soon as
        // the last row is swiped away.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkAdapterIsEmpty();
            }
        });
        mPaymentsList.setAdapter(mAdapter);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        refreshData();
    }

    /**
     * The placeholder is visible exactly when the adapter has no rows.
     */
    private void checkAdapterIsEmpty() {
        if (mAdapter.getItemCount() == 0) mPlaceholder.setVisibility(View.VISIBLE);
        else mPlaceholder.setVisibility(View.GONE);
    }

    private void refreshData() {
        Services.api().userGetOne(getUser().getId()).enqueue(new MyCallback<Document<User>>(getContext()) {
            @Override
            public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                super.onResponse(call, response);
                // The refresh spinner is stopped for both successful and error responses.
                swipeContainer.setRefreshing(false);

                if (response.isSuccessful()) {
                    if (response.isSuccessful()) {
                        User user = Services.api().parseUser(response.body());
                        Services.session().setCurrentUser(user);

                    }

                    // Visibility is decided from the session user's list after any replacement; a
                    // null or empty list shows the placeholder.
                    if (getUser().getClientFavoriteDrivers() != null && getUser().getClientFavoriteDrivers().size() > 0) {
                        mPaymentsList.setVisibility(View.VISIBLE);
                        mPlaceholder.setVisibility(View.GONE);
                    } else {
                        mPaymentsList.setVisibility(View.GONE);
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPaymentsList.setVisibility(View.GONE);
                    mPlaceholder.setVisibility(View.VISIBLE);
                }
                // Runs for both branches. After an error response, the adapter receives the
                // existing session user's list while the list view stays hidden.
                mAdapter.updateItems(getUser().getClientFavoriteDrivers());
            }

            @Override
            public void onFailure(@NonNull Call<Document<User>> call, @NonNull Throwable t) {
                super.onFailure(call, t);
                swipeContainer.setRefreshing(false);
                // On a network failure the adapter keeps its current items; only the list is
                // hidden.
                mPaymentsList.setVisibility(View.GONE);
                mPlaceholder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called when a row is swiped away. The row is removed locally first so it disappears at once,
     * then the user is saved. position is final so the callbacks can reuse it.
     */
    @Override
    public void onItemDismiss(final int position) {
        // The list shrinks before the notify call, so the adapter's count already matches when
        // RecyclerView queries it.
        getUser().removeClientFavoriteDrivers(position);
        mAdapter.notifyItemRemoved(position);

        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(@NonNull Call<Document<User>> call, @NonNull Response<Document<User>> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    User user = Services.api().parseUser(response.body());
                    Services.session().setCurrentUser(user);
                    mAdapter.notifyItemChanged(position);
                    // updateItems redraws every row from the server's list, which supersedes the
                    // single-row change notified just above.
                    mAdapter.updateItems(getUser().getClientFavoriteDrivers());
                    checkAdapterIsEmpty();
                } else {
                    // A failed save reloads from the server, which restores the removed driver if
                    // the server still has it.
                    refreshData();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Document<User>> call, @NonNull Throwable t) {
                super.onFailure(call, t);
                refreshData();
            }
        });
    }

    /**
     * Swaps the two entries only locally; the new order is saved when edit mode is turned off.
     * Returning true tells ItemTouchHelper the move was accepted.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        getUser().swapClientFavoriteDrivers(fromPosition, toPosition);
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
