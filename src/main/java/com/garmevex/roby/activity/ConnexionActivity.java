/*
 * Runs the sign-up and sign-in flow that comes before the signed-in app. Two independent events
 * gate the first screen. The back-end init chain (application/init, then the installation config)
 * sets initDone. The splash animation callbacks set splashDone. start() goes on only once both are
 * set, whichever finishes last. For a signed-in Firebase account, checkUserAndStart fetches a
 * token, then either creates the back-end user or logs in, falling back to creation on a 404, and
 * loginUser hands over to MainActivity. Hosted screens reach the shared public fields and the
 * toolbar helpers of this activity.
 */
package com.garmevex.roby.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.IntroFragmentV2;
import com.garmevex.roby.fragments.connexion.SplashFragment;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientPersonalInfosFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterSummaryFragment;
import com.garmevex.roby.fragments.connexion.pager.LocationAskFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterIntroFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterNameFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.RawRegion;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.action.ApplicationInitAction;
import com.garmevex.roby.service.api.model.action.LoginAction;
import com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction;
import com.garmevex.roby.tools.webservice.MyCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.HasOne;
import retrofit2.Call;
import retrofit2.Response;
import zendesk.support.guide.HelpCenterActivity;

/**
 * Hosts sign-up and sign-in. At start it registers the installation with the back end (config
 * and texts), shows the splash, then: the location ask while the permission is missing, the
 * back-end user of a signed-in Firebase account, else the tutorial (first run) or the entry
 * choice.
 */
public class ConnexionActivity extends BaseActivity implements SplashFragment.AnimationListener {
    /** Extra: start the driver registration (a client becoming a driver). */
    public static final String EXTRA_DRIVER_REGISTRATION = "driverRegistration";
    /**
     * Maximum of the client registration progress bar: step 3 of 6 fills half of it.
     */
    private static final int CLIENT_STEPS = 6;
    /**
     * Maximum of the driver registration progress bar: step 9 of 18 fills half of it.
     */
    private static final int DRIVER_STEPS = 18;

    /**
     * True when the Firebase account needs a new back-end user. checkUserAndStart then calls
     * createUser instead of login, and loginUser shows the client summary before the main screen.
     */
    public boolean newConnexion;
    public boolean email;
    public String password;
    /**
     * User filled in by the registration screens. createUser sends it when set, after overwriting
     * its email, phone, role flags and installation. login falls back to creation on a 404 only
     * when it is set.
     */
    public User user_t;
    public PhoneValidationRequestAction actionPhone;
    /**
     * Google sign-in client, built with the ID-token and email options; this class never connects
     * it or uses it itself.
     */
    public GoogleApiClient mGoogleApiClient;

