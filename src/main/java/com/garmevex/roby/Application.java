/*
 * Sets up the process when the app starts: it initializes the third-party SDKs, the Calligraphy
 * default font and a background TrueTime sync, and installs a crash handler. The constructor
 * stores the instance statically, so getContext gives static helpers a context. The crash handler
 * and onActivityResumed share isLaunching. A crash before MainActivity has resumed only exits the
 * process; a later crash also shows a toast and schedules a relaunch of SplashActivity. Lifecycle
 * callbacks keep two static visibility flags. The static helpers cover the keyboard, drawable
 * tinting, the currency code, reading TrueTime and handling notification extras.
 */
package com.garmevex.roby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.instacart.library.truetime.TrueTime;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.activity.SplashActivity;
import com.garmevex.roby.fragments.main.payment.PaymentHistoryFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.tools.device.ConnectivityReceiver;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.google.RetroFitGoogle;
import com.stripe.android.compat.AsyncTask;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.IOException;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;

public class Application extends MultiDexApplication implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Handler that was installed before onCreate replaced it, captured there.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Assigned in the constructor, so it is set before onCreate and before any activity exists.
     */
    private static Application instance;
    /**
     * Starts true and turns false the first time MainActivity resumes; while true, a crash exits
     * without scheduling a restart.
     */
    private boolean isLaunching = true;
    /**
     * Prints the trace, then, if the launch phase is over, schedules the restart and ends the
     * process with status 2.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            if (!isLaunching) {
                // A toast needs a looper: on another thread it would throw here, before the
                // restart and the exit.
                if (Looper.myLooper() != null)
                    Toast.makeText(Application.this, "Une erreur est survenue", Toast.LENGTH_LONG).show();
                isLaunching = true;

                // Schedule a restart on the splash screen
                Intent intent = new Intent(Application.this, SplashActivity.class);
                // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_IMMUTABLE stops the
                // alarm from changing the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(Application.this.getApplicationContext(), 192837, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) Application.this.getSystemService(Application.ALARM_SERVICE);
                // The trigger time is on the since-boot clock: a crash at 100000 ms after boot
                // fires at 115000 ms, waking the device if needed.
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, pendingIntent);
            }

            // Kill the current process
            System.exit(2);

            defaultUEH.uncaughtException(thread, ex);
        }
    };

    /**
     * Each is set true on created, started or resumed and false on paused, stopped or destroyed,
     * so it also reads true while the activity is being created.
     */
    private static boolean isConnexionActivityVisible;
    private static boolean isMainActivityVisible;

    public boolean isConnexionActivityVisible() {
        return isConnexionActivityVisible;
    }

    public boolean isMainActivityVisible() {
        return isMainActivityVisible;
    }

    public Application() {
        super();
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be read before the next line replaces it, or the previous handler would be lost.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        FirebaseApp.initializeApp(this);

        RetroFitGoogle.init();

        //appsflyer
        AppsFlyerLib.getInstance().init(getString(R.string.appflyers_app_id), null, getApplicationContext());
        // Tracking starts only after init has been given the app id.
        AppsFlyerLib.getInstance().startTracking(this);

        // Initialize Zendesk SDK
        Zendesk.INSTANCE.init(this, getString(R.string.com_zendesk_sdk_url),
                getString(R.string.com_zendesk_sdk_identifier), getString(R.string.com_zendesk_sdk_clientIdentifier));

        // getContext returns this same object, set in the constructor.
        MobileAds.initialize(getContext());

        //Setup Anonymous Identity
        AnonymousIdentity identity = new AnonymousIdentity();
        // The anonymous identity is set after Zendesk init, and Support is initialized last
        // because it takes the initialized Zendesk instance.
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.init(Zendesk.INSTANCE);

        // Registering itself drives the visibility flags and clears isLaunching through the
        // callbacks below.
        this.registerActivityLifecycleCallbacks(this);
        // Relays the system's connectivity changes to the screens (BaseActivity).
        ReceiverManager.getInstance().registerDeviceReceiver(this, new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), false);
        // sdkInitialize comes before activateApp, which logs through the initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Services.analytics().buildFirebaseAnalytics(this);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The sync runs off the main thread; until it succeeds, getTrueTimeIfPossible returns the
        // device clock.
        initTrueTime();

        // Takes effect in activities that wrap their base context with ViewPumpContextWrapper, as
        // BaseActivity does.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    public static Application getContext() {
        return instance;
    }

    /**
     * mutate() keeps the filter off other drawables sharing the same state; SRC_ATOP tints only
     * opaque pixels and keeps their alpha. A null drawable is returned unchanged.
     */
    public static Drawable applyColorToDrawable(int color, Drawable drawable) {
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return drawable;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();

            // When nothing has focus, the window's decor view supplies the window token.
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput toggles, so if the keyboard is already shown this call hides it.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Needs a non-null input with at least one character; charAt(0) throws on an empty string. For
     * example, "paris" becomes "Paris".
     */
    public static String capitalize(String input) {
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = true;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = true;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = true;
            // Only a resume of MainActivity ends the launch phase that the crash handler checks.
            isLaunching = false;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = false;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = false;
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = false;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity) {
            isMainActivityVisible = false;
        } else if (activity instanceof ConnexionActivity) {
            isConnexionActivityVisible = false;
        }
    }

    /**
     * Starts from the US dollar code as fallback. A locale without a country, such as plain "en",
     * keeps it. Currency.getInstance can return null for a country with no currency and throws for
     * an unknown one; both keep the fallback. For example, fr_FR yields EUR.
     */
    public static String getCurrentCurrencyCode() {
        String countryCoutry = Locale.getDefault().getCountry();
        String code = Currency.getInstance(Locale.US).getCurrencyCode();

        if (!countryCoutry.equals("")) {
            try {
                Currency currency = Currency.getInstance(Locale.getDefault());
                if (currency != null) {
                    code = currency.getCurrencyCode();
                }
            } catch (Exception e) {
                // NO CODE
            }
        }

        return code;
    }

    private void initTrueTime() {
        new InitTrueTimeAsyncTask().execute();
    }

    /**
     * Runs the NTP sync in doInBackground, off the main thread, and caches the result in this
     * context's shared preferences. An IOException is only logged, so TrueTime stays unset.
     */
    private class InitTrueTimeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... urls) {
            try {
                TrueTime.build()
                        .withNtpHost("time.google.com")
                        .withLoggingEnabled(false)
                        .withSharedPreferencesCache(Application.this)
                        .withConnectionTimeout(31428)
                        .initialize();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(this.getClass().getName(), "something went wrong when trying to initialize TrueTime", e);
            }

            return null;
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the Global key through Settings.System; 0 is the default when the setting is
        // absent, and any non-zero value means airplane mode is on.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Reads extras from the given intent but removes the handled ones from the activity's own
     * intent, so they are not acted on again when that intent is processed later. The two status
     * cases return early, leaving "status" and skipping the inAppBehavior step; any other status
     * only removes "status".
     */
    public static void processNotification(Activity activity, Intent intent) {
        String runRequestUid = intent.getStringExtra("runRequestId");
        String status = intent.getStringExtra("status");

        String dataType = intent.getStringExtra("dataType");
        // Matches case-insensitively, so "Persistent" also marks notifications as unread.
        if (dataType != null && dataType.equalsIgnoreCase("persistent")) {
            Services.session().setHasUnreadNotifications(true);
        }

        if (activity instanceof MainActivity && status != null) {
            switch (status) {
                case "zendeskWebhook":
                    String ticketId = intent.getStringExtra("ticketId");
                    if (ticketId != null) {
                        // Uses the signed-in user's phone number and falls back to the
                        // installation's phone when no user is set.
                        String phoneNumber = (Services.session().getCurrentUser() != null) ? Services.session().getCurrentUser().phoneNumber : Services.installationManager().getPhone();
                        CustomField ticketField = new CustomField(360019240332L, phoneNumber);
                        Configuration conversationsConfig = RequestActivity.builder().withCustomFields(Arrays.asList(ticketField)).config();

                        RequestActivity.builder().withRequestId(ticketId).show(activity, conversationsConfig);
                        activity.getIntent().removeExtra("ticketId");
                    }
                    return;

                case "clientRemindComingRunRequest":
                case "driverRemindComingRunRequest":
                    if (runRequestUid != null) {
                        ((MainActivity) activity).navigateToFragment(new PaymentHistoryFragment("coming", runRequestUid));
                        activity.getIntent().removeExtra("runRequestId");
                    }
                    return;
            }

            activity.getIntent().removeExtra("status");
        }

        String inAppBehavior = intent.getStringExtra("inAppBehavior");
        if (inAppBehavior != null) {
            switch (inAppBehavior) {
                case "pushOverview":
                    String title = intent.getStringExtra("longTitle");
                    String body = intent.getStringExtra("longBody");

                    // The dialog opens if at least one of the title and the body is non-empty,
                    // while each extra is removed only when it was present.
                    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {
                        AlertDialogUtils.showAlertDialog(activity, title, body, null);
                    }

                    if (title != null) {
                        activity.getIntent().removeExtra("longTitle");
                    }

                    if (body != null) {
                        activity.getIntent().removeExtra("longBody");
                    }
                    break;
            }

            activity.getIntent().removeExtra("inAppBehavior");
        }
    }

    /**
     * Defaults to the device clock; TrueTime.now throws when the sync has not succeeded, and that
     * exception is caught and logged, so a Date is always returned.
     */
    public static Date getTrueTimeIfPossible() {
        Date date = new Date();

        try {
            date = TrueTime.now();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Application.class.getName(), "something went wrong when trying to initialize TrueTime", e);
        }


        return date;
    }
}
