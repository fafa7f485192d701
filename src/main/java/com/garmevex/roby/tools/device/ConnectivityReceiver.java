/*
 * Turns system connectivity broadcasts into an app-level "device_intent" broadcast sent through
 * ReceiverManager. The broadcast carries an isConnected flag and the connectivity action name
 * under "action".
 */
package com.garmevex.roby.tools.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmevex.roby.tools.receiverManager.ReceiverManager;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentSend = new Intent("device_intent");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, and a network that is still connecting counts
        // as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        intentSend.putExtra("isConnected",isConnected);
        intentSend.putExtra("action", ConnectivityManager.CONNECTIVITY_ACTION);

        ReceiverManager.getInstance().sendBroadcast(context, intentSend);
    }
}
