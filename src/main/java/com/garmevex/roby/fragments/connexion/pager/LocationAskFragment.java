/*
 * Asks the user for fine-location access before going on, shows texts looked up by key in the
 * dictionary service, and links to a web page about location use. The close button and the
 * continue button each ask for the permission through Dexter and then fetch a fresh GPS fix. After
 * a fix, the session's load state and current user decide the next screen. The close button always
 * stores the fix, sets client auth mode and opens either the main or the connexion activity. The
 * continue button does that only for a loaded user and otherwise recreates its host. A refused
 * permission or a failed fix shows an error dialog that can open the app's system settings page.
 */
package com.garmevex.roby.fragments.connexion.pager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.tools.gps.GpsService;

public class LocationAskFragment extends Fragment {

    /**
     * Filled by LocationAskFragment_ViewBinding when ButterKnife.bind runs in onCreateView, and
     * set back to null by its unbind.
     */
    @BindView(R.id.toolbar_close)
    ImageButton toolBarClose;
    @BindView(R.id.text1)
    TextView infoText;
    @BindView(R.id.submit)
    AppCompatButton continueButton;
    @BindView(R.id.toolbar_logo)
    ImageView robylogo;

    @BindView(R.id.link)
    TextView link;

    /**
     * Android needs a public no-argument constructor so that it can re-create the fragment after a
     * process or configuration restart.
     */
    public LocationAskFragment() {
    }

    /**
     * Returns a fragment whose arguments bundle is empty, so every instance shows the same screen.
     */
    public static LocationAskFragment newInstance(final String title, String description, boolean waitSelectedVehicule, boolean isDriver) {
        final LocationAskFragment fragment = new LocationAskFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_ask_location, container, false);
        // Binding must come before the setText calls below, which would otherwise run on null
        // fields.
        ButterKnife.bind(this, v);

        // The shown texts come from the dictionary service by key, so they replace whatever text
        // the layout holds.
        infoText.setText(Services.dico().getString("dico.common.locationAsk"));

        link.setText(Services.dico().getString("dico.common.legacyLocation"));

        continueButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step14.submit"));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here, after onCreateView has bound the views.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A device locale language of "en" picks the English variant of the page, which
                // adds a lang=en query. Any other language, for example "fr", opens the default
                // page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("en".equals(getContext().getResources().getConfiguration().locale.getLanguage()) ? "https://www.app.example/home/localisation/?lang=en" : "https://www.app.example/home/localisation/"));
                startActivity(browserIntent);

            }
        });

        // Tapping close runs the same permission and location flow as the continue button, but on
        // success it always starts another activity.
        toolBarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dexter needs a host activity, so a tap on a detached fragment does nothing.
                if (getActivity() != null) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    super.onPermissionGranted(response);
                                    // Requests a new fix instead of a cached one. The callbacks
                                    // may run after the fragment has left its activity.
                                    Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
                                        @Override
                                        public void onSuccess(Location myLocation) {

                                            // Debug logs only; they record which branch the
                                            // session state will choose.
                                            Log.d("SESSION_LOADED", Services.session().isLoaded ? "session loaded" : "session not loaded");
                                            Log.d("SESSION_LOADED", Services.session().getCurrentUser() != null ? "USER IS NOT NULL" : "USER IS NULL");

                                            // The fragment may have detached while the fix was
                                            // pending. Stopping here avoids starting an activity
                                            // from a null context.
                                            if (getActivity() == null) return;
                                            // A session counts as ready only when it is loaded and
                                            // holds a current user. If isLoaded is true but
                                            // getCurrentUser() is null, the else branch runs.
                                            if (Services.session().isLoaded && Services.session().getCurrentUser() != null) {

                                                // The fix goes into the shared GPS service so that
                                                // the next screens can read it.
                                                Services.gpsService().myLocation = myLocation;
                                                Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                                Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                                // Returns null when the host is not a
                                                // ConnexionActivity; the flag and the button update
                                                // are then skipped, but the activity is still
                                                // started.
                                                if (getConnexionActivity() != null) {
                                                    getConnexionActivity().newConnexion = false;
                                                    getConnexionActivity().showRegisterInfoButton();
                                                }
                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                startActivity(intent);

                                            } else {
                                                Services.gpsService().myLocation = myLocation;
                                                Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                                Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                                if (getConnexionActivity() != null) {
                                                    getConnexionActivity().newConnexion = false;
                                                    getConnexionActivity().showRegisterInfoButton();
                                                }
                                                Intent intent = new Intent(getActivity(), ConnexionActivity.class);
                                                startActivity(intent);
                                            }


                                        }

                                        @Override
                                        public void onFail(Throwable t) {
                                            // The error text refers to Google Play services. Its
                                            // button opens this app's details page in the system
                                            // settings, built from the package name.
                                            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.errors.googlePlayServicesIssue"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package", getActivity().getPackageName(), null)));
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    super.onPermissionDenied(response);
                                    // A refusal shows the required-geolocation message, and its
                                    // button leads to the same settings page where the permission
                                    // can be granted by hand.
                                    AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.popinRequiredGeolocation"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getActivity().getPackageName(), null)));
                                        }
                                    });
                                }
                            }).check();
                }
            }
        });

        // The flow matches the close button, except that a session without a loaded user recreates
        // the host activity instead of opening ConnexionActivity.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    super.onPermissionGranted(response);
                                    Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
                                        @Override
                                        public void onSuccess(Location myLocation) {

                                            Log.d("SESSION_LOADED", Services.session().isLoaded ? "session loaded" : "session not loaded");
                                            Log.d("SESSION_LOADED", Services.session().getCurrentUser() != null ? "USER IS NOT NULL" : "USER IS NULL");

                                            // Same guard as in the close flow: nothing is done
                                            // once the fragment has detached.
                                            if (getActivity() == null) return;
                                            if (Services.session().isLoaded && Services.session().getCurrentUser() != null) {
                                                Log.d("SESSION_LOADED", "main");
                                                Services.gpsService().myLocation = myLocation;
                                                Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                                Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                                if (getConnexionActivity() != null) {
                                                    getConnexionActivity().newConnexion = false;
                                                    getConnexionActivity().showRegisterInfoButton();
                                                }
                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                startActivity(intent);

                                            } else {
                                                Log.d("SESSION_LOADED", "connexion");
                                                // recreate rebuilds the current host in place. In
                                                // this branch the fix is not stored and the auth
                                                // mode is left as it was.
                                                getActivity().recreate();
                                            }


                                        }

                                        @Override
                                        public void onFail(Throwable t) {
                                            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.errors.googlePlayServicesIssue"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package", getActivity().getPackageName(), null)));
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    super.onPermissionDenied(response);
                                    AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.popinRequiredGeolocation"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getActivity().getPackageName(), null)));
                                        }
                                    });
                                }
                            }).check();
                }
            }
        });
    }

    /**
     * Gives the host as a ConnexionActivity, or null when the fragment is detached or hosted by
     * another activity type.
     */
    public ConnexionActivity getConnexionActivity() {
        if (getActivity() != null && getActivity() instanceof ConnexionActivity)
            return (ConnexionActivity) getActivity();
        return null;
    }

    /**
     * Does nothing unless the host is a ConnexionActivity. Otherwise it shows the register info
     * button and opens the email step or the phone step, depending on whether the installation's
     * phone token is still valid.
     */
    private void goToRegister() {
        if (getConnexionActivity() != null) {
            getConnexionActivity().showRegisterInfoButton();

            if (Services.installationManager().isPhoneTokenStillValid()) {
                // Phone still appears valid, register with the email
                navConnection(new ClientEmailValidationFragment());
            } else {
                // Phone token is invalid, re-ask the phone
                navConnection(new ClientMobileFragment());
            }
        }
    }

    /**
     * Casts the host to BaseActivity, so the host must extend it or the cast throws. A detached
     * fragment skips the navigation.
     */
    public void navConnection(Fragment f) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).navFragment(f, false, false, true, true);
    }
}
