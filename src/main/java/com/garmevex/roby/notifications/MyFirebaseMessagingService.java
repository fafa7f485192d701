package com.garmevex.roby.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Map;

import moe.banana.jsonapi2.Document;
import retrofit2.Call;

/**
 * Turns each incoming FCM message into a locally built notification and sends refreshed tokens to
 * the API.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /*
     * Arguments passed in notifications
     */
    public static final String ARG_RUN_ID = "runRequestId";
    /**
     * These names serve both as keys read from the FCM data map and as keys of the extras put on
     * the launch intent.
     */
    public static final String ARG_STATUS = "status";
    public static final String ARG_LONG_TITLE  = "longTitle";
    public static final String ARG_LONG_BODY = "longBody";
    public static final String ARG_DATA_TYPE = "dataType" ;
    public static final String ARG_TICKET_ID = "ticketId" ;

    public static final String IN_APP_BEHAVIOR = "inAppBehavior";

    /*
    *   Status for navigation
     */
    public static final String PUSH_OVERVIEW = "pushOverview";


    /*
     * Status types for push notifications
     */
    public static final String DRIVERNEWRUNAVAILABLE = "driverNewRunAvailable"; //push to drivers to notify new run available
    public static final String DRIVERRUNREQUESTCANCELEDBYCLIENT = "driverRunRequestCanceledByClient";
    public static final String DRIVERSUBSCRIPTIONEXPIRED = "driverSubscriptionExpired"; //push to notify driver that subscription expired
    public static final String CLIENTDRIVERAPPROACHING = "clientDriverApproaching"; //push to notify client driver arriving
    public static final String CLIENTRUNREQUESTACCEPTED = "clientRunRequestAccepted"; //push to notify client run accepted
    public static final String CLIENTRUNREQUESTCANCELEDBYDRIVER = "clientRunRequestCanceledByDriver"; //push to notify passenger that driver has cancelled run
    public static final String CLIENTREMINDCOMINGRUNREQUEST = "clientRemindComingRunRequest"; //push notification to be sent to passenger to remind them of run
    public static final String DRIVERREMINDCOMINGRUNREQUEST = "driverRemindComingRunRequest"; //push notification to be sent to driver to remind them of run
    /**
     * Matched without regard to case when forwarding the ticket id, but exactly in getTypeInt.
     */
    public static final String ZENDESKWEBHOOK = "zendeskWebhook";


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        if(Services.api().getBaseUrl() == null){
            return;
        }

        sendRegistrationToServer(s);
    }

    protected void sendRegistrationToServer(String newToken) {
        // Without an installation id the token is not sent.
        String installationId = Services.installationManager().getInstallationId();

        if(installationId != null){
            // Null when the installation was updated too recently.
            Call<Document<Installation>> call = Services.api().updateDeviceToken(installationId, newToken);
            if (call != null)
                call.enqueue(new MyCallback<Document<Installation>>(null, false));
        }

    }


    /**
     * Receive push notifications from Firebase Cloud Messaging service
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }




        // Generate our own notification from the received FCM message.
        sendNotification(remoteMessage.getData(), remoteMessage.getNotification());
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM data map received in the message.
     * @param notification FCM notification sent embedded in message
     */

    private void sendNotification(Map<String, String> data, RemoteMessage.Notification notification) {

        // The target is fixed before the null checks: ConnexionActivity when no user is in
        // session, MainActivity otherwise. FLAG_ACTIVITY_NEW_TASK is needed because startActivity
        // is called from a service context.
        Intent intent = new Intent(this, (Services.session().getCurrentUser() == null) ? ConnexionActivity.class : MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A message with no notification payload posts nothing and opens nothing, even if it
        // carries data.
        if(data == null || notification == null){
            return;
        }

        String status = "";

        if(data.get(ARG_RUN_ID) != null){
            intent.putExtra(ARG_RUN_ID, data.get(ARG_RUN_ID));
        }
        if(data.values().size()>0){
            // Status stays null when the data has no status key; it is still put as an extra, and
            // getTypeInt then gives 0.
            status = data.get(ARG_STATUS);
            if(status != null){
                if(status.equalsIgnoreCase(ZENDESKWEBHOOK)){
                    String ticketId = data.get(ARG_TICKET_ID);
                    if(ticketId != null){
                        intent.putExtra(ARG_TICKET_ID ,ticketId);
                    }
                }
            }

            intent.putExtra(ARG_STATUS, status);
            String longTitle = data.get(ARG_LONG_TITLE);
            if(longTitle != null){
                intent.putExtra(ARG_LONG_TITLE, longTitle);
            }

            String longBody = data.get(ARG_LONG_BODY);
            if(longBody != null){
                intent.putExtra(ARG_LONG_BODY, longBody);
            }

            String dataType = data.get(ARG_DATA_TYPE);
            if(dataType != null){
                intent.putExtra(ARG_DATA_TYPE, dataType);
            }

            String inAppBehavior = data.get(IN_APP_BEHAVIOR);
            if(inAppBehavior != null){
                intent.putExtra(IN_APP_BEHAVIOR, inAppBehavior);
            }

        }

        // The request code comes from the status, so messages with different statuses get separate
        // PendingIntents; a later message with the same status replaces the earlier extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getTypeInt(status), intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification.Builder builder = new Notification.Builder(this, "robyChannel")
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notif_icon))
                .setContentText(notification.getBody())
                .setContentTitle(notification.getTitle())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists does not change its importance.
        NotificationChannel mChannel = new NotificationChannel("robyChannel", "Roby", NotificationManager.IMPORTANCE_HIGH);

        if(notificationManager != null){
            notificationManager.createNotificationChannel(mChannel);
        }
       if(notificationManager != null){
           // The notification id is the status type, so a new message with the same status
           // replaces the one shown. Unknown or missing statuses all share id 0.
           notificationManager.notify(getTypeInt(status), builder.build());
       }


       // When the data carries inAppBehavior, the activity is opened at once, in addition to
       // posting the notification.
       if(intent.getStringExtra(IN_APP_BEHAVIOR) != null){
           startActivity(intent);
       }



    }

    /**
     * Maps a status to 1..9, or 0 when it is null or unknown. The result serves as both request
     * code and notification id. The match is case-sensitive, so "zendeskwebhook" gives 0.
     */
    private int getTypeInt(String status) {
        int type = 0;

        if(status == null){
            return type;
        }

        switch (status){
            case DRIVERNEWRUNAVAILABLE:
                type = 1;
                break;
            case DRIVERRUNREQUESTCANCELEDBYCLIENT:
                type = 2;
                break;
            case DRIVERSUBSCRIPTIONEXPIRED:
                type = 3;
                break;
            case CLIENTDRIVERAPPROACHING:
                type = 4;
                break;
            case CLIENTRUNREQUESTACCEPTED:
                type = 5;
                break;
            case CLIENTRUNREQUESTCANCELEDBYDRIVER:
                type = 6;
                break;
            case CLIENTREMINDCOMINGRUNREQUEST:
                type = 7;
                break;
            case DRIVERREMINDCOMINGRUNREQUEST:
                type = 8;
                break;
            case ZENDESKWEBHOOK:
                type = 9;
                break;
        }
        return type;
    }

    private int getNotificationIcon() {
        return R.drawable.ic_notif_icon;
    }

}
