/*
 * Sends usage events to Firebase Analytics and the Facebook app events logger, and writes log
 * messages to Firebase Crashlytics. buildFirebaseAnalytics must run first, because logEvent and
 * logEventFB dereference the two logger fields it sets; the crash log needs no setup. The
 * two-argument logEvent also reads the signed-in user from Services.session() to tag events with
 * that user's id. The remaining members are string constants naming the events that callers log,
 * grouped by client and driver screen.
 */
package com.garmevex.roby.service.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garmevex.roby.service.Services;

public class AnalyticsController {

    /**
     * Set only by buildFirebaseAnalytics and null until then, so both logEvent overloads throw if
     * called earlier.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set alongside mFirebaseAnalytics; logEventFB throws while it is still null.
     */
    private AppEventsLogger mFacebookAppEventsLogger;

    /*
     *   Facebook
     */

    public void buildFirebaseAnalytics(Context applicationContext) {
        // Calling this again replaces both loggers with ones built from the new context.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
        mFacebookAppEventsLogger = AppEventsLogger.newLogger(applicationContext);
    }

    /**
     * Event name string that callers can pass to logEventFB; that method logs only to Facebook,
     * not to Firebase Analytics.
     */
    public static final String FB_LOGIN_EVENT = "app_login";

    /**
     * Logs eventName to Facebook with one parameter, fb_registration_method, set to the provider
     * id of the Firebase Auth user, or to the literal "firebase" when nobody is signed in.
     */
    public void logEventFB(String eventName) {
        Bundle localParams = new Bundle();
        String loginType = null;

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            loginType = FirebaseAuth.getInstance().getCurrentUser().getProviderId();
        }

