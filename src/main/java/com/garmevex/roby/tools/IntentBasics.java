/*
 * Each helper builds an implicit intent and passes it through start. start ignores a null context,
 * adds the new-task flag for a non-Activity context, and logs instead of crashing when no app can
 * handle the intent. The phone helpers do nothing for a null or empty number.
 */
package com.garmevex.roby.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands a phone number, a text or a destination to the device's other apps. A missing number or
 * app does nothing.
 */
public class IntentBasics {

    private static void start(Context context, Intent intent) {
        if (context == null)
            return;
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title makes the user pick the receiving app each time, instead of
        // using a remembered default.
        start(activity, Intent.createChooser(intent, null));
    }

    public static void dialPhoneNumber(Activity activity, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber))
            start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void composeSmsMessage(Activity activity, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber))
            start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)));
    }

    public static void openWhatsApp(Activity activity, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber))
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + phoneNumber.replaceAll("[^0-9]", ""))));
    }

    public static void startWaze(Context context, String latitude, String longitude) {
        // The coordinates go into the ll parameter as given, joined by a comma. navigate=yes asks
        // Waze to start route guidance at once.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes")));
    }
}
