/*
 * Runs as a foreground Android service that tracks the device through the fused location provider
 * and reports the latest fix on a fixed schedule. onCreate builds the notifications and channel,
 * enters the foreground, reads the reporting interval and registers for location updates.
 * onStartCommand dispatches intent actions and, the first time only, starts a Runnable on a
 * Handler that reposts itself after every attempt. Each attempt either writes a tracking payload
 * to the realtime service while the current run request is SCHEDULED, or posts the position to the
 * API, refreshing the Firebase token after a 403 and raising a notification after repeated
 * failures. The location callback updates mCurrentLocation, which the loop reads.
 * positionLoopGeneration is bumped whenever the loop is restarted or stopped, so late API
 * callbacks from an older loop are dropped instead of rescheduling it.
 */
package com.garmevex.roby.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.action.RtPositionAction;
import com.garmevex.roby.service.realtime.RealTimeService;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForegroundGPSService extends Service {

    /**
     * Intent actions dispatched in onStartCommand; STARTFOREGROUND_ACTION only logs, because
     * onCreate has already called startForeground.
     */
    public static final String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";
    public static final String STOPFOREGROUND_ACTION = "STOPFOREGROUND_ACTION";
    public static final String MAIN_ACTION = "MAIN_ACTION";
    public static final String FORCEUPDATE_ACTION = "FORCEUPDATE_ACTION";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    public static final String START_RT_DRIVER_RUNS_ACTION = "START_RT_DRIVER_RUNS_ACTION";
    public static final String STOP_RT_DRIVER_RUNS_ACTION = "STOP_RT_DRIVER_RUNS_ACTION";
    /**
     * Action of the broadcast sent when the realtime service reports run ids for the driver; the
     * ids travel as a string ArrayList under NEW_RUNS_ACTION_PARAM.
     */
    public static final String NEW_RUNS_ACTION = "NEW_RUNS_ACTION";
    public static final String NEW_RUNS_ACTION_PARAM = "runIds";

    /**
     * Compared with >= after the increment, so a value of 1 raises the notification on the very
     * first failed token refresh.
     */
    public static final int MAX_TOKEN_RETRIES = 1;
    /**
     * Counts API failures with no successful response in between; a successful response resets it
     * to zero, so the notification appears on the third consecutive onFailure.
     */
    public static final int MAX_NETWORK_LOST_RETRIES = 3;

    /**
     * Fallback used whenever the config returns 0 for the interval: 60000 ms, one report per
     * minute.
     */
    public static final long DEFAULT_UPDATE_POSITION_INTERVAL = 60000L;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Shared request whose intervals are set in buildLocationRequests each time the updates are
     * registered.
     */
    private LocationRequest mLocationRequest = LocationRequest.create();
    private LocationCallback mLocationCallback;

    private static final String CHANNEL_ID = "channel_01";
    /**
     * The foreground notification and the network notification (NETWORK_NOTIFICATION_ID) use
     * different ids, so the warning can show without replacing the ongoing one.
     */
    public static final int NOTIFICATION_FOREGROUND_SERVICE = 967;
    private NotificationManager mNotificationManager;
    private Notification mServiceNotification;
    private Notification mNetworkNotification;
    /**
     * Both flags guard the same NETWORK_NOTIFICATION_ID, so the warning is posted once per episode
     * and cancelling it for either cause removes it for both.
     */
    private boolean hasNotifiedNetworkIssue = false;
    private boolean hasNotifiedTokenIssue = false;
    public static final int NETWORK_NOTIFICATION_ID = 32;

    private int currentNetworkRetries = 0;
    private int currentTokenRetries = 0;

    private Handler positionHandler;
    private Runnable positionRunnable;
    /**
     * Snapshot taken by each API call before it is enqueued; its callbacks compare against the
     * current value and return without rescheduling once forceRestartUpdating, onDestroy or
     * stopAll has bumped it, which keeps only one loop alive.
     */
    private int positionLoopGeneration = 0;

    /**
     * Delay in milliseconds between loop runs and the interval handed to the location request;
     * recomputed by updateGPSInterval on every run.
     */
    private long updatePositionInterval;

    public static final String ACTION_LOCATION_BROADCAST = GpsService.BC_LOCATION;

    /**
     * Written by the location callback and read by the position loop; both run on the main looper,
     * so they do not run at the same time.
     */
    private Location mCurrentLocation;

    /**
     * The channel is created before startForeground because the service notification names
     * CHANNEL_ID; the location client and interval must be ready before buildLocationRequests
     * registers for updates.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is needed because recent Android versions reject a PendingIntent that
        // declares no mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // The notification's stop button sends STOPFOREGROUND_ACTION back to this service's own
        // onStartCommand.
        Intent stopIntent = new Intent(this, ForegroundGPSService.class);
        stopIntent.setAction(STOPFOREGROUND_ACTION);
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif_icon_aux);

        // Ongoing notification that keeps the service in the foreground; its "QUITTER" action
        // fires the stop intent built above.
        mServiceNotification = new NotificationCompat.Builder(this)
                .setContentTitle(Services.dico().getString("dico.notifications.driverBackgroundPosition" +
                        ".title"))
                .setTicker(Services.dico().getString("dico.notifications.driverBackgroundPosition" +
                        ".body"))
                .setContentText(Services.dico().getString("dico.notifications.driverBackgroundPosition" +
                        ".body"))
                .setSmallIcon(R.drawable.ic_notif_icon)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setColor(this.getResources().getColor(R.color.mandarine))
                .setChannelId(CHANNEL_ID)
                .addAction(R.drawable.ic_close, "QUITTER", pendingStopIntent)
                .build();

        // Single warning notification reused for network failures and for token refresh failures;
        // tapping it opens MainActivity and dismisses it.
        mNetworkNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif_icon))
                .setContentText(Services.dico().getString("dico.common.errors.backgroundPosition" +
                        ".networkIssues", "We can’t reach our network right now. Please check your connection."))
                .setContentTitle(Services.dico().getString("dico.common.navigation" +
                        ".oops", "Oops"))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(contentIntent).build();

        CharSequence name = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mNotificationManager.createNotificationChannel(mChannel);

        startForeground(NOTIFICATION_FOREGROUND_SERVICE, mServiceNotification);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Seeds the last known position from the GPS helper so the first loop run can report
        // without waiting for a new fix.
        mCurrentLocation = Services.gpsService().myLocation;
        // The interval depends on the user type and on whether the current run request is
        // SCHEDULED; 0 means none is configured and the one-minute default applies.
        updatePositionInterval = Services.config().getConfigUpdatePositionInterval(Services.session().getUserType(), REBUDatas.getInstance().runRequest != null && REBUDatas.getInstance().runRequest.status == RunRequest.Status.SCHEDULED);
        if (updatePositionInterval == 0) {
            updatePositionInterval = DEFAULT_UPDATE_POSITION_INTERVAL;
        }

        // Registers for location updates; without location permission this returns silently and
        // mCurrentLocation stays at the seeded value.
        buildLocationRequests();
    }

    /**
     * Clears every pending run, bumps the generation so callbacks of an API call already in flight
     * cannot post a second copy of the loop, then runs the loop at once. Does nothing until the
     * first onStartCommand has created the handler.
     */
    public void forceRestartUpdating() {
        if (positionHandler != null) {
            positionHandler.removeCallbacksAndMessages(null);
            positionLoopGeneration++;
            positionHandler.post(positionRunnable);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(this.getClass().getName(), "Unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(this.getClass().getName(), "Low memory");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e(this.getClass().getName(), "ReBind");
    }

    /**
     * Handles the action, if any, then makes sure the position loop exists; the handler and
     * runnable are created once, so repeated starts do not spawn extra loops. A restart by the
     * system after START_STICKY delivers a null intent, which skips the switch but still starts
     * the loop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case STARTFOREGROUND_ACTION:
                    Log.d(this.getClass().getName(), "Received Start Foreground Intent ");

                    break;
                case STOPFOREGROUND_ACTION:
                    Log.d(this.getClass().getName(), "Received Stop Foreground Intent");
                    // The stop intent is rebroadcast to in-app receivers first; the service then
                    // stops only when no user is signed in or the driver is not available, and
                    // otherwise keeps running.
                    ReceiverManager.getInstance().sendBroadcast(this, intent);
                    if (Services.session().getCurrentUser() == null || !Services.session().getCurrentUser().isDriverAvailable) {
                        stopAll();
                    }

                    break;
                case FORCEUPDATE_ACTION:
                    Log.d(this.getClass().getName(), "Received Force Update Intent");
                    forceRestartUpdating();
                    break;
                case START_RT_DRIVER_RUNS_ACTION:
                    // The user id comes from the "userId" extra; a missing extra gives null, which
                    // startListeningDriverRunRequests ignores.
                    startListeningDriverRunRequests(intent.getStringExtra("userId"));
                    break;
                case STOP_RT_DRIVER_RUNS_ACTION:
                    stopListeningDriverRunRequests();
                    break;
            }
        }
        // A Handler created without arguments uses the looper of the calling thread, which for
        // onStartCommand is the main thread, the same one that receives location callbacks.
        if (positionHandler == null) {
            positionHandler = new Handler();
        }
        if (positionRunnable == null) {
            positionRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reporting needs a location and a signed-in user with an id; otherwise the
                    // else branch simply waits one interval and tries again.
                    if (mCurrentLocation != null && Services.session().getCurrentUser() != null && Services.session().getCurrentUser().getId() != null) {

                        // A SCHEDULED run reports through the realtime tracking write instead of
                        // the API, and the loop reposts itself right away without waiting for the
                        // write result, so these callbacks only notify the UI and need no
                        // generation check.
                        if (REBUDatas.getInstance().runRequest != null && REBUDatas.getInstance().runRequest.status == RunRequest.Status.SCHEDULED) {
                            // Called before reposting so a changed config interval takes effect on
                            // the next delay.
                            updateGPSInterval();
                            Map<String, Object> positionNode = new HashMap<>();
                            Map<String, Object> payload = new HashMap<>();

                            // Values are stored as strings through concatenation, for example
                            // latitude 48.85 becomes "48.85".
                            positionNode.put("latitude", "" + mCurrentLocation.getLatitude());
                            positionNode.put("longitude", "" + mCurrentLocation.getLongitude());
                            positionNode.put("bearing", "" + mCurrentLocation.getBearing());

                            payload.put("position", positionNode);

                            Services.realTimeService().writeTracking(Services.session().getCurrentUser().getId(), payload, new RealTimeService.RealTimeServiceCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.e(this.getClass().getName(), "Successfully write tracking");
                                    sendSuccessEventToUI();
                                }

                                @Override
                                public void onFail(String message) {
                                    Log.e(this.getClass().getName(), "Failed to write tracking : " + message);
                                    sendFailEventToUI();
                                }
                            });
                            positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                        } else {
                            final int generation = positionLoopGeneration;
                            Call<Document<RtPositionAction>> call = Services.api().userUpdatePosition(Services.session().getCurrentUser().getId(), new GeoPoint(mCurrentLocation));
                            call.enqueue(new Callback<Document<RtPositionAction>>() {
                                @Override
                                public void onResponse(Call<Document<RtPositionAction>> call, retrofit2.Response<Document<RtPositionAction>> response) {
                                    // A stale callback returns without rescheduling; the loop that
                                    // replaced it already owns the next run.
                                    if (generation != positionLoopGeneration) {
                                        return;
                                    }
                                    updateGPSInterval();
                                    if (response.isSuccessful()) {
                                        Log.d("FOREGROUND SERVICE", "SUCCESSFULLY SEND POSITION TO SERVER");

                                        //clean all notifications flag
                                        currentNetworkRetries = 0;
                                        // Success clears the retry count and removes any warning
                                        // still shown for either cause.
                                        if (hasNotifiedNetworkIssue) {
                                            mNotificationManager.cancel(NETWORK_NOTIFICATION_ID);
                                            hasNotifiedNetworkIssue = false;
                                        }
                                        if (hasNotifiedTokenIssue) {
                                            mNotificationManager.cancel(NETWORK_NOTIFICATION_ID);
                                            hasNotifiedTokenIssue = false;
                                        }
                                        if (Application.getContext().isMainActivityVisible()) {
                                            sendSuccessEventToUI();
                                        }
                                        // Each successful API report also refreshes the realtime
                                        // listener for the driver's run requests.
                                        Services.realTimeService().refreshListeningDriverRunRequests();
                                        positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                                    } else {
                                        // A 403 is treated as an expired Firebase token; other
                                        // error codes take the last branch and are retried after
                                        // the normal interval.
                                        if (response.code() == 403) {
                                            // Assume that we got this response if the firebase token has expired
                                            Log.e("RefreshFirebaseToken", "Token has expired ! Ask for a new refreshed token ... ");

                                            try {
                                                // When no one is signed in, getCurrentUser returns
                                                // null and the next call throws; the catch below
                                                // then waits a full interval before retrying.
                                                FirebaseUser currentuser = FirebaseAuth.getInstance().getCurrentUser();
                                                // Passing true forces a new token from the server
                                                // instead of returning the cached one.
                                                currentuser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                        if (generation != positionLoopGeneration) {
                                                            return;
                                                        }
                                                        if (task.isSuccessful()) {
                                                            if (hasNotifiedTokenIssue) {
                                                                mNotificationManager.cancel(NETWORK_NOTIFICATION_ID);
                                                                hasNotifiedTokenIssue = false;
                                                            }
                                                            String idToken = task.getResult().getToken();
                                                            Log.d("RefreshFirebaseToken", "Token Refreshed !");
                                                            Services.api().setAuthToken(idToken);
                                                            // After a successful refresh the report is retried
                                                            // immediately with post rather than after a full
                                                            // interval.
                                                            positionHandler.post(positionRunnable);

                                                        } else {
                                                            Log.e("RefreshFirebaseToken", "Fail to refresh token." + task.getException().getMessage());
                                                            currentTokenRetries++;
                                                            // With MAX_TOKEN_RETRIES at 1, the first failed
                                                            // refresh already posts the warning, guarded so it
                                                            // is posted only once.
                                                            if (currentTokenRetries >= MAX_TOKEN_RETRIES) {
                                                                if (!hasNotifiedTokenIssue) {
                                                                    mNotificationManager.notify(NETWORK_NOTIFICATION_ID, mNetworkNotification);
                                                                    hasNotifiedTokenIssue = true;
                                                                }

                                                            }
                                                            // A failed refresh waits a full interval before the
                                                            // next attempt, which will hit the 403 branch again
                                                            // if the token is still stale.
                                                            positionHandler.postDelayed(positionRunnable, updatePositionInterval);

                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                Log.e("RefreshFirebaseToken", "Fail to refresh token." + e.getMessage());
                                                positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                                            }
                                            // RETRY AUTOMATICALLY UNTIL NEW TOKEN AS BEEN FETCHED

                                        } else {
                                            // Non-403 errors count toward no limit; the UI is told
                                            // only when MainActivity is visible, otherwise the
                                            // message is just logged.
                                            if (Application.getContext().isMainActivityVisible()) {
                                                sendFailEventToUI();
                                            } else {
                                                Log.e(ForegroundGPSService.class.getName(), "" + response.message());
                                            }
                                            positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Document<RtPositionAction>> call, Throwable t) {
                                    if (generation != positionLoopGeneration) {
                                        return;
                                    }
                                    Log.e(ForegroundGPSService.class.getName(), "FOREGROUND FAILURE : " + t.getMessage());
                                    // For example, three onFailure calls with no success in
                                    // between take the counter to 3, which meets
                                    // MAX_NETWORK_LOST_RETRIES and posts the warning once.
                                    currentNetworkRetries++;
                                    updateGPSInterval();
                                    // The next run is scheduled before the UI and notification
                                    // handling, so the loop continues whatever those do.
                                    positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                                    if (Application.getContext().isMainActivityVisible()) {
                                        sendFailEventToUI();
                                    }
                                    // Notify the user once too many network failures happened in a row
                                    if (currentNetworkRetries >= MAX_NETWORK_LOST_RETRIES) {
                                        if (!hasNotifiedNetworkIssue) {
                                            mNotificationManager.notify(NETWORK_NOTIFICATION_ID, mNetworkNotification);
                                            hasNotifiedNetworkIssue = true;
                                        }
                                    }
                                }
                            });

                        }

                    } else {
                        // CASE WHEN mCurrentLocation is null

                        Log.e(ForegroundGPSService.class.getName(), "No current location to send...");
                        // The interval is still refreshed so the retry delay follows config
                        // changes while no position is available.
                        updateGPSInterval();
                        //We keep retrying
                        positionHandler.postDelayed(positionRunnable, updatePositionInterval);
                    }

                }
            };
            // Start repetitive task (send user position periodically)
            positionHandler.post(positionRunnable);

        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent that the check at the top handles.
        return START_STICKY;
    }

    /**
     * Sends the current position to the region endpoint when enough time has passed and the device
     * has moved far enough, or when the refresh interval has passed regardless of distance. The
     * config intervals are multiplied by 1000 and compared with millisecond timestamps, and the
     * radius by 1000 and compared with distanceTo in metres. With interval 60, radius 2 and
     * refreshInterval 3600: 90 s elapsed and 2500 m moved meets the first clause, 4000 s elapsed
     * with 100 m moved meets the second. Nothing is sent when lastFetch or its location is null.
     * Expects a signed-in user, which onLocationChanged checks before calling.
     */
    private void updateConfigIfNeeded() {
        long refreshInterval = Services.config().getConfigFetchRefreshInterval(Services.session().getCurrentUser().isClient);
        long interval = Services.config().getConfigFetchMinInterval(Services.session().getCurrentUser().isClient);
        double radius = Services.config().getConfigFetchRadius(Services.session().getCurrentUser().isClient);
        long currentTimestamp = (new Date()).getTime();
        Log.e("LAST FETCH",  "" + Services.config().lastFetch);
        Log.e("CURRENT LOC",  "" + mCurrentLocation);
        if (Services.config().lastFetch != null &&
                Services.config().lastFetch.location != null && mCurrentLocation != null &&
                ((((currentTimestamp - Services.config().lastFetch.timestamp) > interval * 1000) && (Services.config().lastFetch.location.distanceTo(mCurrentLocation) > radius *1000)) ||
                ((currentTimestamp - Services.config().lastFetch.timestamp) > refreshInterval * 1000))) {
            // The call may come back null, which is checked before enqueueing.
            Call<Document<Installation>> call = Services.api().updateRawRegion(Services.installationManager().getInstallationId(), new GeoPoint(mCurrentLocation));
            if (call != null) {
                call.enqueue(new Callback<Document<Installation>>() {
                    @Override
                    public void onResponse(Call<Document<Installation>> call, Response<Document<Installation>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Log.e("CONFIG HAS CHANGE 2", "" + response.body().toString());
                            // The installation is stored in the session before the broadcast, and
                            // the coordinates sent are those of mCurrentLocation when the response
                            // arrives, which may be newer than the ones uploaded.
                            Services.session().updateInstallation(response.body());
                            sendMessageToUI(String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
                        } else {
                            Log.e("UPDATE CONFIG", "Fail to update config : " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Document<Installation>> call, Throwable t) {
                        Log.e("UPDATE CONFIG", "Fail to update config : " + t.getMessage());
                    }
                });
            }
        } else {
            // This branch only logs which part of the condition failed.
            Log.e("UPDATE CONFIG", "DO NOT NEED TO UPDATE");
            if (Services.config().lastFetch != null) {
                Log.e("UPDATE CONFIG", "Services.config().lastFetch : " + Services.config().lastFetch + "\n" +
                        "mCurrentLocation : " + mCurrentLocation + "\n" +
                        "currentTimestamp - Services.config().lastFetch.timestamp > interval * 1000 : " + (currentTimestamp - Services.config().lastFetch.timestamp > interval * 1000) + "\n" +
                        (Services.config().lastFetch.location != null ? ("Services.config().lastFetch.location.distanceTo(mCurrentLocation) > radius * 1000 : " + (Services.config().lastFetch.location.distanceTo(mCurrentLocation) > radius * 1000)) + "\n" : "") +
                        "(currentTimestamp - Services.config().lastFetch.timestamp > refreshInterval * 1000) : " + (currentTimestamp - Services.config().lastFetch.timestamp > refreshInterval * 1000));

            }
        }

    }

    /**
     * Both events are empty types posted on the default EventBus; subscribers tell failure from
     * success by the type alone.
     */
    private void sendFailEventToUI() {
        EventBus.getDefault().post(new OnFailDriverUpdatePositionEvent());
    }

    private void sendSuccessEventToUI() {
        EventBus.getDefault().post(new OnSuccessDriverUpdatePositionEvent());
    }

    /**
     * Recomputes the interval from config, falling back to the default on 0, and does nothing more
     * unless it changed.
     */
    private void updateGPSInterval() {
        long interval = Services.config().getConfigUpdatePositionInterval(Services.session().getUserType(), REBUDatas.getInstance().runRequest != null && REBUDatas.getInstance().runRequest.status == RunRequest.Status.SCHEDULED);
        if (interval == 0) {
            interval = DEFAULT_UPDATE_POSITION_INTERVAL;
        }
        if (interval != updatePositionInterval) {
            updatePositionInterval = interval;
            mLocationRequest.setInterval(updatePositionInterval/2);
            mLocationRequest.setFastestInterval(updatePositionInterval/2);
            if (mFusedLocationClient != null) {
                // The old callback is removed before buildLocationRequests creates a new one and
                // registers it, so only one callback stays registered.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                buildLocationRequests();
            }
        }
    }

    /**
     * Bumping the generation stops API callbacks still in flight from reposting the loop onto the
     * Handler after destruction.
     */
    @Override
    public void onDestroy() {
        if (positionHandler != null) {
            positionLoopGeneration++;
            positionHandler.removeCallbacks(positionRunnable);
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();

        Log.d(this.getClass().getName(), "In onDestroy");
    }

    /**
     * stopSelf leads to onDestroy, which repeats this cleanup; the repeated generation bump only
     * makes more callbacks stale.
     */
    private void stopAll() {
        stopForeground(true);
        stopSelf();
        if (positionHandler != null) {
            positionLoopGeneration++;
            positionHandler.removeCallbacks(positionRunnable);
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Each call replaces mLocationCallback with a new object, so a caller must first remove the
     * previous registration, as updateGPSInterval does. The interval set here is the full
     * reporting interval.
     */
    private void buildLocationRequests() {
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(updatePositionInterval);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(updatePositionInterval);

        // Only the first location of a delivered batch is used.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null && !locationResult.getLocations().isEmpty()) {
                    onLocationChanged(locationResult.getLocations().get(0));
                }
            }
        };

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without fine or coarse location permission the method returns before registering,
        // leaving the new callback unregistered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("LOCATION_REUEST_NULL", "buildLocationRequests: ");
            return;
        }
        // Callbacks arrive on the main looper, the same thread the position Handler runs on.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.getMainLooper());
    }

    /**
     * Broadcasts the coordinates as strings under GpsService.BC_LOCATION through ReceiverManager.
     */
    private void sendMessageToUI(String lat, String lng) {
        Log.d(this.getClass().getName(), "Sending info...");

        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra(EXTRA_LATITUDE, lat);
        intent.putExtra(EXTRA_LONGITUDE, lng);

        ReceiverManager.getInstance().sendBroadcast(this, intent);
    }

    /**
     * Uses Location.bearingTo, which returns degrees east of true north in the range -180 to 180;
     * from (0, 0) to (0, 1) gives about 90, and to (1, 0) about 0.
     */
    public float calculateBearingAngle(double initLat, double initLng, double newLat, double newLng) {
        Location start = new Location("");
        start.setLatitude(initLat);
        start.setLongitude(initLng);

        Location end = new Location("");
        end.setLatitude(newLat);
        end.setLongitude(newLng);

        return start.bearingTo(end);
    }

    /**
     * The listener's run ids are copied into an ArrayList because putStringArrayListExtra takes
     * only that type; a null user id registers nothing.
     */
    public void startListeningDriverRunRequests(String userId) {
        if (userId != null) {
            Services.realTimeService().startListeningDriverRunRequests(userId, (runIds) -> {
                Intent intent = new Intent();
                intent.setAction(NEW_RUNS_ACTION);
                intent.putStringArrayListExtra(NEW_RUNS_ACTION_PARAM, new ArrayList<>(runIds));
                ReceiverManager.getInstance().sendBroadcast(this, intent);
            });
        }
    }

    public void stopListeningDriverRunRequests() {
        Services.realTimeService().stopListeningDriverRunRequests();
    }

    /**
     * When a previous location exists, the bearing is derived from the previous point to the new
     * one, overwriting the bearing the provider supplied; the first fix keeps the provider's.
     */
    public void onLocationChanged(Location location) {
        Log.d(this.getClass().getName(), "Location changed");
        // Fixes are ignored while no user is signed in, so mCurrentLocation keeps the last
        // position seen while one was.
        if (Services.session().getCurrentUser() != null) {
            if (location != null) {
                if (mCurrentLocation != null) {
                    float angle = calculateBearingAngle(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), location.getLatitude(), location.getLongitude());
                    location.setBearing(angle);
                }
                mCurrentLocation = location;
                Log.d(this.getClass().getName(), "== location != null");
                sendMessageToUI(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                // The region check runs on every accepted fix, but only sends a request when its
                // time and distance conditions hold.
                updateConfigIfNeeded();
            }
        }
    }

    /**
     * Marker events with no fields, posted through EventBus when a position report fails or
     * succeeds.
     */
    public static class OnFailDriverUpdatePositionEvent {
    }

    public static class OnSuccessDriverUpdatePositionEvent {
    }

    // SORT HASHMAP BY VALUE
    private static Map<String, Long> sortByComparator(Map<String, Long> unsortMap, final boolean order) {

        // Returns a new map ordered by value, ascending when order is true and descending
        // otherwise; for example {a=3, b=1, c=2} with true iterates b, c, a. Collections.sort is
        // stable, so equal values keep the source map's iteration order, and a null value throws
        // from compareTo.
        List<Map.Entry<String, Long>> list = new LinkedList<>(unsortMap.entrySet());

        // Sorting the list based on values
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> o1,
                               Map.Entry<String, Long> o2) {
                // The flag is read on every comparison, so one comparator covers both directions.
                if (order) {
                    return o1.getValue().compareTo(o2.getValue());
                } else {
                    return o2.getValue().compareTo(o1.getValue());

                }
            }
        });

        // Maintaining insertion order with the help of LinkedHashMap
        Map<String, Long> sortedMap = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Long> entry : list) {
            // LinkedHashMap keeps insertion order, so iterating the result follows the sorted
            // list.
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }
}
