/*
 * Shows the opening screen of driver registration: a title, a subtitle and four required-item
 * lines, all read from the Services.dico() string table, and a continue button that picks the next
 * registration screen. While it is resumed inside a NavigationActivity, it hides that activity's
 * toolbar and locks its drawer closed. Within this fragment, only onDestroy gives both back. Views
 * are bound through ButterKnife in onCreateView and released in onDestroyView, so the bound fields
 * can be used only between those two calls.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.NavigationActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.service.Services;

public class DriverRegisterIntroFragment extends BaseFragment {

    // Global
    Unbinder unbinder;

    // Binding View
    @BindView(R.id.next_button)
    Button introNextButton;

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    @BindView(R.id.subtitle)
    TextView subtitle;

    /**
     * The four required-item lines, filled in order from the requiredItem1 to requiredItem4 keys
     * in onViewCreated.
     */
    @BindView(R.id.item1) TextView item1;
    @BindView(R.id.item2) TextView item2;
    @BindView(R.id.item3) TextView item3;
    @BindView(R.id.item4) TextView item4;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_register_intro, container, false);
        // Keeps the Unbinder so onDestroyView can clear the bound fields once the view goes away.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; after this they stay null until onCreateView binds a new
        // view, and a second unbind on the same binding throws.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar and drawer belong to NavigationActivity, so under any other host nothing is
        // changed; this runs on every resume, including a return to this screen.
        if (getActivity() instanceof NavigationActivity) {
            getNavigationActivity().toolbar.setVisibility(View.GONE);
            getNavigationActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onResume changes only when the fragment itself is destroyed, not when it
        // merely pauses or loses its view, so the toolbar stays hidden and the drawer locked while
        // this screen is replaced and kept on the back stack.
        if (getActivity() instanceof NavigationActivity) {
            getNavigationActivity().toolbar.setVisibility(View.VISIBLE);
            getNavigationActivity().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getConnexionActivity().setDriverToolbar(true, 1);

        // SETUP TEXT
        subtitle.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.requiredTitle"));
        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.title"));
        item1.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.requiredItem1"));
        item2.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.requiredItem2"));
        item3.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.requiredItem3"));
        item4.setText(Services.dico().getString("dico.authentication.driverRegistration.intro.requiredItem4"));


        // The button label comes from a shared navigation key rather than a driver-registration
        // one.
        introNextButton.setText(Services.dico().getString("dico.common.navigation.continue"));

        // Set to CONTINUE BUTTON
        introNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-in client who became a driver already has an account: on to the
                // driver's data. A phone token that is still valid skips mobile entry and goes
                // straight to email validation. Otherwise the mobile number is collected first.
                if (getUser() != null)
                    navConnection(new DriverRegisterNameFragment());
                else if(Services.installationManager().isPhoneTokenStillValid())
                    navConnection(new ClientEmailValidationFragment());
                else
                    navConnection(new ClientMobileFragment());
            }
        });



    }
}
