/*
 * Shows a list of feedback reasons for a run request and sends the chosen ones to the server.
 * onCreate picks reason keys from the configuration by feedback type and looks up their labels in
 * the dictionary. onViewCreated hands both lists to ChoiceAdapter, whose clicks report the
 * selection back into selectedTags. The fragment then shows the comment box when "other" is picked
 * and enables submit only while something is selected. Submitting posts a FeedbackAction; after a
 * response, goToNextScreen returns to the caller, opens the client map or resets the driver
 * screen.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.action.FeedbackAction;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackFragment extends BaseFragment
{
    @BindView(R.id.feedback_header)
    TextView feedbackHeader;
    @BindView(R.id.feedback_recycler_view)
    RecyclerView feedbackRecyclerView;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    @BindView(R.id.feedback_comment)
    CardView feedbackComment;
    @BindView(R.id.feedback_comment_text)
    AppCompatEditText feedbackCommentText;
    @BindView(R.id.feeback_validation_button)
    Button feebackValidationButton;

    /**
     * Comments must be longer than this, not equal to it: 32 characters are rejected and 33 are
     * accepted by the check in the submit handler.
     */
    public static final int MIN_COMMENT_CHARS = 32;


    public enum FeedbackFragmentType{
        FEEDBACK_FRAGMENT_TYPE_UNKNOWN,
        FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING,
        FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING,
        FEEDBACK_FRAGMENT_TYPE_CANCEL
    }

    /**
     * Set only by the constructors that take a run request; with the no-argument constructor it
     * stays null and the submit button does nothing.
     */
    private RunRequest currentRunRequest;

    Unbinder unbinder;

    /**
     * Parallel lists filled in onCreate: tagsKeys at index i is the key sent to the server and
     * tagsValues at index i is the label shown for it. Both stay null when no user is available,
     * and the adapter then shows no rows.
     */
    private ArrayList<String> tagsKeys, tagsValues;
    /**
     * Insertion-ordered copy of the adapter's selection. It is replaced on each click and sent as
     * is in the FeedbackAction.
     */
    private LinkedHashSet<String> selectedTags = new LinkedHashSet<>();

    /**
     * Tag key that makes the free-text comment visible and mandatory.
     */
    public static final String OTHER = "other";

    /**
     * Defaults to the cancellation flow when the fragment is built with the no-argument
     * constructor.
     */
    private FeedbackFragmentType type = FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL;

    /**
     * When true, a successful submit returns to the previous screen and asks mRefreshListener to
     * reload, instead of moving on to the map or host screen.
     */
    private boolean mIsEditing = false;
    /**
     * Selects the "userCancellation" dictionary branch rather than "cancellation" for the cancel
     * texts.
     */
    private boolean userCancelled;

    private RunHistoryDetailFragment.OnRefreshListener mRefreshListener;

    public FeedbackFragment()
    {
    }

    public FeedbackFragment(RunRequest runRequest, FeedbackFragmentType type)
    {
        currentRunRequest = runRequest;
        this.type = type;
    }

    public FeedbackFragment(RunRequest runRequest, FeedbackFragmentType type, boolean userCancelled)
    {
        currentRunRequest = runRequest;
        this.type = type;
        this.userCancelled = userCancelled;
    }

    public void setIsEditing(boolean editing)
    {
        this.mIsEditing = editing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        idLayout = R.layout.fragment_feedback;

        User user = getUser();
        if (user != null)
        {
            // Maps each tag key to its display label; the cast expects the dictionary entry to be
            // a String-to-String HashMap.
            HashMap<String, String> map = ((HashMap<String, String>)Services.dico().get("dico.common.lists.feedbackTags"));
            String[] tagkeys;
            // Rating types pass true for positive and false for negative; UNKNOWN yields an empty
            // tag list.
            switch (type)
            {
                case FEEDBACK_FRAGMENT_TYPE_UNKNOWN:
                default:
                    tagkeys = new String[]{};
                    break;
                case FEEDBACK_FRAGMENT_TYPE_CANCEL:
                    tagkeys = Services.config().getCancelFeedbackTags(getUser().isClient, currentRunRequest);
                    break;
                case FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING:
                    tagkeys = Services.config().getRatingFeedbackTags(getUser().isClient, currentRunRequest, true);
                    break;
                case FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING:
                    tagkeys = Services.config().getRatingFeedbackTags(getUser().isClient, currentRunRequest, false);
                    break;
            }


           tagsValues = new ArrayList<>();
           // A null array from the configuration gives empty lists rather than null, so the
           // adapter gets zero rows. Labels are added in key order, so index i of both lists
           // refers to the same tag.
           if (tagkeys != null)
           {
               tagsKeys = new ArrayList<>(Arrays.asList(tagkeys));
               for (String key : tagkeys)
               {
                   tagsValues.add(map.get(key));
               }
           } else
           {
               tagsKeys = new ArrayList<>();
           }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getNavigationActivity() != null)
        {
            // Shown here and hidden again in onStop, so the help button is visible only while this
            // screen is started.
            getNavigationActivity().showHelpButtonForRunRequest(getColor$(R.color.white));

        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (getNavigationActivity() != null)
        {
            getNavigationActivity().hideHelpButton();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getNavigationActivity().hideMenuButton();

        if (getUser() != null)
        {
            setTexts();
        }

        bottomDebugView.configureView(getRunRequest(), getUser());

        // The listener gets the adapter's own selection list; building a new set from it keeps
        // this fragment's state apart from later adapter edits. The last constructor argument
        // allows multiple selection for both rating types, while cancellation and unknown types
        // allow one reason at a time.
        ChoiceAdapter adapter = new ChoiceAdapter(tagsKeys, tagsValues, new OnSelectionListener()
        {
            @Override
            public void onKeysSelected(ArrayList<String> keys)
            {
                selectedTags = new LinkedHashSet<>(keys);
                // Picking "other" shows the comment card, and unselecting it hides the card again;
                // any text already typed stays in the field.
                if (selectedTags.contains(OTHER))
                {
                    feedbackComment.setVisibility(View.VISIBLE);
                } else
                {
                    feedbackComment.setVisibility(View.GONE);
                }
                feebackValidationButton.setEnabled(!selectedTags.isEmpty());
                feebackValidationButton.setBackgroundResource(!selectedTags.isEmpty() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg);
            }
        }, type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING || type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING);

        feedbackRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedbackRecyclerView.setAdapter(adapter);
        // The button starts disabled and grey until the first selection arrives through the
        // listener above.
        adapter.notifyDataSetChanged();
        feebackValidationButton.setEnabled(false);
        feebackValidationButton.setBackgroundResource(R.drawable.button_grey_bg);
        feebackValidationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentRunRequest != null)
                {
                    String commentStr = "";
                    // The comment is read only when "other" is selected; otherwise an empty string
                    // is sent.
                    if (selectedTags.contains(OTHER))
                    {
                        if (!TextUtils.isEmpty(feedbackCommentText.getText()) && feedbackCommentText.getText().length() > MIN_COMMENT_CHARS)
                        {
                            commentStr = feedbackCommentText.getText().toString();
                        }
                        else {
                            // Example: for a driver in the cancel flow with userCancelled set, the
                            // key becomes
                            // dico.driver.runRequest.feedbacks.userCancellation.errors.commentRequirements.
                            // After the alert the handler returns without calling the server.
                            AlertDialogUtils.showErrorAlertDialog(getActivity(),
                                                                  Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.%s.errors.commentRequirements", getUser().isClient ? "client" : "driver",
                                                                                                          (type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING ||
                                                                                                           type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING) ? "rating" : typeOfCancellation())), null);
                            return;
                        }
                    }


                    // The request carries the run request id, the ordered tag set and the comment.
                    // Only onResponse moves on, so after a failure the user stays on this screen
                    // and can press submit again.
                    Services.api().feedbackAction(currentRunRequest.getId(), new FeedbackAction(selectedTags, commentStr)).enqueue(new MyCallback<Document<FeedbackAction>>(getActivity())
                    {
                        @Override
                        public void onResponse(Call<Document<FeedbackAction>> call, Response<Document<FeedbackAction>> response)
                        {
                            super.onResponse(call, response);
                            goToNextScreen();
                        }

                        @Override
                        public void onFailure(Call<Document<FeedbackAction>> call, Throwable t)
                        {
                            super.onFailure(call, t);
                        }
                    });
                }
            }
        });
    }

    /**
     * Chooses the dictionary segment for cancellation texts: "userCancellation" when the flag was
     * passed as true, "cancellation" otherwise.
     */
    private String typeOfCancellation()
    {
        if (userCancelled)
        {
            return "userCancellation";
        }
        return "cancellation";
    }

    @Override
    public void onBackPressed()
    {
        // user can't do backPressed on this screen, so do nothing
    }

    public void setRefreshListener(RunHistoryDetailFragment.OnRefreshListener mRefreshListener)
    {
        this.mRefreshListener = mRefreshListener;
    }

    /**
     * Fills the toolbar title, header, button label and comment hint from keys built from the role
     * ("client" or "driver") and the flow. For example, a client rating uses
     * dico.client.runRequest.feedbacks.rating.title. UNKNOWN matches no case and leaves the
     * layout's texts as they are.
     */
    private void setTexts()
    {
        switch (type)
        {
            case FEEDBACK_FRAGMENT_TYPE_CANCEL:
                getNavigationActivity().setDriverToolbar(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.%s.title", getUser().isClient ? "client" : "driver", typeOfCancellation())));
                feedbackHeader.setText(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.%s.subtitle", getUser().isClient ? "client" : "driver", typeOfCancellation())));
                feebackValidationButton.setText(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.%s.submit", getUser().isClient ? "client" : "driver", typeOfCancellation())));
                feedbackCommentText.setHint(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.%s.commentPlaceholder", getUser().isClient ? "client" : "driver", typeOfCancellation())));
                break;
            case FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING:
            case FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING:
                getNavigationActivity().setDriverToolbar(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.rating.title", getUser().isClient ? "client" : "driver")));
                feedbackHeader.setText(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.rating.subtitle",getUser().isClient ? "client" : "driver")));
                feebackValidationButton.setText(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.rating.submit", getUser().isClient ? "client" : "driver")));
                feedbackCommentText.setHint(Services.dico().getString(String.format("dico.%s.runRequest.feedbacks.rating.commentPlaceholder", getUser().isClient ? "client" : "driver")));
                break;
        }
    }

    private void goToNextScreen()
    {
        if (mIsEditing)
        {
            // Calls the base class handler directly, because this class's own onBackPressed
            // ignores back presses.
            super.onBackPressed();
            if (mRefreshListener != null)
            {
                mRefreshListener.onRefresh();
            }
        } else
        {
            // A null user, or one that is neither client nor driver, gets no navigation after
            // submitting.
            if (getUser() != null && getUser().isClient)
            {
                MapFragment mapFragment = new MapFragment();
                Bundle bundle = new Bundle();
                // The map opens in its before-search state, and rating flows also set the
                // need-rating flag in its arguments.
                bundle.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
                if (type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING || type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING)
                {
                    bundle.putSerializable("MAP_FRAGMENT_NEEDRATING_KEY", true);
                }
                mapFragment.setArguments(bundle);
                if (getMainActivity() != null)
                {
                    getMainActivity().navigateReplaceToFragment(mapFragment);
                }
            } else if (getUser() != null && getUser().isDriver)
            {
                if (getMainActivity() != null)
                {
                    // The first argument tells whether this feedback came from a rating; the other
                    // two flags are always false from here.
                    getMainActivity().resetHostTaxi(type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING || type == FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING, false, false);
                }

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields from the returned view, so those fields are usable only after
        // this call.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Lists tag labels, each with a radio button, and tracks which keys are selected. Keys drive
     * selection and values drive display, both indexed by adapter position.
     */
    public class ChoiceAdapter extends RecyclerView.Adapter<FeedbackFragment.ChoiceAdapter.ViewHolder>
    {
        private ArrayList<String> keys;
        private ArrayList<String> values;
        /**
         * Holds the selected keys in click order; after every click the whole list is passed to
         * the callback.
         */
        private ArrayList<String> selectedKeys = new ArrayList<>();
        private boolean allowsMultipleSelection = false;
        private OnSelectionListener callback;

        public ChoiceAdapter(ArrayList<String> keys, ArrayList<String> values, OnSelectionListener callback, boolean isMulti)
        {
            this.keys = keys;
            this.values = values;
            this.callback = callback;
            this.allowsMultipleSelection = isMulti;

        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.single_choice_item_text)
            TextView choiceName;
            @BindView(R.id.single_choice_item_radio)
            AppCompatRadioButton radioButton;

            public ViewHolder(View itemView, OnSelectionListener callback)
            {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // A minus sign on a state attribute means "not in that state", so the first entry
                // colours unchecked buttons black_taxi and the second colours checked ones
                // mandarine.
                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}
                };

                int[] colors = new int[]{getColor$(R.color.black_taxi), getColor$(R.color.mandarine)};
                ColorStateList myList = new ColorStateList(states, colors);

                radioButton.setSupportButtonTintList(myList);

                // One listener serves both the radio button and the whole row, so tapping either
                // one toggles the same key.
                View.OnClickListener listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at click time, so it reflects the row's current
                        // place in the list.
                        String key = keys.get(getAdapterPosition());
                        // In single-choice mode the list is cleared first, so tapping the selected
                        // row keeps it selected: with [a], tapping a clears the list to [] and
                        // then adds a back. In multiple mode the same tap removes a.
                        if (!allowsMultipleSelection)
                        {
                            selectedKeys.clear();
                        }
                        if (selectedKeys.contains(key))
                        {
                            selectedKeys.remove(key);
                        } else
                        {
                            selectedKeys.add(key);
                        }
                        // Rebinds every row so each radio button's checked state is redrawn from
                        // selectedKeys.
                        notifyDataSetChanged();
                        if (callback != null)
                        {
                            callback.onKeysSelected(selectedKeys);
                        }
                    }
                };
                radioButton.setOnClickListener(listener);
                itemView.setOnClickListener(listener);
            }
        }

        @Override
        public FeedbackFragment.ChoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View item = View.inflate(parent.getContext(), R.layout.single_choice_item_layout, null);
            return new FeedbackFragment.ChoiceAdapter.ViewHolder(item, callback);
        }

        @Override
        public void onBindViewHolder(FeedbackFragment.ChoiceAdapter.ViewHolder holder, int position)
        {
            holder.choiceName.setText(values.get(position));
            // The checked state comes only from selectedKeys, so a recycled row never keeps a
            // check from its previous item.
            holder.radioButton.setChecked(selectedKeys.contains(keys.get(position)));
        }

        @Override
        public int getItemCount()
        {
            // Row count follows values; a null list, as when no user existed in onCreate, gives
            // zero rows.
            return values != null ? values.size() : 0;
        }
    }

    /**
     * Callback through which ChoiceAdapter reports the full selection after every click.
     */
    public abstract class OnSelectionListener
    {

        public abstract void onKeysSelected(ArrayList<String> keys);
    }


}
