package com.garmevex.roby.tools.receiverManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's broadcast hub. It remembers what it registered, so a second registration of a
 * receiver and the unregistration of one that is not registered do nothing.
 */
public class ReceiverManager {
    private static ReceiverManager instance;
    private final Set<BroadcastReceiver> receivers = Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>());

    public static synchronized ReceiverManager getInstance() {
        if (instance == null)
            instance = new ReceiverManager();
        return instance;
    }

    /**
     * Registers on the application context. {@code exported} lets other apps' broadcasts reach it.
     */
    public synchronized void registerDeviceReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (context == null || receiver == null || receivers.contains(receiver))
            return;
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            app.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        else
            app.registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public synchronized void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || !receivers.remove(receiver))
            return;
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    /** Sends an intent to this app's receivers. */
    public void sendBroadcast(Context context, Intent intent) {
        if (context == null)
            return;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
