/*
 * Broadcast receiver that turns screen broadcasts into calls on the callback given at
 * construction. Screen off calls onScreenOff, while both screen on and user present call
 * onScreenOn. Any other action is ignored.
 */
package com.garmevex.roby.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenReceiverCallback {
        void onScreenOff();
        void onScreenOn();
    }

    private ScreenReceiverCallback mCallback;

    public ScreenReceiver(ScreenReceiverCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.v(ScreenReceiver.class.getName(), "In Method:  ACTION_SCREEN_OFF");
            mCallback.onScreenOff();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.v(ScreenReceiver.class.getName(), "In Method:  ACTION_SCREEN_ON");
            mCallback.onScreenOn();
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.v(ScreenReceiver.class.getName(), "In Method:  ACTION_USER_PRESENT");
            // Mapped like screen on, so one wake-up followed by an unlock can call onScreenOn
            // twice.
            mCallback.onScreenOn();
        }
    }
}
