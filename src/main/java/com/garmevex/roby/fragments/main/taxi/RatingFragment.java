/*
 * Shows the current user's rating as a one-decimal number and a bar score, with today's date and a
 * text looked up by key. onViewCreated first fills the views from the rating held in the session,
 * picking the driver or client rate. It then requests the user from the API and, on success,
 * stores the returned user in the session and refreshes both views with its rate. onResume sets
 * the navigation toolbar and onDestroyView restores it, in a style that depends on whether the
 * user is a client.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.text.DecimalFormat;
import java.util.Calendar;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class RatingFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and cleared by RatingFragment_ViewBinding.unbind.
     */
    @BindView(R.id.rating_date)
    TextView ratingDate;
    @BindView(R.id.rating_bar)
    CustomRatingBarMenu ratingBar;
    @BindView(R.id.rating)
    TextView rating;
    @BindView(R.id.rating_text)
    TextView ratingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is stored here, before onCreateView, which Android calls after onCreate.
        idLayout = R.layout.fragment_rating;
    }

    @Override
    protected void setClickInteraction(int id) {
        super.setClickInteraction(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().setDriverToolbar("Notation");
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Puts back the toolbar that matches the user's role; when no user is known the toolbar is
        // left as it is, but views are disabled either way.
        if(getUser() != null){
            if(getUser().isClient){
                getNavigationActivity().setClientToolbar(null);
                getMainActivity().resetBurgerColor();
            }else {
                getNavigationActivity().setDriverToolbar(null);
            }
        }
        getNavigationActivity().enableViews(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("driver_rating_display");
        // Pattern 0.0 always shows one decimal: 5 becomes "5.0" and 4.36 becomes "4.4".
        final DecimalFormat df = new DecimalFormat("0.0");
        
        if(getUser().isDriver) {
            rating.setText(df.format(Services.session().getCurrentUser().getDriverRate()));
            ratingBar.setScore((float) Services.session().getCurrentUser().getDriverRate());
        } else {
            rating.setText(df.format(Services.session().getCurrentUser().getClientRate()));
            ratingBar.setScore((float) Services.session().getCurrentUser().getClientRate());
        }

        // The date shown is the device's current date at the moment the view is created, formatted
        // by DateFormat.toDisplay.
        ratingDate.setText(DateFormat.toDisplay(Calendar.getInstance().getTime()));
        ratingText.setText(Services.dico().getString("dico.driver.rating.text"));


        // GET USERS INFOS
        Services.api().userGetOne(Services.session().getCurrentUser().getId()).enqueue(new MyCallback<Document<User>>(getActivity()){
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                // On an error status or an empty body, the values taken from the session stay
                // shown; failures go only to MyCallback's own onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    User user = Services.api().parseUser(response.body());
                    Services.session().setCurrentUser(user);
                    rating.setText(df.format(user.isDriver ? user.getDriverRate() : user.getClientRate()));
                    ratingBar.setScore((float) (user.isDriver ? user.getDriverRate() : user.getClientRate()));
                }
            }

            @Override
            public void onFailure(Call<Document<User>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }
}
