/*
 * Tracks the device position through the fused location provider and keeps the latest fix in
 * myLocation. Each fix is also broadcast as BC_LOCATION. A Timer repeatedly sends that position to
 * the app API for client users. From each reply it parses the nearby drivers for a
 * PositionListener and posts an EventBus success or failure event. The same pass may refresh the
 * installation's region config. The expected order is setGoogleAPIClient, then settingsRequest,
 * which starts location updates when settings allow, then startUpdatingBackgroundPosition.
 * removeLocationUpdate and stopUpdatingBackgroundPosition wind these down.
 */
package com.garmevex.roby.tools.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.StringJsonAdapter;
import com.garmevex.roby.service.api.model.DriverClientGeoPoint;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.action.RtPositionAction;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GpsService {

    /**
     * Connection failures reported to this listener are ignored.
     */
    public static GoogleApiClient.OnConnectionFailedListener connectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    };


    /**
     * This must be set before settingsRequest or startLocationUpdates, because both use it without
     * a null check.
     */
    public GoogleApiClient mGoogleApiClient;

    /**
     * Set by removeLocationUpdate and acted on only at the next location fix, when the listener
     * unregisters itself and clears it.
     */
    private boolean stop = false;

    /**
     * Request code under which the location-settings resolution result comes back to the
     * activity's onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    public static final String BC_LOCATION = "BC_LOCATION";

    /**
     * Written by location callbacks and by getFreshLocation, and read on the timer's thread in
     * updatePosition. It stays null until the first fix.
     */
    public Location myLocation;
    private LocationRequest mLocationRequest;
    private PositionListener mPositionListener;

    /**
     * Holds the last driver list that parsed completely. It is left unchanged when parsing fails.
     */
    public ArrayList aroundMeDrivers;

    public void setGoogleAPIClient(GoogleApiClient googleAPIClient){
        mGoogleApiClient = googleAPIClient;
    }

    /**
     * Creating this field starts a Timer thread at construction. startUpdatingBackgroundPosition
     * cancels it and makes a new one.
     */
    private Timer backgroundPositionTimer = new Timer();

    public void startUpdatingBackgroundPosition(long intervalTime, PositionListener positionListener){
        // Cancelling first keeps only one timer running. A cancelled Timer cannot be reused, hence
        // the new Timer below.
        stopUpdatingBackgroundPosition();

        // Passing null keeps the listener from an earlier call.
        if(positionListener != null) {
            mPositionListener = positionListener;
        }
        // This drops any pending removeLocationUpdate request made before the restart.
        stop = false;
        backgroundPositionTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                updatePosition();
            }
        };

        // The first run happens at once, then one every intervalTime ms. Timer throws
        // IllegalArgumentException for an interval of zero or less.
        backgroundPositionTimer.schedule(task, 0, intervalTime);
    }

    public void updatePosition(){
        // Nothing is sent until a fix exists and the session user is a client. In that case no
        // event is posted either.
        if(myLocation != null && Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isClient) {
            GeoPoint geoPoint = new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude(), myLocation.getBearing());
            // Without a configured base URL the whole pass, including the region refresh, is
            // skipped.
            if(Services.api().getBaseUrl() != null) {
                Services.api().userUpdatePosition(Services.session().getCurrentUser().getId(),geoPoint).enqueue(new Callback<Document<RtPositionAction>>() {
                    @Override
                    public void onResponse(Call<Document<RtPositionAction>> call, Response<Document<RtPositionAction>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The response meta, read through StringJsonAdapter, is parsed as JSON
                            // text that must contain a "drivers" array.
                            String driversJSON = response.body().getMeta().get(new StringJsonAdapter());

                            try {
                                JSONObject jsonObject = new JSONObject(driversJSON);
                                JSONArray driversJsonArray = jsonObject.getJSONArray("drivers");

                                // Parsing drivers around me

                                Moshi moshi = new Moshi.Builder().build();
                                JsonAdapter<DriverClientGeoPoint> adapter = moshi.adapter(DriverClientGeoPoint.class);

                                ArrayList<DriverClientGeoPoint> drivers = new ArrayList<>();

                                // If any driver fails to decode, aroundMeDrivers keeps its old
                                // value, but the listener below still gets the drivers decoded
                                // before the failure.
                                try {
                                    for(int i = 0; i < driversJsonArray.length(); i++)
                                        drivers.add(adapter.fromJson(driversJsonArray.getJSONObject(i).toString()));
                                    aroundMeDrivers = drivers;
                                } catch (Exception e) {
                                    Log.e("UPDATE POSITION", "Parse drivers : " + e.getMessage());
                                }
                                // This is not reached when the meta text or its drivers array
                                // cannot be parsed. In that case only the error is logged.
                                if (mPositionListener != null) {
                                    mPositionListener.onAroundDriversUpdated(drivers);
                                }
                            }catch (Exception e)
                            {
                                Log.e("UPDATE POSITION", "ERROR PARSING RESPONSE : " + e.getMessage());
                            }

                            // This is posted for every successful HTTP reply with a body, even
                            // when the meta could not be parsed.
                            sendSuccessEventToUI();
                        } else {
                            // An unsuccessful reply clears the listener's view with an empty list.
                            // A network failure in onFailure only posts the fail event and leaves
                            // the listener untouched.
                            if (mPositionListener != null) {
                                mPositionListener.onAroundDriversUpdated(new ArrayList<>());
                            }
                            sendFailEventToUI();
                        }

                    }

                    @Override
                    public void onFailure(Call<Document<RtPositionAction>> call, Throwable t) {
                        Log.e("UPDATE POSITION", "ERROR : " + t.getMessage());
                        sendFailEventToUI();
                    }
                });

                    // isClient is always true here because of the check at the top of the method.
                    long configRefresh = Services.config().getConfigFetchRefreshInterval(Services.session().getCurrentUser().isClient);
                    long configRefreshMin = Services.config().getConfigFetchMinInterval(Services.session().getCurrentUser().isClient);
                    double minDistance =Services.config().getConfigFetchRadius(Services.session().getCurrentUser().isClient);
                    // Times are in ms. configRefresh and configRefreshMin are multiplied by 1000,
                    // and the radius is multiplied by 1000 against distanceTo's
                    // metres (radius 2 gives 2000 m). Nothing is refreshed until lastFetch has a
                    // location.
                    long time = new Date().getTime();

                    // Refresh the region when moved far enough after the min interval, or when the refresh interval elapsed
                    if( (Services.config().lastFetch != null && Services.config().lastFetch.location != null &&
                        ((time - Services.config().lastFetch.timestamp > configRefreshMin * 1000 &&
                                Services.config().lastFetch.location.distanceTo(myLocation) > minDistance * 1000) ||
                            time - Services.config().lastFetch.timestamp > configRefresh*1000))) {

                        // With configRefreshMin 30 and a radius of 2, a fix 2500 m from the last
                        // fetch 40 s later triggers this. A move of 1500 m waits until
                        // configRefresh seconds have passed.
                        Call<Document<Installation>> refresh = Services.api().updateRawRegion(Services.installationManager().getInstallationId(), new GeoPoint(myLocation));

                        // No request is made when the API hands back no Call.
                        if(refresh != null)
                            refresh.enqueue(new Callback<Document<Installation>>() {
                                @Override
                                public void onResponse(Call<Document<Installation>> call, Response<Document<Installation>> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        Log.d("CONFIG HAS CHANGE 3",""+response.body().toString());
                                        // A successful reply replaces the session's installation,
                                        // which carries the updated config. Failures are ignored,
                                        // so the next timer run checks the same conditions again.
                                        Services.session().updateInstallation(response.body());
                                    }
                                }

                                @Override
                                public void onFailure(Call<Document<Installation>> call, Throwable t) {

                                }
                            });
                    }
            }
        }
    }

    /**
     * A second call does nothing because the field is nulled. A task already running still
     * finishes after cancel.
     */
    public void stopUpdatingBackgroundPosition(){
        if(backgroundPositionTimer != null) {
            backgroundPositionTimer.cancel();
            backgroundPositionTimer = null;
        }
    }

    private void sendFailEventToUI(){
        EventBus.getDefault().post(new GpsService.OnFailClientUpdatePositionEvent());
    }

    private void sendSuccessEventToUI(){
        EventBus.getDefault().post(new GpsService.OnSuccessClientUpdatePositionEvent());
    }

    /**
     * This relies on settingsRequest having built mLocationRequest. When the client is not
     * connected, no updates are requested and nothing reports it.
     */
    public void startLocationUpdates(Activity activity) {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(new BasePermissionListener() {
                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    super.onPermissionDenied(response);

                    // Denial only shows a message and requests no updates.
                    Toast.makeText(activity, Services.dico().getString("dico.common.popinRequiredGeolocation"), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    super.onPermissionGranted(response);
                    // The method stops here only when neither fine nor coarse location permission
                    // is held.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    if(mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest, new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        // Every fix is stored and broadcast under BC_LOCATION,
                                        // with the Location in the "position" extra.
                                        Intent locationIntent = new Intent(BC_LOCATION);
                                        locationIntent.putExtra("position", location);
                                        if(myLocation == null){
                                            myLocation = location;
                                        }
                                        myLocation = location;
                                        ReceiverManager.getInstance().sendBroadcast(activity, locationIntent);

                                        // Updates stop only after a fix arrives while stop is set.
                                        // The listener removes itself and resets the flag, so that
                                        // fix is still broadcast.
                                        if(stop && mGoogleApiClient.isConnected()){
                                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
                                            stop = false;
                                        }
                                    }
                                }
                        );
                    }
                }
            })
            .check();
    }

    /**
     * The location request and the settings check must finish before updates start. SUCCESS starts
     * them, RESOLUTION_REQUIRED shows the system dialog, and any other status code does nothing.
     */
    public void settingsRequest(Activity activity, boolean isWidget){
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The same configured interval, in milliseconds as LocationRequest takes it, is used for
        // the interval, the fastest interval and the maximum wait, so fixes are not batched.
        mLocationRequest.setInterval(Services.config().getConfigUpdatePositionInterval(Services.session().getUserType(),isWidget));
        mLocationRequest.setFastestInterval(Services.config().getConfigUpdatePositionInterval(Services.session().getUserType(),isWidget));
        // This replaces the high-accuracy priority set above, so requests use balanced power
        // accuracy.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setMaxWaitTime(Services.config().getConfigUpdatePositionInterval(Services.session().getUserType(),isWidget));

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates(activity);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The user's choice comes back to the activity under
                            // REQUEST_CHECK_SETTINGS. If the dialog cannot be started, the
                            // exception is dropped and nothing more happens.
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns null until the first fix.
     */
    public LatLng getLatLng(){
        if(myLocation == null){
            return null;
        }
        return new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
    }

    public String getLocation(){
        if(myLocation == null){
            return null;
        }
        // Gives the same "lat,lng" text as RetroFitGoogle.toStringLatLng, for example
        // "48.8566,2.3522".
        return myLocation.getLatitude()+","+myLocation.getLongitude();
    }

    /**
     * Only sets a flag. The listener removes itself at its next fix, and the background timer
     * keeps running until stopUpdatingBackgroundPosition.
     */
    public void removeLocationUpdate(){
        stop = true;
    }

    /**
     * Receives each parsed driver list, or an empty list after an unsuccessful reply.
     */
    public interface PositionListener{
        void onAroundDriversUpdated(ArrayList<DriverClientGeoPoint> drivers);
    }

    /**
     * EventBus markers posted after each position upload, with success or failure told apart only
     * by type.
     */
    static public class OnSuccessClientUpdatePositionEvent{}
    static public class OnFailClientUpdatePositionEvent{}

    public interface FreshLocationCallback{
        void onSuccess(Location location);
        void onFail(Throwable throwable);
    }

    /**
     * A one-off fix that also updates myLocation on success. callback must be non-null, because
     * both outcomes call it.
     */
    public void getFreshLocation(Activity activity, FreshLocationCallback callback){
        if(activity != null) {
            AirLocation mAirLocation = new AirLocation(activity, false, true, new AirLocation.Callbacks() {
                @Override
                public void onSuccess(@NonNull Location location) {
                    // Do something with the location Google's API returned
                    myLocation = location;
                    callback.onSuccess(location);
                }

                @Override
                public void onFailed(@NonNull AirLocation.LocationFailedEnum locationFailedEnum) {
                    // Do something about the failure
                    switch (locationFailedEnum) {
                        // Every failure case ends up in the same onFail call below. These branches
                        // add no handling of their own.
                        case GooglePlayServicesNotAvailable: {
                            break;
                        }
                        case GooglePlayServicesConnectionSuspended: {
                            break;
                        }
                        case GooglePlayServicesConnectionFailed: {
                            break;
                        }
                        case LocationUpdateTimedOut: {
                            break;
                        }
                        case NoNetwork: {
                            break;
                        }
                        case DeviceInFlightMode: {
                            break;
                        }
                        case LocationPermissionNotGranted: {
                            break;
                        }
                        case LocationOptimizationPermissionNotGranted: {
                            break;
                        }
                        case HighPrecisionNA_TryAgainPreferablyWithInternet: {
                            break;
                        }
                    }
                    // The Throwable's message is the failure's enum constant name, so callers can
                    // tell the cases apart.
                    callback.onFail(new Throwable(locationFailedEnum.name()));
                }
            });
        }
        else{
            // A null activity fails at once, without any location attempt.
            callback.onFail(new Throwable("null Activity"));
        }

    }
}
