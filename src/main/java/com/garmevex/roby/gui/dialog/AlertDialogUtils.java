/*
 * Builds and shows modal AlertDialogs for errors, notices and yes/no questions. Every method
 * returns at once unless the context is an Activity, marks the dialog non-cancelable so back press
 * and outside taps don't close it, and calls show only while the activity is neither finishing nor
 * destroyed; otherwise the built dialog is dropped. Titles and button captions come from
 * Services.dico() lookups by key, some with a second text argument. Only the second overload
 * returns the dialog it built.
 */
package com.garmevex.roby.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmevex.roby.service.Services;

public class AlertDialogUtils {

    public static void showErrorAlertDialog(Context context, String message, DialogInterface.OnClickListener onClickListener){
        // A non-Activity context, such as the application context, is ignored silently, because a
        // dialog needs an activity window.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;

        // A hand-made TextView replaces the default title to get bold, centered, black 18sp text
        // with 20px padding on each side.
        TextView title = new TextView(context);
        title.setPadding(20, 20, 20, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        // The oops key is looked up with no second argument, unlike the button caption below.
        title.setText(Services.dico().getString("dico.common.navigation.oops"));

        builder.setCustomTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Services.dico().getString("dico.common.navigation.ok","OK"), onClickListener);
        alertDialog = builder.create();

        // Showing on a finishing or destroyed activity's window can fail, so the dialog is created
        // but left unshown then.
        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * Two-button error dialog: okStr labels the positive button and yesStr the negative one, each
     * with its own listener. Returns null for a non-Activity context, otherwise the created dialog
     * whether or not it was shown, so a caller can keep it and dismiss it later.
     */
    public static AlertDialog showErrorAlertDialog(Context context, String message, String okStr, DialogInterface.OnClickListener onClickListener, String yesStr, DialogInterface.OnClickListener onClickListener2){
        if (!(context instanceof Activity)) return null;
        Activity activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;

        TextView title = new TextView(context);
        title.setPadding(20, 20, 20, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setText(Services.dico().getString("dico.common.navigation.oops"));

        builder.setCustomTitle(title)
                .setMessage(message)
                .setCustomTitle(title)

                .setPositiveButton(okStr, onClickListener)
                .setNegativeButton(yesStr, onClickListener2)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }

        return alertDialog;
    }

    /**
     * Same styled title as the error dialog, but its text is the caller's title, with a single OK
     * button.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener){
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;

        TextView titleView = new TextView(context);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);

        builder.setCustomTitle(titleView)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Services.dico().getString("dico.common.navigation.ok","OK"), onClickListener);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }
    /**
     * Two-button form of showAlertDialog: okStr labels the positive button and yesStr the negative
     * one; unlike the matching error overload it returns nothing.
     */
    public static void showAlertDialog(Context context, String title, String message, String okStr, DialogInterface.OnClickListener onClickListener, String yesStr, DialogInterface.OnClickListener onClickListener2){
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;

        TextView titleView = new TextView(context);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);

        builder.setMessage(message)
                .setCustomTitle(titleView)
                .setPositiveButton(okStr, onClickListener)
                .setNegativeButton(yesStr, onClickListener2)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * Yes/No confirmation without a title: only Yes runs onClickListener, while No has a null
     * listener and just closes the dialog.
     */
    public static void showalertDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog alertDialog;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setPositiveButton(Services.dico().getString("dico.common.yes","Oui"), onClickListener)
                .setNegativeButton(Services.dico().getString("dico.common.no","Non"), null)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * Like the confirmation above but with its own No listener; the builder gets the cast
     * activity, which is the same object as context.
     */
    public static void showYesNoAlertDialog(Context context, String message, DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onNoClickListener) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog alertDialog;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);

        builder.setMessage(message)
                .setPositiveButton(Services.dico().getString("dico.common.yes","Oui"), onYesClickListener)
                .setNegativeButton(Services.dico().getString("dico.common.no","Non"), onNoClickListener)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * Single-button message whose caption is yesStr; as the dialog is not cancelable, that button
     * is the only way the user can close it.
     */
    public static void showalertDialog(Context context, String message, String yesStr, DialogInterface.OnClickListener onClickListener) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog alertDialog;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setPositiveButton(yesStr, onClickListener)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * OK/Cancel dialog with a listener on each button; both captions are looked up with no second
     * argument.
     */
    public static void showalertDialog(Context context, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog alertDialog;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setPositiveButton(Services.dico().getString("dico.common.navigation.ok"), onClickListener)
                .setNegativeButton(Services.dico().getString("dico.common.navigation.cancel"), onClickListener2)
                .setCancelable(false);
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }

    /**
     * Every text comes from the key prefix: title from key.title, buttons from key.actions.yes and
     * key.actions.no, message from key.subtitle; for key "x" the title is read from "x.title". A
     * theme id of 0 makes the builder use the context's default alert dialog theme.
     */
    public static void showalertDialog(Context context, String key, String extrasMessage, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        AlertDialog alertDialog;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, 0);
        builder.setTitle(Services.dico().getString(key+".title"))
                .setCancelable(false)
                .setPositiveButton(Services.dico().getString(key+".actions.yes"), onClickListener)
                .setNegativeButton(Services.dico().getString(key+".actions.no"), onClickListener2);
        // When extrasMessage is given it follows the subtitle after a blank line, as subtitle, two
        // newlines, then the extra text.
        if(extrasMessage != null){
            builder.setMessage(Services.dico().getString(key+".subtitle")+"\n\n"+extrasMessage);
        }else{
            builder.setMessage(Services.dico().getString(key+".subtitle"));
        }
        alertDialog = builder.create();

        if(!activity.isFinishing()  && !activity.isDestroyed()){
            alertDialog.show();
        }
    }
}
