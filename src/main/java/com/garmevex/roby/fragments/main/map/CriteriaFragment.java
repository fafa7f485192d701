/*
 * Builds a checklist of the ride criteria that the config offers, one row per criterion. A row
 * starts ticked when the client's desired criteria already contain that criterion. Toggling a row
 * edits the in-memory user object straight away. The OK button sends that whole user to the update
 * endpoint and goes back once a response arrives. While the screen is up, the navigation activity
 * has its views enabled and its criteria button hidden, and onDestroyView undoes both.
 */
package com.garmevex.roby.fragments.main.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.taxi.DriverProfileServiceItemView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The client ticks the ride criteria the config offers; they are kept in the client's desired
 * criteria and saved to the back end with the button, which then closes the screen.
 */
public class CriteriaFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_criteria;
        autotitle = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getNavigationActivity().setClientToolbar(null);
        getNavigationActivity().enableViews(true);
        getNavigationActivity().hideCriteriaButton();
        final User user = getUser();
        // With no user or no client part, the screen keeps its layout text, has no rows, and the
        // OK button gets no listener.
        if (user == null || user.client == null)
            return;
        ((TextView) view.findViewById(R.id.criteria_title)).setText(Services.dico().getString("dico.client.runRequest.criteria.title"));
        LinearLayout container = view.findViewById(R.id.criteria_container);
        for (final Vehicle.VehicleServiceType criteria : Services.config().getClientDesiredCriterias()) {
            DriverProfileServiceItemView row = new DriverProfileServiceItemView(getContext());
            // The ticked state relies on contains, so the equality of VehicleServiceType decides
            // it. Criteria present in desiredCriterias but not offered by the config get no row
            // and are left as they are.
            row.configure(criteria.getImageFromVehicleServiceType(), criteria.getLocalizedName(), user.client.desiredCriterias.contains(criteria),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This edits the object returned by getUser() directly. Nothing
                            // reaches the back end until OK is pressed, and leaving the screen any
                            // other way does not undo the edits here.
                            if (isChecked)
                                user.client.desiredCriterias.add(criteria);
                            else
                                user.client.desiredCriterias.remove(criteria);
                        }
                    });
            container.addView(row);
        }
        Button validate = view.findViewById(R.id.criteria_validate_action);
        validate.setText(Services.dico().getString("dico.common.navigation.ok"));
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request body is the full user object, carrying the criteria edited above.
                Services.api().userUpdate(user.getId(), user).enqueue(new MyCallback<Document<User>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                        // The screen closes on any HTTP response, whether successful or not.
                        // onFailure is not overridden, so on a network failure the screen stays
                        // open.
                        super.onResponse(call, response);
                        // The answer arrives asynchronously, and by then the fragment may no
                        // longer be attached to an activity.
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detachment there is no navigation activity to restore, so both calls are skipped.
        if (getActivity() != null) {
            getNavigationActivity().enableViews(false);
            getNavigationActivity().showCriteriaButton();
        }
    }
}