        // Example: with no signed-in user, loginType stays null and the parameter is "firebase";
        // with a user, it is whatever getProviderId returns.
        localParams.putString("fb_registration_method", (loginType) != null ? loginType : "firebase");
        mFacebookAppEventsLogger.logEvent(eventName, localParams);
    }

    /*
     *  Crash
     */

    public void logCrash(String detailedMessage, boolean addStack) {
        // Builds one string and sends it to Crashlytics as a log line, not as an exception report.
        // With addStack false the message passes through unchanged; with addStack true the current
        // thread's stack is appended one frame per line in the "at Class.method(File:line)" form.
        String crash = "";
        if (addStack) {
            // The two newlines here, plus the leading newline of the first frame, leave two blank
            // lines between message and trace: "boom" becomes "boom\n\n\n\tat a.B.c(B.java:12)..."
            // and so on.
            crash = detailedMessage + "\n" + "\n";
            // Captured inside this method, so the frames include logCrash itself and the calls
            // that led to it.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Starting at 1 skips the first element of the array; every later frame, down to the
            // thread's entry point, is added.
            for (int i = 1; i < stack.length; ++i) {
                // A null file name prints as the text "null" inside the parentheses, and a
                // negative line number is printed as is.
                crash += "\n\tat " + stack[i].getClassName() + "." + stack[i].getMethodName() + "(" + stack[i].getFileName() + ":" + stack[i].getLineNumber() + ")";
            }
        } else {
            crash = detailedMessage;
        }
        // Uses FirebaseCrashlytics.getInstance() directly, so this works even if
        // buildFirebaseAnalytics was never called.
        FirebaseCrashlytics.getInstance().log(crash);
    }

    /*
     *  Firebase Analytics
     */

    public void logEvent(String eventName) {
        // Sends the event with no parameters and leaves the analytics user id as it was.
        this.mFirebaseAnalytics.logEvent(eventName, null);
    }

    /**
     * Parameter key under which the two-argument logEvent attaches the run request id.
     */
    private static final String kAnalyticsRunRequestId = "run_request_id";

    /**
     * Logs eventName with an optional run request id. Before logging, it sets the analytics user
     * id from the session user when both the user and its id are non-null.
     */
    public void logEvent(String eventName, String runRequestId) {
        Bundle params = new Bundle();
        // A null runRequestId leaves the bundle empty; the event is still logged, just without
        // parameters.
        if (runRequestId != null) {
            params.putString(kAnalyticsRunRequestId, runRequestId);
        }

        // With nobody signed in, or a user without an id, setUserId is skipped and the id from an
        // earlier call stays in effect, since Firebase Analytics keeps the user id until it is set
        // again.
        if (Services.session().getCurrentUser() != null) {
            if (Services.session().getCurrentUser().getId() != null) {
                mFirebaseAnalytics.setUserId(Services.session().getCurrentUser().getId());
            }
        }

        // Unlike the one-argument overload, this passes a bundle, possibly empty, rather than
        // null.
        this.mFirebaseAnalytics.logEvent(eventName, params);
    }


    /*
     *   Events for client
     */

    //Launching app
    public static final String kAnalyticsClientHelpDisplay = "client_help_display";
    /**
     * Each constant below is passed as the eventName of logEvent. The string value, not the
     * constant name, is what appears in Firebase Analytics.
     */
    public static final String kAnalyticsClientLegalDisplay = "client_legal_display";

    /**
     * Names and values differ here: the Start constants log under the client_home prefix, so
     * analytics data must be matched by the string value.
     */
    public static final String kAnalyticsClientStartDisplay = "client_home_display";
    public static final String kAnalyticsClientStartClickSearch = "client_home_click_search";
    public static final String kAnalyticsClientStartClickDelayed = "client_home_click_delayed";
    public static final String kAnalyticsClientStartClickFavoriteHome = "client_home_click_favorite_home";
    public static final String kAnalyticsClientStartClickFavoriteWork = "client_home_click_favorite_work";
    public static final String kAnalyticsClientStartClickFavoriteOther = "client_home_click_favorite_other";

    //Searching destination
    public static final String kAnalyticsClientClickSearch = "client_search_click_address";
    public static final String kAnalyticsClientSearchDisplay = "client_search_display";

    //My runs
    public static final String kAnalyticsClientMyRunsDisplay = "client_runs_display";
    public static final String kAnalyticsClientMyRunsClickPhone = "client_runs_click_phone";
    public static final String kAnalyticsClientMyRunsClickWhatsApp = "client_runs_click_whatsapp";

    //Setting exact from location
    public static final String kAnalyticsClientPreciseFromDisplay = "client_adjust_from_display";
    public static final String kAnalyticsClientPreciseFromDone = "client_adjust_from_click_done";
    public static final String kAnalyticsClientPreciseFromCancel = "client_adjust_from_click_cancel";

    //Choosing order criterias and seeing estimate price
    public static final String kAnalyticsClientEstimateRunDisplay = "client_run_estimate_display";
    /**
     * Swiping a vehicle and opening criteria are logged as their own events beside the order and
     * cancel outcomes; kAnalyticsClientEstimateRunDone logs as client_run_estimate_click_order.
     */
    public static final String kAnalyticsClientEstimateRunSwipeVehicle = "client_run_estimate_swipe_vehicle";
    public static final String kAnalyticsClientEstimateRunDone = "client_run_estimate_click_order";
    public static final String kAnalyticsClientEstimateRunCancel = "client_run_estimate_click_cancel";
    public static final String kAnalyticsClientEstimateRunCriterias = "client_run_estimate_click_criterias";

    //Choosing if delayed run
    public static final String kAnalyticsClientStartDelayedChosen = "client_home_delayed_click_done";

    //Waiting for driver
    public static final String kAnalyticsClientWaitingDriverDisplay = "client_run_driver_coming_display";
    /**
     * Automatic and user cancels get distinct names here, alongside the popup and network-loss
     * events of the same screen.
     */
    public static final String kAnalyticsClientWaitingDriverPickedUp = "client_run_driver_coming_picked_up";
    public static final String kAnalyticsClientWaitingDriverAutoCanceled = "client_run_driver_coming_auto_canceled";
    public static final String kAnalyticsClientWaitingDriverUserCanceled = "client_run_driver_coming_click_canceled";
    public static final String kAnalyticsClientWaitingDriverClickPhone = "client_run_driver_coming_click_phone";
    public static final String kAnalyticsClientWaitingDriverClickWhatsApp = "client_run_driver_coming_click_whatsapp";
    public static final String kAnalyticsClientWaitingDriverClickMessage = "client_run_driver_coming_click_message";
    public static final String kAnalyticsClientWaitingDriverTooLongShown = "client_run_driver_coming_popup_too_long_shown";
    public static final String kAnalyticsClientWaitingDriverNetworkLost = "client_run_driver_coming_network_lost";

    //Waiting for run accepted
    public static final String kAnalyticsClientWaitingRunDisplay = "client_run_waiting_display";
    /**
     * kAnalyticsClientWaitingRunTooLongShown logs as client_run_waiting_popup_timeout_shown,
     * unlike the too_long_shown values used on the other waiting and in-progress screens.
     */
    public static final String kAnalyticsClientWaitingRunUserCanceled = "client_run_waiting_click_canceled";
    public static final String kAnalyticsClientWaitingRunAutoCanceled = "client_run_waiting_auto_canceled";
    public static final String kAnalyticsClientWaitingRunAccepted = "client_run_waiting_accepted";
    public static final String kAnalyticsClientWaitingRunTooLongShown = "client_run_waiting_popup_timeout_shown";

    //Run in progress
    public static final String kAnalyticsClientRunInProgressDisplay = "client_run_in_progress_display";
    public static final String kAnalyticsClientRunInProgressDroppedOff = "client_run_in_progress_dropped_off";
    public static final String kAnalyticsClientRunInProgressAutoCanceled = "client_run_in_progress_auto_canceled";
    public static final String kAnalyticsClientRunInProgressClickPhone = "client_run_in_progress_click_phone";
    public static final String kAnalyticsClientRunInProgressClickWhatsApp = "client_run_in_progress_click_whatsapp";
    public static final String kAnalyticsClientRunInProgressOpenHelp = "client_run_in_progress_click_help";
    public static final String kAnalyticsClientRunInProgressOpenWifi = "client_run_in_progress_click_wifi";
    public static final String kAnalyticsClientRunInProgressClickMessage = "client_run_in_progress_click_message";
    public static final String kAnalyticsClientRunInProgressTooLongShown = "client_run_in_progress_popup_too_long_shown";
    public static final String kAnalyticsClientRunInProgressNetworkLost = "client_run_in_progress_network_lost";

    //Payment for client
    public static final String kAnalyticsClientPaymentDisplay = "client_run_payment_display";
    public static final String kAnalyticsClientPaymentValidated = "client_run_payment_validated";
    public static final String kAnalyticsClientPaymentDone = "client_run_payment_click_done";

    //Rating by client
    public static final String kAnalyticsClientRatingDisplay = "client_run_rating_display";
    public static final String kAnalyticsClientRatingDone = "client_run_rating_click_done";

    //Other
    public static final String kAnalyticsClientSponsoringDisplay = "client_sponsoring_display";
    public static final String kAnalyticsClientSettingsDisplay = "client_settings_display";
    public static final String kAnalyticsClientSettingsPersonalDisplay = "client_settings_personal_display";


    /*
     * Events for driver
     */
    //Launching driver app
    public static final String kAnalyticsDriverHelpDisplay = "driver_help_display";
    public static final String kAnalyticsDriverLegalDisplay = "driver_legal_display";
    public static final String kAnalyticsDriverGlobalRatingDisplay = "driver_rating_display";

    //Waiting for driver home
    public static final String kAnalyticsDriverHomeDisplay = "driver_waiting_display";
    /**
     * Available and unavailable are two separate event names rather than one event with a
     * parameter, since logEvent can carry only the run request id.
     */
    public static final String kAnalyticsDriverHomeToggleAvailable = "driver_waiting_click_available";
    public static final String kAnalyticsDriverHomeToggleUnavailable = "driver_waiting_click_unavailable";
    public static final String kAnalyticsDriverHomeClickAcceptNormal = "driver_waiting_click_accept_ride";
    public static final String kAnalyticsDriverHomeClickAcceptDelayed = "driver_waiting_click_accept_delayed";
    public static final String kAnalyticsDriverHomeClickAcceptDelivery = "driver_waiting_click_accept_delivery";

    //My runs driver
    public static final String kAnalyticsDriverMyRunsDisplay = "driver_runs_display";
    public static final String kAnalyticsDriverMyRunsClickPhone = "driver_runs_click_phone";
    public static final String kAnalyticsDriverMyRunsClickWhatsApp = "driver_runs_click_whatsapp";

    //Run scheduled
    public static final String kAnalyticsDriverRunScheduledDisplay = "driver_run_scheduled_display";
    public static final String kAnalyticsDriverRunScheduledClickPhone = "driver_run_scheduled_click_phone";
    public static final String kAnalyticsDriverRunScheduledClickPickedUp = "driver_run_scheduled_click_picked_up";
    public static final String kAnalyticsDriverRunScheduledClickWaze = "driver_run_scheduled_click_waze";
    public static final String kAnalyticsDriverRunScheduledClickMessage = "driver_run_scheduled_click_message";
    public static final String kAnalyticsDriverRunScheduledClickWhatsApp = "driver_run_scheduled_click_whatsapp";
    public static final String kAnalyticsDriverRunScheduledAutoCanceled = "driver_run_scheduled_auto_canceled";
    public static final String kAnalyticsDriverRunScheduledUserCanceled = "driver_run_scheduled_click_canceled";

    //Run in progress
    public static final String kAnalyticsDriverRunInProgressDisplay = "driver_run_in_progress_display";
    public static final String kAnalyticsDriverRunInProgressClickPhone = "driver_run_in_progress_click_phone";
    public static final String kAnalyticsDriverRunInProgressClickWaze = "driver_run_in_progress_click_waze";
    public static final String kAnalyticsDriverRunInProgressUserCanceled = "driver_run_in_progress_click_canceled";
    public static final String kAnalyticsDriverRunInProgressAutoCanceled = "driver_run_in_progress_auto_canceled";
    /**
     * The constant says DroppedOf, but its value is driver_run_in_progress_click_done; match
     * analytics data by the value.
     */
    public static final String kAnalyticsDriverRunInProgressClickDroppedOf = "driver_run_in_progress_click_done";
    public static final String kAnalyticsDriverRunInProgressClickMessage = "driver_run_in_progress_click_message";
    public static final String kAnalyticsDriverRunInProgressClickWhatsApp = "driver_run_in_progress_click_whatsapp";

    //Payment for driver
    public static final String kAnalyticsDriverPaymentDisplay = "driver_run_payment_display";
    public static final String kAnalyticsDriverPaymentClickDone = "driver_run_payment_click_done";
    /**
     * Offline and waiting payment screens get their own display and click events next to the
     * normal payment ones; kAnalyticsDriverPaymentWaitingClickOffline logs as
     * driver_run_payment_waiting_click_network_issues.
     */
    public static final String kAnalyticsDriverPaymentOfflineDisplay = "driver_run_offline_payment_display";
    public static final String kAnalyticsDriverPaymentOfflineClickDone = "driver_run_offline_payment_click_done";
    public static final String kAnalyticsDriverPaymentWaitingDisplay = "driver_run_payment_waiting_display";
    public static final String kAnalyticsDriverPaymentWaitingClickOffline = "driver_run_payment_waiting_click_network_issues";

    //Rating by driver
    public static final String kAnalyticsDriverRatingDisplay = "driver_run_rating_display";
    public static final String kAnalyticsDriverRatingDone = "driver_run_rating_click_done";

    //Other
    public static final String kAnalyticsDriverSponsoringDisplay = "driver_sponsoring_display";
    public static final String kAnalyticsDriverSettingsPersonalDisplay = "driver_settings_personal_display";
    public static final String kAnalyticsDriverSettingsTaxiLicenceDisplay = "driver_settings_taxi_licence_display";
    public static final String kAnalyticsDriverSettingsDriverLicenceDisplay = "driver_settings_driver_licence_display";
    public static final String kAnalyticsDriverSettingsVehicleDisplay = "driver_settings_vehicle_display";
    public static final String kAnalyticsDriverSettingsCompanyDisplay = "driver_settings_company_display";

}
