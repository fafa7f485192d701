/*
 * Bridges Retrofit call results to the calling screen: it shows a progress indicator when created
 * and hides it when the call ends, then turns failures into dialogs. A successful response needs
 * nothing more here. An unsuccessful one shows either a maintenance dialog (HTTP 502) or a dialog
 * picked from the first API error code in the body. Transport failures show a missing-internet
 * message, offer a timeout retry that re-enqueues a clone of the call with this same callback, or
 * go to Crashlytics. All of this depends on the context being a BaseActivity whenever it is not
 * null.
 */
package com.garmevex.roby.tools.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.connexion.flow.ClientEmailValidationFragment;
import com.garmevex.roby.fragments.connexion.flow.ClientMobileFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.APIErrors;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zendesk.support.guide.ViewArticleActivity;

public class MyCallback<T> implements Callback<T> {
    /**
     * Used both for dialogs and for the progress indicator; if not null it must be a BaseActivity,
     * because showProgress casts it.
     */
    private final Context context;

    /**
     * Shows progress right away; onResponse or onFailure hides it again, so each instance must be
     * handed to a call that will complete.
     */
    public MyCallback(Context context) {
        this.context = context;
        showProgress(true);
    }

    /**
     * With startProgress false, nothing is shown here, but the end of the call still calls
     * showProgress(false).
     */
    public MyCallback(Context context, boolean startProgress) {
        this.context = context;
        if(startProgress) showProgress(true);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response)
    {
        // Progress is hidden first, whatever the outcome, so no later return path leaves the
        // indicator spinning.
        showProgress(false);

        if(!response.isSuccessful()){

            // A 502 is treated as maintenance; the dialog is shown only for an Activity that is
            // not finishing, and its button closes the app.
            if(response.code() == 502){
                // SERVER DOWN
                if(context instanceof Activity && !((Activity) context).isFinishing())
                    AlertDialogUtils.showAlertDialog(context, "Oops", "Roby is in maintenance.\nPlease excuse us for any disturbance it may cause and try again later.", "Quit", (dialog, which) -> {
                        if (context instanceof MainActivity) ((MainActivity) context).closeApp();
                        else Services.session().quitCompletelyApp((Activity) context);
                    }, null, null);
            }
            else {
                // API error returned in the response body
                APIErrors errors = Services.api().parseError(response);
                // A body that cannot be parsed into errors yields null, and then no dialog is
                // shown at all.
                if (errors != null) {
                    APIErrors.APIError error1 = errors.getFirstError();
                    // Only the first error counts; without one, the raw HTTP message is shown.
                    if(error1 != null) {
                        // Dialog text comes from the key "dico.apiErrors." plus the code, falling
                        // back to response.message(); for example, "auth.alreadyRegistered" looks
                        // up "dico.apiErrors.auth.alreadyRegistered".
                        switch (error1.code()) {
                            // RESET ACCOUNT
                            case "auth.invalidFirebaseId":
                                // Signs out, then starts a fresh anonymous sign-in; the returned
                                // Task is not awaited.
                                FirebaseAuth.getInstance().signOut();
                                FirebaseAuth.getInstance().signInAnonymously();
                                // An exact class match, so subclasses of ConnexionActivity and
                                // other screens get no dialog for this code.
                                if (context != null && context.getClass().equals(ConnexionActivity.class)) {
                                    AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.apiErrors." + error1.code(), response.message()), Services.dico().getString("dico.authentication.userChoice.createAccountClient"), (dialog, which) -> {
                                        ((ConnexionActivity) context).newConnexion = true;
                                        ((ConnexionActivity) context).user_t = null;
                                        // A still-valid phone token skips straight to email
                                        // validation; otherwise the flow restarts at the mobile
                                        // number step.
                                        if (Services.installationManager().isPhoneTokenStillValid())
                                            ((ConnexionActivity) context).navFragment(new ClientEmailValidationFragment(), false, false, true, true);
                                        else
                                            ((ConnexionActivity) context).navFragment(new ClientMobileFragment(), false, false, true, true);
                                    }, Services.dico().getString("dico.common.navigation.cancel"), null);
                                }
                                break;
                            // TO SIGNIN
                            case "auth.phoneNumberAlreadyRegistered":
                            // Both codes lead to sign-in; outside ConnexionActivity only a plain
                            // error dialog is shown.
                            case "auth.alreadyRegistered":
                                if (context != null && context.getClass().equals(ConnexionActivity.class)) {
                                    AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.apiErrors." + error1.code(), response.message()), Services.dico().getString("dico.authentication.login.step2.submit"), (dialog, which) -> {
                                        ((ConnexionActivity) context).newConnexion = false;
                                        ((ConnexionActivity) context).navFragment(new ClientEmailValidationFragment(), false, false, true, true);
                                    }, Services.dico().getString("dico.common.navigation.cancel"), null);
                                } else
                                    AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.apiErrors." + error1.code(), response.message()), null);
                                break;
                            case "auth.missingPhoneVerificationChannelRequest":
                                // The help button opens a Zendesk help article.
                                AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.apiErrors." + error1.code(), response.message()), Services.dico().getString("dico.common.navigation.help"), (dialog, which) -> {
                                    // Opens the help article
                                    ViewArticleActivity.builder(360014735080L).show(context);
                                }, Services.dico().getString("dico.common.navigation.cancel"), null);
                                break;
                            default:
                                // Any other code just shows its translated message.
                                AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.apiErrors." + error1.code(), response.message()), null);
                        }
                    }
                    else AlertDialogUtils.showErrorAlertDialog(context, response.message(), null);
                }
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        showProgress(false);

        // Checked before the failure type, so any failure while offline shows only the
        // missing-internet message and is not recorded.
        if(!Services.session().isInternetActive) {
            if(context instanceof Activity && !((Activity) context).isFinishing())
                AlertDialogUtils.showErrorAlertDialog(context, Services.dico().getString("dico.common.missingInternet"), null);
            return;
        }

        // A timeout for which offersRetry is false is dropped silently, not reported.
        if(t instanceof SocketTimeoutException) {
            if (offersRetry(t))
                AlertDialogUtils.showAlertDialog(context, Services.dico().getString("dico.common.navigation.oops", "Oops"), Services.dico().getString("dico.common.errors.requestTimeout", "Something went wrong while trying to communicate with our servers. Please try again."), Services.dico().getString("dico.common.navigation.retry", "Retry"),
                        (dialog, which) -> {
                            // Retrying shows progress again and enqueues a clone, because a
                            // Retrofit Call can run only once; a repeat timeout can offer another
                            // retry.
                            showProgress(true);
                            call.clone().enqueue(MyCallback.this);
                        }, Services.dico().getString("dico.common.navigation.cancel", "Cancel"), null);
        }
        else FirebaseCrashlytics.getInstance().recordException(t);
    }

    /**
     * Whether onFailure offers to retry this failure: a timeout while online, with an activity to
     * show the dialog. A retry sends the same call again, with this same callback.
     */
    protected boolean offersRetry(Throwable t) {
        // Repeats the online check, so a subclass override that loosens the rest still never shows
        // the dialog offline.
        return Services.session().isInternetActive && t instanceof SocketTimeoutException
                && context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void showProgress(boolean showProgress) {
        // Throws ClassCastException if a non-null context is not a BaseActivity.
        if(context != null) ((BaseActivity)context).setProgress(showProgress);
    }
}
