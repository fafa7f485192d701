/*
 * Shows the end-of-run rating screen for a client or a driver and sends the chosen score to the
 * API. onCreate picks the role strings that build every dictionary key. onViewCreated fills the
 * texts, colours and starting score, and reacts to each score change. setClickInteraction posts
 * the rating and then routes to the next screen. The mIsEditing flag, set only through the
 * two-argument constructor, separates a first rating after a run from a later edit; in edit mode
 * back leaves and triggers the refresh listener, otherwise back is blocked by an alert.
 */
package com.garmevex.roby.fragments.main.order;

import static com.garmevex.roby.fragments.main.user.FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING;
import static com.garmevex.roby.fragments.main.user.FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.MapFragment;
import com.garmevex.roby.fragments.main.payment.RunHistoryDetailFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.ToggleImageButton;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;

import moe.banana.jsonapi2.Document;

import net.minidev.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class NotationFragment extends BaseFragment {

    @BindView(R.id.submit_feedback_no)
    Button submitFeedbackNo;
    @BindView(R.id.submit_feedback_yes)
    Button submitFeedbackYes;
    @BindView(R.id.bottom_panel_feedback)
    LinearLayout bottomPanelFeedback;
    @BindView(R.id.feedback_text)
    TextView feedbackText;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.infos_courses)
    TextView infosCourses;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.rating_header_container)
    LinearLayout ratingHeaderContainer;
    @BindView(R.id.rate_text)
    TextView rateText;
    @BindView(R.id.rating)
    CustomRatingBarMenu rating;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.bottom_panel)
    LinearLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.addFavoriteButton)
    ToggleImageButton addFavoriteButton;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;

    /**
     * Star label strings read from the dictionary list; index n holds the label for score n+1.
     */
    private JSONArray rate_texts;
    /**
     * Role of the current user and role of the other party, joined into keys such as
     * dico.client.driverRating.
     */
    private String userType;
    private String notUserType;

    /**
     * True when an existing rating is being edited; this changes where submit and back lead.
     */
    private boolean mIsEditing = false;
    private RunHistoryDetailFragment.OnRefreshListener mRefreshListener;

    public NotationFragment() {
        super();
    }

    /**
     * Edit-mode constructor; the listener is told to refresh after the user leaves through back.
     */
    public NotationFragment(boolean isEditing, RunHistoryDetailFragment.OnRefreshListener refreshListener) {
        this();
        mIsEditing = isEditing;
        mRefreshListener = refreshListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView inflates idLayout, so it must be set here, before the view is created.
        idLayout = R.layout.fragment_notation;

        // A null user falls into the else branch and is treated as a driver when keys are built.
        if (getUser() != null && getUser().isClient) {
            userType = "client";
            notUserType = "driver";
        } else {
            userType = "driver";
            notUserType = "client";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(idLayout, container, false);
        // Fills every @BindView field from the inflated view; onViewCreated and the click handler
        // rely on these being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getNavigationActivity() != null) {
            getNavigationActivity().showHelpButtonForRunRequest();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getNavigationActivity() != null) {
            getNavigationActivity().hideHelpButton();
        }
    }

    @Override
    protected void setClickInteraction(int id) {
        super.setClickInteraction(id);
        // The two feedback buttons and the plain submit all post the same rating. id is carried
        // into the callbacks to choose the screen that follows the server reply.
        switch (id) {
            case R.id.submit_feedback_no:
            case R.id.submit_feedback_yes:
            case R.id.submit: {
                // Without a loaded run request nothing is sent and the click has no effect.
                if (getRunRequest() != null) {

                    final RunRequest.Rate rate = new RunRequest.Rate();
                    rate.setValue(rating.getScore());
                    // Tags are always sent as an empty list.
                    rate.tags = new ArrayList<>();

                    // Clients also send the favourite toggle state; drivers send only the score.
                    if (getUser() != null && getUser().isClient) {

                        Services.api().runRequestClientRate(getRunRequest().getId(), rate, addFavoriteButton.isChecked())
                                .enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        super.onResponse(call, response);
                                        // On an unsuccessful response the screen stays as it is,
                                        // after MyCallback's own onResponse has run.
                                        if (!response.isSuccessful()) return;
                                        Services.analytics().logEvent("client_run_rating_click_done");
                                        // Stops real-time updates for this run once the rating is
                                        // stored.
                                        Services.realTimeService().stopListeningCurrentRunRequest();

                                        // The no button and plain submit end the flow. A first
                                        // rating moves on to the next screen. An edit calls this
                                        // fragment's onBackPressed, which in edit mode leaves and
                                        // fires the refresh listener.
                                        if(id == R.id.submit_feedback_no || id == R.id.submit) {
                                            if (!mIsEditing)
                                                goNextClient();
                                            else
                                                NotationFragment.this.onBackPressed();
                                        } else {
                                            if (getNavigationActivity() != null) {
                                                if(mIsEditing) {
                                                    // Only a score above 4 counts as positive: 5 gives
                                                    // the positive feedback type, and 4 or less gives
                                                    // the negative one.
                                                    FeedbackFragment feedbackFragment = new FeedbackFragment(getRunRequest(), rate.getValue() > 4 ? FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING : FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING);
                                                    feedbackFragment.setRefreshListener(mRefreshListener);
                                                    feedbackFragment.setIsEditing(true);
                                                    // In edit mode the feedback screen is pushed with
                                                    // the same refresh listener and the edit flag; a
                                                    // first rating instead replaces this screen.
                                                    getNavigationActivity().navFragment(feedbackFragment, false, false, true, true);
                                                } else {
                                                    getNavigationActivity().navigateReplaceToFragment(new FeedbackFragment(getRunRequest(), rate.getValue() > 4 ? FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING : FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING));
                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        // The driver path mirrors the client path, with its own endpoint and
                        // analytics event, and goNextDriver as the next step.
                        Services.api().runRequestDriverRate(getRunRequest().getId(), rate)
                                .enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        super.onResponse(call, response);
                                        if (!response.isSuccessful()) return;
                                        Services.analytics().logEvent("driver_run_rating_click_done");
                                        Services.realTimeService().stopListeningCurrentRunRequest();

                                        if(id == R.id.submit_feedback_no || id == R.id.submit) {
                                            if (!mIsEditing)
                                                goNextDriver();
                                            else
                                                NotationFragment.this.onBackPressed();
                                        } else {
                                            if (getNavigationActivity() != null) {
                                                if(mIsEditing) {
                                                    FeedbackFragment feedbackFragment = new FeedbackFragment(getRunRequest(), rate.getValue() > 4 ? FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING : FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING);
                                                    feedbackFragment.setRefreshListener(mRefreshListener);
                                                    feedbackFragment.setIsEditing(true);
                                                    getNavigationActivity().navFragment(feedbackFragment, false, false, true, true);
                                                } else {
                                                    getNavigationActivity().navigateReplaceToFragment(new FeedbackFragment(getRunRequest(), rate.getValue() > 4 ? FEEDBACK_FRAGMENT_TYPE_POSITIVE_RATING : FEEDBACK_FRAGMENT_TYPE_NEGATIVE_RATING));
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    private void goNextDriver() {
        // Asks the main activity to reset its host view with these flags; skipped when no main
        // activity is available.
        if ( getMainActivity() != null ) {
            getMainActivity().resetHostTaxi(true, false, false);
        }
    }

    private void goNextClient() {
        if (getNavigationActivity() != null) {
            // Clients return to the map in its before-search state, with the needrating argument
            // set to true.
            MapFragment mapFragment = new MapFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
            bundle.putSerializable("MAP_FRAGMENT_NEEDRATING_KEY", true);
            mapFragment.setArguments(bundle);
            getNavigationActivity().navigateReplaceToFragment(mapFragment);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All user-dependent setup is skipped when there is no user; the role-neutral setup below
        // still runs.
        if (getUser() != null) {
            if (getUser().isClient)
                Services.analytics().logEvent("client_run_rating_display");
            else
                Services.analytics().logEvent("driver_run_rating_display");

            if (getNavigationActivity() != null) {
                // The toolbar choice reads isDriver, while the other branches here read isClient.
                if ( getUser().isDriver ) {
                    getNavigationActivity().setDriverToolbar(null);
                } else {
                    getNavigationActivity().setClientToolbar(null);
                }

                getNavigationActivity().hideMenuButton();
            }
            if (getUser().isClient) {
                setClientUI();
            }
            bottomDebugView.configureView(getRunRequest(), getUser());
        }

        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Starts the favourite toggle from the run's driver data; a client submit sends its
        // checked state.
        if (getRunRequest() != null && getRunRequest().driverData != null) {
            addFavoriteButton.setChecked(getRunRequest().driverData.isFavoriteDriver);
        }

        // Loaded before the score listener is set, since every score change indexes into this
        // list.
        rate_texts = (JSONArray) Services.dico().get("dico.common.lists.rating.stars");
        // setUI receives the role prefix, for example dico.driver.clientRating for a driver.
        setUI("dico." + userType + "." + notUserType + "Rating");

        feedbackText.setText(Services.dico().getString("dico." + userType + "." + notUserType + "Rating.feedbacks.description"));
        submitFeedbackYes.setText(Services.dico().getString("dico." + userType + "." + notUserType + "Rating.feedbacks.actions.yes").toUpperCase());
        submitFeedbackNo.setText(Services.dico().getString("dico." + userType + "." + notUserType + "Rating.feedbacks.actions.no").toUpperCase());

        // Looks the view up by id instead of through infosCourses; both refer to
        // R.id.infos_courses.
        if (getRunRequest() != null)
            ((TextView) $(R.id.infos_courses)).setText(getRunRequest().getNotationsInfos());

        // Runs after setClientUI, so for a client this light gray replaces the white set there.
        subtitle.setTextColor(getUser() != null && getUser().isDriver ? Color.WHITE : getColor$(R.color.light_gray));

        rating.setOnScoreChanged(new CustomRatingBarMenu.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                // A score below 1 is raised to 1 and written back to the bar, so this callback
                // never leaves zero stars selected.
                if (score < 1) {
                    score = 1;
                    rating.setScore(score);
                }
                // Fractional scores index by their integer part: 3.5 gives index 2, the third
                // label. A score above the list size leaves the label unchanged.
                if (score - 1 >= 0 && score <= rate_texts.size()) {
                    rateText.setText(String.valueOf(rate_texts.get((int) (score - 1))));
                }
                // A score above 4 shows the success subtitle, and 4 or less shows the failed one.
                // The explicit key here names the same key setRateUI just built for that role.
                if (score > 4) {
                    if (Services.session().getCurrentUser().isClient)
                        addFavoriteButton.setVisibility(View.VISIBLE);
                    setRateUI(true);
                    if (getUser().isClient) {
                        subtitle.setText(Services.dico().getString("dico.client.driverRating.successSubtitle"));
                    } else {
                        subtitle.setText(Services.dico().getString("dico.driver.clientRating.successSubtitle"));
                    }
                } else {
                    if (Services.session().getCurrentUser().isClient)
                        addFavoriteButton.setVisibility(View.VISIBLE);
                    setRateUI(false);
                    if (getUser().isClient) {
                        subtitle.setText(Services.dico().getString("dico.client.driverRating.failedSubtitle"));
                    } else {
                        subtitle.setText(Services.dico().getString("dico.driver.clientRating.failedSubtitle"));
                    }
                }
            }
        });

        // Shows the feedback widgets with the success subtitle before any stored score is applied.
        setRateUI(true);

        if (getUser() != null && getUser().isClient) {
            // A client with a stored rating sees it again. With none, the feedback widgets stay
            // hidden until the first score change calls setRateUI.
            if (getRunRequest() != null && getRunRequest().clientRate != null && getRunRequest().clientRate.getValue() > 0) {
                rating.setScore((float) getRunRequest().clientRate.getValue());
            } else {
                subtitle.setVisibility(View.INVISIBLE);
                feedbackText.setVisibility(View.INVISIBLE);
                bottomPanelFeedback.setVisibility(View.INVISIBLE);
            }
        } else {
            if (getRunRequest() != null && getRunRequest().driverRate != null && getRunRequest().driverRate.getValue() > 0) {
                rating.setScore((float) getRunRequest().driverRate.getValue());
            } else {
                // Drivers without a stored rating start at 5 stars.
                rating.setScore(5.f);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Edit mode leaves normally and then asks the history to refresh. A first rating cannot be
        // left with back and shows an alert instead.
        if (mIsEditing) {
            super.onBackPressed();
            if(mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.missingRating"), null);
        }
    }

    /**
     * Makes the feedback widgets visible and sets the subtitle from the role keys: successSubtitle
     * when true, failedSubtitle when false.
     */
    private void setRateUI(boolean isSuccess) {
        subtitle.setVisibility(View.VISIBLE);
        feedbackText.setVisibility(View.VISIBLE);
        bottomPanelFeedback.setVisibility(View.VISIBLE);

        if (isSuccess) {
            subtitle.setText(Services.dico().getString("dico." + userType + "." + notUserType + "Rating.successSubtitle"));
        } else {
            subtitle.setText(Services.dico().getString("dico." + userType + "." + notUserType + "Rating.failedSubtitle"));
        }
    }

    /**
     * Client colour scheme: a dark header with light text, a white body and dark rate text; also
     * shows the favourite toggle.
     */
    private void setClientUI() {
        ratingHeaderContainer.setBackgroundColor(getColor$(R.color.black_taxi));
        title.setTextColor(getColor$(R.color.white));
        infosCourses.setTextColor(getColor$(R.color.light_gray));
        date.setTextColor(getColor$(R.color.light_gray));
        mainContainer.setBackgroundColor(getColor$(R.color.white));
        rateText.setTextColor(getColor$(R.color.black_taxi));
        subtitle.setTextColor(getColor$(R.color.white));
        addFavoriteButton.setVisibility(View.VISIBLE);
    }
}
