/*
 * Lets a user pick a subscription: the layout's free option plus one radio button per plan fetched
 * from the server, with the current plan pre-selected. onViewCreated requests the plan list, and
 * its callback stores the plans and appends their buttons through addRadioButtons. It then calls
 * refresh, which fetches the user's subscriptions and checks the matching button. On submit, check
 * validates the choice and the terms box, and the checked button's index decides between saving
 * the user as free or opening the card screen with the chosen plan. The stored plans document
 * links the load path to the submit path, so a paid choice relies on the plans having loaded.
 */
package com.garmevex.roby.fragments.main.payment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.NavigationActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.taxi.DriverWaitingFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.StripePlan;
import com.garmevex.roby.service.api.model.StripeSubscription;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class SubscriptionsFragment extends BaseFragment {

    @BindView(R.id.free)
    TextView free;

    @BindView(R.id.free_description)
    AppCompatRadioButton freeRadioButton;

    @BindView(R.id.premium)
    TextView premium;

    @BindView(R.id.r_group)
    RadioGroup radioGroup;

    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.infos)
    TextView infos;

    @BindView(R.id.subscription_friendship)
    TextView subscriptionFriendship;

    @BindView(R.id.subscription_friendship_subtitle)
    TextView subscriptionFriendshipSubtitle;

    @BindView(R.id.subscription_friendship_button)
    Button subscriptionFriendshipButton;

    @BindView(R.id.terms_check)
    AppCompatCheckBox cgu_check;

    @BindView(R.id.terms)
    TextView cgu;

    @BindView(R.id.submit)
    Button submit;

    @BindView(R.id.cancelCta)
    TextView cta;

    /**
     * Plan list from the last stripePlanGetAll response, null until it arrives. Its order matches
     * the plan buttons appended to radioGroup, which is how submit maps a button index back to a
     * plan.
     */
    private Document<StripePlan> plans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads idLayout to inflate the view, so it must be set here, before the view
        // is created.
        idLayout = R.layout.fragment_subscription;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(idLayout, container, false);
        // Fills the annotated fields; onViewCreated and every later method rely on them being
        // bound here.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Navigation views are switched off only under a NavigationActivity; the fragment can also
        // run inside other activities such as ConnexionActivity.
        if(getActivity() instanceof NavigationActivity)
            getNavigationActivity().enableViews(false);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Restores the toolbar and clears the title when the view goes, but only in a MainActivity
        // host.
        if(getActivity() instanceof MainActivity){
            getMainActivity().hideToolBar(false);
            getMainActivity().setTitle(null);
        }
    }

    @Override
    protected void setClickInteraction(final int id) {
        super.setClickInteraction(id);
        switch(id) {
            case R.id.submit:
                if (check()) {
                    // The position of the checked view among all of radioGroup's children, not its
                    // id, decides which branch runs.
                    int radioButtonID = radioGroup.getCheckedRadioButtonId();
                    View radioButton = radioGroup.findViewById(radioButtonID);
                    int idx = radioGroup.indexOfChild(radioButton);
                    // The first child means the free choice, so the user is saved unchanged and no
                    // plan or card is involved.
                    if (idx == 0) {
                        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
                            @Override
                            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                                super.onResponse(call, response);
                                if (response.isSuccessful()) {
                                    // In the connection flow, newConnexion is cleared before
                                    // checkUserAndStart resumes it; any other host moves on to
                                    // DriverWaitingFragment.
                                    if (getActivity() instanceof ConnexionActivity) {
                                        getConnexionActivity().newConnexion = false;
                                        getConnexionActivity().checkUserAndStart();
                                    } else {
                                        getNavigationActivity().navFragment(new DriverWaitingFragment(), false, false, true, false);
                                    }
                                }
                            }
                        });
                    } else {
                        CardListV2Fragment fragment = CardListV2Fragment.newInstance(CardListV2Fragment.MODIFY_CARD);
                        // Plan buttons are appended after two existing children, so child index 2
                        // maps to plans.get(0), 3 to plans.get(1) and so on.
                        fragment.sub = plans.get(idx - 2);
                        navConnection(fragment);
                    }
                }
                break;
        }
    }

    private boolean check(){

        // -1 is RadioGroup's value for no selection. The plan is checked before the terms, so only
        // one alert shows per tap.
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.payment.subscription.errors.missingParameter"), null);
            return false;
        } else if (!cgu_check.isChecked()) {
            AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.payment.subscription.terms.errors.missingParameter"), null);
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        setUI("dico.payment.subscription");
        underlineTextView(R.id.terms);
        underlineTextView(R.id.cancelCta);

        Services.api().stripePlanGetAll().enqueue(new MyCallback<Document<StripePlan>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<StripePlan>> call, Response<Document<StripePlan>> response) {
                super.onResponse(call, response);
                // Without a body no buttons are added. refresh runs only after they exist, because
                // it selects a plan by matching button tags.
                if(response.body() != null) {
                    addRadioButtons(response.body());
                    refresh();
                }
            }
        });


        cgu.setClickable(true);
        cgu.setMovementMethod(LinkMovementMethod.getInstance());
        // In the connection flow the terms text is replaced and the cancel link is hidden.
        if (getActivity() instanceof ConnexionActivity) {
            cgu.setText(Services.dico().getString("dico.payment.subscription.terms"));
            cta.setVisibility(View.GONE);
        }
        Services.dico().getString("dico.payment.subscription.free.title");

        subscriptionFriendshipButton.setText(Services.dico().getString("dico.driver.sponsorship.text1"));
        subscriptionFriendshipSubtitle.setText(Services.dico().getString("dico.driver.sponsorship.text2"));

        free.setText(Services.dico().getString("dico.payment.subscription.title"));
    }


    private void addRadioButtons(Document<StripePlan> plans){
        // The document is kept even when no buttons are added because the fragment has no
        // activity.
        this.plans = plans;
        if(getActivity() != null) {
            for (StripePlan plan : plans.asList()) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.view_check_subsription, radioGroup, false);
                // Each label is looked up by a key built from the plan id.
                radioButton.setText(Services.dico().getString("dico.payment.subscription.plans." + plan.getId() + ".label"));
                radioButton.setTextSize(14);
                // The tag carries the plan id that refresh compares with the current
                // subscription's plan.
                radioButton.setTag(plan.getId());
                radioButton.setTextColor(ColorStateList.valueOf(getColor$(R.color.black)));

                radioGroup.addView(radioButton);
            }
        }
    }

    public void refresh(){
        Services.api().rxExec(getActivity(), Services.api().stripeSubscriptionGetAll()).map(new Function<Document<StripeSubscription>, String>() {
            @Override
            public String apply(Document<StripeSubscription> stripeSubscriptionsDocument) throws Exception {
                StripeSubscription stripeSubscription;
                // The last element is taken as the current subscription; an empty document gives
                // null.
                if (stripeSubscriptionsDocument.size() > 0)
                    stripeSubscription = stripeSubscriptionsDocument.get(stripeSubscriptionsDocument.size() - 1);
                else
                    stripeSubscription = null;


                // A subscription counts only while endedAt is null; an ended one or none at all
                // maps to "free". For example, if the last entry has no endedAt and plan id X,
                // refresh later checks the button tagged X.
                if (stripeSubscription != null && stripeSubscription.endedAt == null) {
                    return stripeSubscription.plan.getId();
                } else {
                    return "free";
                }
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String plan) throws Exception {
                // Clearing first keeps a stale selection from surviving when the plan has changed.
                radioGroup.clearCheck();
                if (getUser() != null && getUser().driverProfileCompleted){
                    if (getActivity() instanceof MainActivity) {
                        getMainActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }

                // "free" selects the layout's free option. The loop still runs, so a child tagged
                // "free" would also be checked.
                if (plan.equals("free")) {
                    radioGroup.check(R.id.free_description);
                }
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i) instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (radioButton.getTag() != null && radioButton.getTag().equals(plan)) {
                            radioGroup.check(radioButton.getId());
                            // The terms box is ticked only when a button matches, so a free user
                            // still has to tick it before submit passes check.
                            cgu_check.setChecked(true);
                        }
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The call's errors are already shown by its callback; the choice is left as is.
                Log.e("SubscriptionsFragment", "" + throwable.getMessage());
            }
        });
    }
}
