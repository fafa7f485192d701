/*
 * Shows the screen that follows a successful registration and sends the user on into the app.
 * onCreate picks the layout, onCreateView binds the views, onViewCreated fills them in, and
 * onDestroyView releases them. The current user decides both the look and the way out. A driver
 * gets driver colours, a welcome text naming the vehicle type and city, and a submit that logs in
 * with a community group link. Anyone else, including when no user is loaded, gets the client look
 * and a submit that opens the main activity.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class RegisterSummaryFragment extends BaseFragment {

    @BindView(R.id.summary)
    AppCompatTextView summary;
    @BindView(R.id.bottom_text)
    AppCompatTextView bottomText;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.img_welcome)
    ImageView imgWelcome;
    @BindView(R.id.wa_image)
    ImageView waImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreate runs before onCreateView in the fragment lifecycle, so the
        // layout id is already in place when the view is built.
        idLayout = R.layout.fragment_registration_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        summary.setText(Services.dico().getString("dico.authentication.register.registrationSuccess"));
        submit.setText(Services.dico().getString("dico.common.navigation.validate"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.hideKeyboard(getActivity());

                // A null user falls to the client path, so the driver fields read below are only
                // touched when a user exists and is a driver.
                if (getUser() != null && getUser().isDriver) {
                    // The link is looked up from the installation region together with the
                    // driver's vehicle type.
                    String communityGroupLink = Services.config().getCommunityGroupLink(
                            Services.installationManager().getRegion(),
                            getUser().driver.vehicle.vehicleType);
                    getConnexionActivity().loginUser(communityGroupLink);
                } else {
                    // Finishing the connexion activity removes it from the back stack, so Back
                    // does not return to registration. The link or notification that opened the
                    // app is handed on, as loginUser does.
                    Intent main = new Intent(getConnexionActivity(), MainActivity.class);
                    if (getConnexionActivity().getIntent().getExtras() != null)
                        main.putExtras(getConnexionActivity().getIntent().getExtras());
                    main.setData(getConnexionActivity().getIntent().getData());
                    startActivity(main);
                    if (getConnexionActivity() != null) {
                        getConnexionActivity().finish();
                    }
                }
            }
        });
        if (this.getUser() != null && this.getUser().isDriver) {
            configureForDriver();
            // Replaces the generic validate label set above with the driver wording.
            submit.setText(Services.dico().getString("dico.authentication.driverRegistration.step15.submit"));
            summary.setText(Services.dico().getString("dico.authentication.register.registrationSuccess"));
            // getStringWithReplace fills the vehicle type placeholder, then String.replace swaps
            // every ${city} for the region's city; with vehicle Car and city Lyon, a text of
            // "${vehicleType} in ${city}" becomes "Car in Lyon".
            bottomText.setText(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step15.text",
                    "${vehicleType}", this.getUser().driver.vehicle.vehicleType.getLocalizedName()).replace("${city}",
                    Services.installationManager().getRegion().city));
            getConnexionActivity().setDriverToolbar(false, 0);
            imgWelcome.setImageDrawable(getResources().getDrawable(R.drawable.ic_subscription_driver_welcome));
        } else {
            getConnexionActivity().setClientToolbar(false, 0);
            imgWelcome.setImageDrawable(getResources().getDrawable(R.drawable.ic_subscription_validation));
            // Clients see no second image and no bottom text, and GONE also frees the space those
            // views took.
            waImage.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
        }
    }
    Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Bound once the base view exists, so onViewCreated, which runs next, finds every field
        // set.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; it must run once per bind, since a second unbind throws.
        unbinder.unbind();
    }

    private void configureForDriver() {
        // Used only on the driver path; sets the driver background and turns both texts white so
        // they stay readable on it.
        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        summary.setTextColor(getColor$(R.color.white));
        bottomText.setTextColor(getColor$(R.color.white));
    }
}
