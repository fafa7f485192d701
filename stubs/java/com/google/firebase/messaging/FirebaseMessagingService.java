// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Play services host app and
// Google's push servers are not here. A plain Service; pushes are handed in by the device
// stand-in, which calls onNewToken / onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