    private Toolbar toolbar;
    private ImageButton toolbarBack;
    private ImageView toolbarLogo;
    private ImageButton toolbarInfo;
    private ProgressBar toolbarStep;
    /**
     * Gates for start(): set once the init request chain ends, whether it succeeded or failed.
     */
    private boolean initDone;
    /**
     * Gate for start(): set once the splash animation ends or is cancelled.
     */
    private boolean splashDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);
        toolbar = findViewById(R.id.toolbar);
        toolbarBack = findViewById(R.id.toolbar_back);
        toolbarLogo = findViewById(R.id.toolbar_logo);
        toolbarInfo = findViewById(R.id.toolbar_info);
        toolbarStep = findViewById(R.id.toolbar_step);
        initProgress();
        // The toolbar stays hidden until a screen calls setClientToolbar or setDriverToolbar.
        hideToolbar();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_api_key))
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // A notification carried by the launching intent is handled before any screen; onNewIntent
        // does the same for later intents.
        Application.processNotification(this, getIntent());
        // A fresh start adds the splash and fires init in parallel; start() runs when the later of
        // the two finishes.
        if (savedInstanceState == null) {
            addFirstFragment(new SplashFragment(this));
            initApplication();
        } else {
            // After recreation both gates count as passed, so start() does not wait again; any
            // other screen stays as the fragment manager restored it.
            initDone = splashDone = true;
            // The location ask recreates the activity once the permission is given: on to the next screen.
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LocationAskFragment)
                start();
        }
    }

    /** application/init, then the installation's config and texts. */
    private void initApplication() {
        // Device description sent to application/init: app version, model, OS release, the default
        // locale's language and country, and ANDROID_ID.
        ApplicationInitAction action = new ApplicationInitAction();
        action.appVersion = Services.session().getAppVersion();
        action.mobileVersion = Build.MODEL;
        action.osVersion = Build.VERSION.RELEASE;
        action.locale = Locale.getDefault().getLanguage();
        action.deviceUdid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        action.rawRegion = new RawRegion(Locale.getDefault().getCountry());
        // A stored installation id is attached as a to-one relation; on a first run none is sent.
        if (Services.installationManager().getInstallationId() != null) {
            Installation installation = new Installation();
            installation.setId(Services.installationManager().getInstallationId());
            action.installation = new HasOne<>(installation);
        }
        Services.api().applicationInitAction(action).enqueue(new MyCallback<Document<ApplicationInitAction>>(this, false) {
            @Override
            public void onResponse(Call<Document<ApplicationInitAction>> call, Response<Document<ApplicationInitAction>> response) {
                super.onResponse(call, response);
                // A failed call, an empty body or a missing installation still calls onInitDone.
                // The flow never waits on the network; it only misses the config update.
                if (!response.isSuccessful() || response.body() == null || response.body().get().installation == null) {
                    onInitDone();
                    return;
                }
                // The id from the response replaces the stored one before updateConfig reads it
                // back.
                Services.installationManager().setInstallationId(response.body().get().installation.get().getId());
                Call<Document<Installation>> config = Services.api().updateConfig(Services.installationManager().getInstallationId());
                // updateConfig can return null, in which case init ends without a config.
                if (config == null) {
                    onInitDone();
                    return;
                }
                config.enqueue(new MyCallback<Document<Installation>>(ConnexionActivity.this, false) {
                    @Override
                    public void onResponse(Call<Document<Installation>> call, Response<Document<Installation>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            // Config and texts reach the session only on success; onInitDone runs
                            // either way.
                            Services.session().updateInstallation(response.body());
                        }
                        onInitDone();
                    }

                    @Override
                    public void onFailure(Call<Document<Installation>> call, Throwable t) {
                        super.onFailure(call, t);
                        onInitDone();
                    }
                });
            }

            @Override
            public void onFailure(Call<Document<ApplicationInitAction>> call, Throwable t) {
                super.onFailure(call, t);
                onInitDone();
            }
        });
    }

    private void onInitDone() {
        // Once only: a request retried from the timeout dialog can end after the screen has
        // moved on.
        if (initDone)
            return;
        initDone = true;
        start();
    }

    @Override
    public void onAnimationStarted() {
    }

    @Override
    public void onAnimationFinished() {
        // Splash gate; start() still returns if init has not finished.
        splashDone = true;
        start();
    }

    @Override
    public void onAnimationCancelled() {
        // A cancelled animation counts as finished, so the flow cannot stall on the splash.
        onAnimationFinished();
    }

    private void start() {
        // isFinishing stops a fragment from being added to an activity that is closing.
        if (!initDone || !splashDone || isFinishing())
            return;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The branch order matters: a missing fine-location permission sends the user to the
        // location screen before any other branch, even a driver registration request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            navFragment(LocationAskFragment.newInstance(null, null, false, false), false, true, false, false);
        } else if (getIntent().getBooleanExtra(EXTRA_DRIVER_REGISTRATION, false)) {
            // Driver registration forces driver mode in both session and config, and sets
            // newConnexion so a later checkUserAndStart creates a user instead of logging in.
            Services.session().setUserType(Config.AuthMode.AuthModeDriver);
            Services.config().setAuthMode(Config.AuthMode.AuthModeDriver);
            newConnexion = true;
            navFragment(new DriverRegisterIntroFragment(), false, true, false, false);
        } else if (firebaseUser != null && !firebaseUser.isAnonymous()) {
            newConnexion = false;
            checkUserAndStart();
        } else if (Services.session().getUserType() == null) {
            navFragment(new IntroFragmentV2(), false, true, false, false);
        } else {
            navFragment(new UserChoiceFragment(), false, true, false, false);
        }
    }

    /**
     * After a Firebase sign-in: a fresh token for the back end, then the back-end user (created
     * while registering, logged in otherwise), then the next screen.
     */
    public void checkUserAndStart() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a Firebase user nothing happens and the progress is never shown.
        if (firebaseUser == null)
            return;
        setProgress(true);
        // getIdToken(true) forces a token refresh instead of a cached one. The listener is bound
        // to this activity and is removed when the activity stops.
        firebaseUser.getIdToken(true).addOnCompleteListener(this, task -> {
            setProgress(false);
            if (!task.isSuccessful() || task.getResult() == null) {
                // On failure the exception message, when there is one, is shown and the user stays
                // on the current screen.
                showToast(task.getException() != null ? task.getException().getMessage() : null);
                return;
            }
            Services.api().setAuthToken(task.getResult().getToken());
            // A user with no stored role defaults to client, so login always has a role to send.
            if (Services.session().getUserType() == null)
                Services.session().setUserType(Config.AuthMode.AuthModeClient);
            if (newConnexion)
                createUser(firebaseUser);
            else
                login();
        });
    }

    private void createUser(FirebaseUser firebaseUser) {
        // Registration fields from user_t are kept. The email from Firebase and the phone from the
        // installation manager override whatever user_t held.
        User user = user_t != null ? user_t : new User();
        user.email = firebaseUser.getEmail();
        user.phoneNumber = Services.installationManager().getPhone();
        // Exactly one of isDriver and isClient ends up true, taken from the session role.
        user.isDriver = Services.session().getUserType() == Config.AuthMode.AuthModeDriver;
        user.isClient = !user.isDriver;
        if (Services.installationManager().getInstallationId() != null) {
            Installation installation = new Installation();
            installation.setId(Services.installationManager().getInstallationId());
            user.installation = new HasOne<>(installation);
        }
        Services.api().userCreate(user).enqueue(new MyCallback<Document<User>>(this) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                // Success stores the parsed user and opens its role's first registration form;
                // otherwise nothing more happens here.
                if (response.isSuccessful() && response.body() != null) {
                    Services.session().setCurrentUser(Services.api().parseUser(response.body()));
                    if (Services.session().getCurrentUser().isDriver)
                        navFragment(new DriverRegisterNameFragment(), false, false, true, true);
                    else
                        navFragment(new ClientPersonalInfosFragment(), false, false, true, true);
                }
            }
        });
    }

    private void login() {
        LoginAction action = new LoginAction();
        action.installation = Services.installationManager().getInstallationId();
        // The session role, as a string, tells the back end which side to log in as;
        // checkUserAndStart has set it before login runs.
        action.as = Services.session().getUserType().toString();
        Services.api().loginAction(action).enqueue(new MyCallback<Document<LoginAction>>(this) {
            @Override
            public void onResponse(Call<Document<LoginAction>> call, Response<Document<LoginAction>> response) {
                // A first Google or Facebook sign-in has no back-end user yet: it makes one.
                if (response.code() == 404 && user_t != null) {
                    // The 404 is handled before super.onResponse, so the base callback never sees
                    // it. Without user_t, a 404 reaches the base callback like any other error.
                    newConnexion = true;
                    createUser(FirebaseAuth.getInstance().getCurrentUser());
                    return;
                }
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null && response.body().get().me != null) {
                    // The me relation is resolved against the response document.
                    Services.session().setCurrentUser(response.body().get().me.get(response.body()));
                    loginUser();
                }
            }
        });
    }

    /** The session holds the signed-in user: a new client gets the welcome first, then the main screen. */
    public void loginUser() {
        User user = Services.session().getCurrentUser();
        if (user == null)
            return;
        // The role comes from the back-end user and overrides the one chosen during the flow.
        Services.session().setUserType(user.isDriver ? Config.AuthMode.AuthModeDriver : Config.AuthMode.AuthModeClient);
        Services.session().isLoaded = true;
        if (newConnexion && !user.isDriver) {
            navFragment(new RegisterSummaryFragment(), false, false, true, false);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // The launching intent's extras and data, such as a notification or a deep link, are
        // forwarded to MainActivity, minus the driver-registration flag.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.setData(getIntent().getData());
        intent.removeExtra(EXTRA_DRIVER_REGISTRATION);
        // NEW_TASK with CLEAR_TASK removes the sign-in screens from the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** As {@link #loginUser()}, opening the drivers' community group first when there is one. */
    public void loginUser(String communityGroupLink) {
        if (!TextUtils.isEmpty(communityGroupLink)) {
            try {
                // A link that cannot be opened is only logged, and the login goes on.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(communityGroupLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loginUser();
    }

    private void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * background is a color resource id, tint an already resolved color. A step of 0 or less hides
     * the progress bar; steps sets its maximum.
     */
    private void showToolbar(boolean showBack, int step, int steps, int background, int tint) {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getColor$(background));
        toolbarBack.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        toolbarBack.setImageDrawable(getDrawable$(R.drawable.ic_back_white));
        toolbarBack.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        // Each call resets the back icon and its listener, undoing showCloseBackIcon.
        toolbarBack.setOnClickListener(view -> onBackPressed());
        toolbarLogo.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        toolbarInfo.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        toolbarStep.setVisibility(step > 0 ? View.VISIBLE : View.GONE);
        toolbarStep.setMax(steps);
        toolbarStep.setProgress(step);
    }

    /** Client styling; {@code step} 0 shows no progress. */
    public void setClientToolbar(boolean showBack, int step) {
        // For example, setClientToolbar(true, 2) shows the back arrow and fills 2 of 6 steps on a
        // white bar.
        showToolbar(showBack, step, CLIENT_STEPS, R.color.white, getColor$(R.color.black_taxi));
    }

    /** Driver styling; {@code step} 0 shows no progress. */
    public void setDriverToolbar(boolean showBack, int step) {
        showToolbar(showBack, step, DRIVER_STEPS, R.color.driver_common_background, getColor$(R.color.white));
    }

    /** A close icon in place of the back arrow; a null listener goes back. */
    public void showCloseBackIcon(int color, View.OnClickListener listener) {
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setImageDrawable(getDrawable$(R.drawable.ic_close));
        toolbarBack.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // When a listener is given, the close icon no longer goes back by itself.
        toolbarBack.setOnClickListener(listener != null ? listener : view -> onBackPressed());
    }

    /** The help button of the registration. */
    public void showRegisterInfoButton() {
        toolbarInfo.setVisibility(View.VISIBLE);
        toolbarInfo.setOnClickListener(view -> HelpCenterActivity.builder().show(ConnexionActivity.this));
    }

    /** Back goes to the screen on top, which may handle it itself. */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With an empty back stack, the activity's default back handling runs instead of the
        // fragment's.
        if (top instanceof BaseFragment && getSupportFragmentManager().getBackStackEntryCount() > 0)
            ((BaseFragment) top).onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later reads of getIntent, such as the driver flag and the forwarded
        // extras, see the newest intent.
        setIntent(intent);
        Application.processNotification(this, intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
