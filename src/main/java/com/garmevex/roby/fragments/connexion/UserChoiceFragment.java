/*
 * Runs the entry screen of the connection flow, where a muted, looping intro video plays behind
 * two buttons: one creates a client account and one signs in. Both buttons first ask for
 * fine-location permission and a fresh GPS fix, and store the fix in the shared gpsService. A
 * denial or a location failure shows an error dialog whose button opens the app's system settings.
 * Sign-up then sends the location to the server to update the installation's region before
 * goToRegister picks the next screen, while sign-in goes straight to email validation. All button
 * texts are read from the dico service by key.
 */
package com.garmevex.roby.fragments.connexion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.datasource.RawResourceDataSource;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class UserChoiceFragment extends BaseFragment {

    @BindView(R.id.logo_roby)
    ImageView logoRoby;
    @BindView(R.id.player_view)
    VideoView mVideoView;
    @BindView(R.id.userchoice_signup_client)
    Button userchoiceSignupClient;
    @BindView(R.id.userchoice_signin)
    Button userchoiceSignin;
    @BindView(R.id.intro_app_version_text_view)
    TextView appVersionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // idLayout must be set here because onCreateView, which runs after onCreate, inflates from
        // it.
        this.idLayout = R.layout.fragment_userchoice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null controls hide the playback UI, and REPEAT_MODE_ALL makes the video loop; the
        // completion listener below also restarts it.
        this.mVideoView.setVideoControls(null);
        this.mVideoView.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Hides the host activity's toolbar while this screen is shown.
        this.getConnexionActivity().hideToolbar();
        this.appVersionTextView.setText(Services.session().getAppVersion());
        this.userchoiceSignupClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User type and auth mode are set to client before the permission check, so they
                // stay set even if permission is later denied; newConnexion true marks an account
                // creation, whereas sign-in sets it to false.
                Services.session().setUserType(Config.AuthMode.AuthModeClient);
                Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                getConnexionActivity().newConnexion = true;
                // Dexter shows the system permission prompt when needed and reports the user's
                // answer through onPermissionGranted or onPermissionDenied below.
                Dexter.withActivity(requireActivity())
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                super.onPermissionDenied(response);
                                // The dialog's button opens this app's details page in system
                                // settings, where location access can be allowed; the screen does
                                // not move on without it.
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.popinRequiredGeolocation"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getActivity().getPackageName(), null)));
                                    }
                                });
                            }

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                super.onPermissionGranted(response);
                                Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // The fix is saved in the shared gpsService so other code
                                        // can read myLocation; the region update just below also
                                        // reads it from there.
                                        Services.gpsService().myLocation = location;

                                        // Sends the installation id and the new position so the
                                        // server can update the region of this installation.
                                        Call<Document<Installation>> call = Services.api().updateRawRegion(
                                                Services.installationManager().getInstallationId(),
                                                new GeoPoint(Services.gpsService().myLocation));
                                        // A null call means no request was made, and the flow then
                                        // goes on to registration without updating the region.
                                        if (call != null) {
                                            call.enqueue(new MyCallback<Document<Installation>>(getActivity()) {
                                                @Override
                                                public void onResponse(Call<Document<Installation>> call, Response<Document<Installation>> response) {
                                                    super.onResponse(call, response);
                                                    // Only a response with a body stores the returned
                                                    // installation in the session and moves on; an empty
                                                    // body is just logged, and the user stays on this
                                                    // screen.
                                                    if (response.body() != null) {
                                                        Log.d("UPDATE SETUP", response.body().toString());
                                                        Services.session().updateInstallation(response.body());
                                                        goToRegister();
                                                    } else {
                                                        Log.e("FAIL UPDATE SETUP", "" + response.message());
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Document<Installation>> call, Throwable t) {
                                                    // After MyCallback's own failure handling, the error
                                                    // is only logged and no navigation happens.
                                                    super.onFailure(call, t);
                                                    t.printStackTrace();
                                                    Log.e("FAIL UPDATE SETUP", "" + t.getMessage());
                                                }
                                            });
                                        } else {
                                            goToRegister();
                                        }
                                    }

                                    @Override
                                    public void onFail(Throwable t) {
                                        // A failure to get a fresh location is shown as a Google
                                        // Play services problem, with the same shortcut to the app
                                        // settings.
                                        AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.errors.googlePlayServicesIssue"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                                            }
                                        });
                                    }
                                });
                            }
                        }).check();
            }
        });
        this.userchoiceSignupClient.setText(Services.dico().getString("dico.authentication.userChoice.createAccountClient"));
        this.userchoiceSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same permission and location sequence as sign-up, but here the user type is set
                // only once a fix is obtained, and no region update is sent.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                super.onPermissionDenied(response);
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.popinRequiredGeolocation"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getActivity().getPackageName(), null)));
                                    }
                                });
                            }

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                super.onPermissionGranted(response);
                                Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        Services.gpsService().myLocation = location;

                                        Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                        Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                        // If no connexion activity can be reached when the fix
                                        // arrives, the flow stops here without changing anything
                                        // or navigating.
                                        if (getConnexionActivity() == null)
                                            return;
                                        // newConnexion false marks a sign-in, which always
                                        // continues with email validation whatever the state of
                                        // the phone token.
                                        getConnexionActivity().newConnexion = false;
                                        getConnexionActivity().showRegisterInfoButton();
                                        navConnection(new ClientEmailValidationFragment());
                                    }

                                    @Override
                                    public void onFail(Throwable t) {
                                        AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.common.errors.googlePlayServicesIssue"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getActivity().getPackageName(), null)));
                                            }
                                        });
                                    }
                                });
                            }
                        }).check();
            }
        });
        this.userchoiceSignin.setText(Services.dico().getString("dico.authentication.userChoice.connectLabel"));

        // Restarts playback when the video reaches its end, on top of the player's own repeat
        // mode.
        this.mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                mVideoView.restart();
            }
        });

        this.mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // Concatenating with an empty string turns a null message into the text null
                // before it is logged.
                Log.e("INTRO VIDEO", "" + e.getMessage());
                return false;
            }
        });

        this.mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts only once the media is prepared, and the volume is set to zero
                // so the intro plays silently.
                mVideoView.start();
                mVideoView.setVolume(0);
            }
        });

        // The listeners are registered before setMedia, so they are already in place when loading
        // of the bundled raw video begins.
        this.mVideoView.setMedia(RawResourceDataSource.buildRawResourceUri(R.raw.intro_roby));
    }

    /**
     * Chooses the next sign-up screen: a phone token that is still valid skips straight to email
     * validation, otherwise the user first enters a mobile number. Does nothing when no connexion
     * activity is available.
     */
    private void goToRegister() {
        if (getConnexionActivity() != null) {
            getConnexionActivity().showRegisterInfoButton();
            if (Services.installationManager().isPhoneTokenStillValid())
                navConnection(new ClientEmailValidationFragment());
            else
                navConnection(new ClientMobileFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.idLayout, container, false);
        // Fills the @BindView fields from the view just inflated from idLayout.
        ButterKnife.bind(this, view);
        return view;
    }
}
