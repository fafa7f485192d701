/*
 * Shows the support options open to the current user as a vertical list and runs the action tied
 * to the tapped option. onCreate sets up the toolbar, picks the client or driver mode list from
 * the config service, and builds the adapter with a click listener. onViewCreated then attaches
 * that adapter and a scroll listener to the bound RecyclerView, and onDestroyView detaches the
 * scroll listener. A tap dials the assistance number, opens an email chooser, or opens the support
 * request list or help center through the Zendesk support SDK, each with client or driver values
 * from the config service.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.tools.IntentBasics;

import java.util.Arrays;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class HelpSupportFragment extends BaseFragment {

    @BindView(R.id.help_support_recycler_view)
    RecyclerView helpSupportRecyclerView;

    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    private HelpSupportAdapter mAdapter;

    private RecyclerView.OnScrollListener mRecyclerViewScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // idLayout must be set here, before onCreateView inflates it.
        idLayout = R.layout.fragment_help_support;
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.client.support.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));

        // Hides the animation as soon as a drag starts. Nothing in this class shows it again, so
        // it stays hidden for the life of the view.
        mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    animationView.setVisibility(View.GONE);
                }
            }
        };

        Config.HelpMode[] helpModes = null;

        // Any user that is not a client gets the driver list. With no user, helpModes stays null
        // and the adapter holds an empty list.
        if (Services.session().getCurrentUser() != null) {
            if (Services.session().getCurrentUser().isClient) {
                helpModes = Services.config().client.support.list;
            } else{
                helpModes = Services.config().driver.support.list;
            }
        }

        mAdapter = new HelpSupportAdapter(getActivity(), helpModes, new HelpSupportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Config.HelpMode helpMode) {
                // Both keep these initial values when no user is logged in, and are passed on
                // unchanged.
                String emailTo = "";
                String phoneNumber = "";

                switch (helpMode) {
                    case HelpModeAssistance:
                        if (Services.session().getCurrentUser() != null) {
                            if (Services.session().getCurrentUser().isClient) {
                                phoneNumber = Services.config().client.support.modules.assistance.phoneNumber;
                            } else{
                                phoneNumber = Services.config().driver.support.modules.assistance.phoneNumber;
                            }
                        }
                        IntentBasics.dialPhoneNumber(getActivity(), phoneNumber);
                        break;
                    case HelpModeMail:
                        // ACTION_SEND carries the address in EXTRA_EMAIL and is wrapped in a
                        // chooser, so the user picks which app sends it.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        if (Services.session().getCurrentUser() != null) {
                            if (Services.session().getCurrentUser().isClient) {
                                emailTo = Services.config().client.support.modules.mail.email;
                            } else{
                                emailTo = Services.config().driver.support.modules.mail.email;
                            }
                        }
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                        startActivity(Intent.createChooser(intent, "Nous contacter"));
                        break;
                    // Opens the user's support request list. The request config goes with it, so a
                    // request created from there carries the subject, tags for platform, role, app
                    // version and run request, and the phone number field. Nothing happens without
                    // a current user.
                    case HelpModeTicketing:
                        if (Services.session().getCurrentUser() != null) {
                            String appVersion = Services.session().getAppVersion();
                            String runRequestId = "null";
                            // The run request tag is the text "null" when REBUDatas holds no run
                            // request.
                            if (REBUDatas.getInstance().runRequest != null) runRequestId = REBUDatas.getInstance().runRequest.getId();
                            // Sends the user's phone number as the custom field with this id.
                            CustomField userPhoneNumber = new CustomField(360019240332L, Services.session().getCurrentUser().phoneNumber);
                            Configuration requestActivityConfig = RequestActivity.builder()
                                    .withRequestSubject("Android ticket")
                                    .withTags("android", "mobile", (Services.session().getCurrentUser().isClient) ? "client" : "driver", "runRequest", appVersion, runRequestId)
                                    .withCustomFields(Arrays.asList(userPhoneNumber))
                                    .config();
                            // A detached fragment has no activity, and in that case the list is
                            // not shown.
                            if (getActivity() != null) RequestListActivity.builder().show(getActivity(), requestActivityConfig);
                        }
                        break;
                    // Opens the help center limited to one article label: "client" for clients and
                    // "taxi" for everyone else. The same request config is passed, so a request
                    // started there is tagged like the ticketing one.
                    case HelpModeKnowledgeBase:
                        if (getActivity() != null && Services.session().getCurrentUser() != null) {
                            String appVersion = Services.session().getAppVersion();
                            String runRequestId = "null";
                            if (REBUDatas.getInstance().runRequest != null) runRequestId = REBUDatas.getInstance().runRequest.getId();
                            CustomField userPhoneNumber = new CustomField(360019240332L, Services.session().getCurrentUser().phoneNumber);
                            Configuration requestActivityConfig = RequestActivity.builder()
                                    .withRequestSubject("Android ticket")
                                    .withTags("android", "mobile", Services.session().getCurrentUser().isClient ? "client" : "driver", "runRequest", appVersion, runRequestId)
                                    .withCustomFields(Arrays.asList(userPhoneNumber))
                                    .config();
                            String labelName = !Services.session().getCurrentUser().isClient ? "taxi" : "client";
                            HelpCenterActivity.builder()
                                    .withLabelNames(labelName)
                                    .show(getActivity(), requestActivityConfig);
                        }
                        break;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // Binding fills helpSupportRecyclerView and animationView before onViewCreated uses them.
        View root =  inflater.inflate(idLayout, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getColor$(R.color.white));

        //Init help support recycler view
        helpSupportRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter comes from onCreate, so a recreated view reuses the same adapter and click
        // listener.
        helpSupportRecyclerView.setAdapter(mAdapter);
        helpSupportRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onCreate creates the listener only once. Detaching it here keeps it from being added
        // twice when the view is recreated, and from touching the old animation view.
        helpSupportRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
    }
}
