/*
 * Runs the driver's waiting screen from several asynchronous sources. Broadcasts from
 * ForegroundGPSService bring offered run ids and location updates, a realtime listener reports the
 * taxi rank check-in, and EventBus events report failed or successful position uploads. Offered
 * ids are filtered through a local dismissed set, and at most one run is fetched and shown at a
 * time, with a one-second countdown on the handler. Accepting stores the run in REBUDatas and
 * replaces this screen with the driver map, while refusing or expiry moves on to the next id.
 * Receivers, the rank listener and handler posts live from onResume to onPause, EventBus from
 * onStart to onStop, and availability changes locally only after the back end accepts them.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.DriverMapFragment;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.ForegroundGPSService;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.TaxiRank;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's home screen: a map with the driver's position, the availability switch, the run
 * requests offered to the driver (one at a time, oldest first, with accept and refuse), the
 * taxi rank check-in/check-out cards and the waiting slides sheet.
 */
public class DriverWaitingFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Run-type keys, as used by RunRequest.getRunType() for the config's feedback tags.
     */
    public enum FragmentType {
        /**
         * getRunIcon compares these keys against run.getRunType(); only these two values pick a
         * medical or PMR icon.
         */
        FragmentTypeCPAM("cpam"),
        FragmentTypePMR("pmr");

        private final String type;

        FragmentType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * These views are bound by ButterKnife.bind in onCreateView. The null guards in later methods
     * cover calls made before binding.
     */
    @BindView(R.id.taxi_rank_check_in)
    TaxiRankCheckInView taxiRankCheckIn;
    @BindView(R.id.taxi_rank_check_out)
    TaxiRankCheckOutView taxiRankCheckOut;
    @BindView(R.id.outside_area_popup)
    RelativeLayout outsideAreaPopup;
    @BindView(R.id.outside_area_popup_title)
    TextView outsideAreaTitle;
    @BindView(R.id.outside_area_popup_subtitle)
    TextView outsideAreaSubtitle;
    @BindView(R.id.outside_area_popup_button)
    Button outsideAreaButton;
    @BindView(R.id.alertImageView)
    ImageView alertImageView;
    @BindView(R.id.white_transparent_background)
    View whiteTransparentBackground;
    @BindView(R.id.outside_area_popup_icon)
    ImageView outsideAreaPopupIcon;
    @BindView(R.id.outside_area_popup_container)
    RelativeLayout outsideAreaPopupContainer;
    @BindView(R.id.waiting_run_container)
    RelativeLayout waitingRunContainer;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    @BindView(R.id.my_location)
    ImageView myLocation;
    @BindView(R.id.waiting_run_sub_layout_text)
    TextView waitingRunSubLayoutText;
    @BindView(R.id.waiting_run_sub_layout_button)
    ImageButton waitingRunSubLayoutButton;
    @BindView(R.id.waiting_run_sub_layout_container)
    LinearLayout waitingRunSubLayoutContainer;
    @BindView(R.id.remaining_time_text)
    TextView remainingTimeText;
    @BindView(R.id.remaining_time_separator)
    View remainingTimeSeparator;
    @BindView(R.id.driver_waiting_accept_run_container)
    CardView driverWaitingAcceptRunContainer;
    @BindView(R.id.taxi_rank_main_container)
    RelativeLayout taxiRankMainContainer;
    @BindView(R.id.driver_waiting_accept_title)
    TextView driverWaitingAcceptTitle;
    @BindView(R.id.driver_waiting_accept_subtitle)
    TextView driverWaitingAcceptSubtitle;
    @BindView(R.id.driver_waiting_bottom_center_container)
    LinearLayout driverWaitingBottomCenterContainer;
    @BindView(R.id.driver_waiting_top_waiting_container)
    RelativeLayout driverWaitingTopWaitingContainer;
    @BindView(R.id.driver_waiting_from_location)
    TextView driverWaitingFromLocation;
    @BindView(R.id.driver_waiting_to_location)
    TextView driverWaitingToLocation;
    @BindView(R.id.driver_waiting_display_address_container)
    CardView displayAddressContainer;
    @BindView(R.id.driver_waiting_bottom_container)
    RelativeLayout driverWaitingBottomContainer;
    @BindView(R.id.favorite_image)
    ImageView favoriteImage;
    @BindView(R.id.title)
    TextView titleTextView;
    @BindView(R.id.driver_waiting_title_container)
    RelativeLayout titleContainerView;
    /**
     * Its listener only sends a request when the new state differs from the session's, so the
     * setChecked calls made by updateAvailabilityUI send nothing.
     */
    @BindView(R.id.switche)
    SwitchCompat availabilitySwitch;
    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.driver_waiting_run_image)
    AppCompatImageView runIcon;

    /**
     * The map and both markers are null until onMapReady and again after onDestroyView, and every
     * marker method returns early in that case.
     */
    private GoogleMap map;
    private Marker myLocationMarker;
    private Marker runMarker;

    /** Ids offered to the driver, oldest first, as last broadcast by ForegroundGPSService. */
    private List<String> offeredRunIds = new ArrayList<>();
    /** Ids refused or timed out here; skipped until they leave the offered list. */
    private Set<String> dismissedRunIds = new HashSet<>();
    /** The run shown in the run panel, null when none. */
    private RunRequest shownRun;
    /** Id being fetched, so that one broadcast does not fetch the same run twice. */
    private String loadingRunId;

    /**
     * The handler uses the looper of the thread that constructs the fragment. All three runnables
     * are posted on it and removed in onPause.
     */
    private final Handler handler = new Handler();
    /**
     * updateRemainingTime posts this runnable again after each tick, forming a one-second chain
     * that lasts while a run is shown and not expired.
     */
    private final Runnable remainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRemainingTime();
        }
    };
    private final Runnable taxiRankCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkTaxiRank();
        }
    };
    private final Runnable adsRunnable = new Runnable() {
        @Override
        public void run() {
            showAds();
        }
    };
    /**
     * Holds the last check-in state, so the periodic rank check is scheduled only on a change from
     * not checked in to checked in.
     */
    private boolean isCheckedInTaxiRank = false;

    private final BroadcastReceiver newRunsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an empty list. That hides any shown run and empties the
            // dismissed set.
            ArrayList<String> runIds = intent.getStringArrayListExtra(ForegroundGPSService.NEW_RUNS_ACTION_PARAM);
            onNewRunIds(runIds != null ? runIds : new ArrayList<String>());
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMyLocation(false);
        }
    };

    private final ValueEventListener taxiRankListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Object value = dataSnapshot.getValue();
            // A null snapshot or any non-map value counts as not checked in.
            updateTaxiRank(value instanceof HashMap ? (HashMap) value : null);
        }

        // Cancellation is ignored, so the rank cards keep their last state.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_driver_waiting, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView needs onCreate, with the saved bundle, before getMapAsync and the other
        // lifecycle calls.
        mMapView.onCreate(savedInstanceState);

        if (getNavigationActivity() != null) {
            getNavigationActivity().setDriverToolbar(null);
            getNavigationActivity().showMenuButton();
        }

        driverWaitingAcceptTitle.setText(Services.dico().getString("dico.driver.waiting.accept"));
        // The switch's state is set before its listener is attached, so restoring it sends no
        // request.
        availabilitySwitch.setChecked(isAvailable());
        availabilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the request fails or is refused, updateAvailabilityUI sets the switch back to
                // the session's state.
                if (isChecked != isAvailable()) {
                    updateAvailability(isChecked);
                }
            }
        });

        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation(true);
            }
        });
        waitingRunSubLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refusePressed();
            }
        });
        taxiRankCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxiRankCheckInPressed();
            }
        });
        taxiRankCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxiRankCheckOutPressed();
            }
        });

        // The view starts with no run shown, even though offeredRunIds may still hold ids. The
        // next broadcast brings the next run back.
        hideRun();
        updateAvailabilityUI();
        bottomDebugView.configureView(null, getUser());

        // The popup stays up over a white backdrop until its button is pressed.
        if (Services.config().isOutsideArea()) {
            showOutsideAreaPopup();
        }

        // onMapReady runs later. Until then, placeMyLocationMarker and showRunMarker return
        // without drawing.
        mMapView.getMapAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
        // EventBus throws if the same subscriber registers twice, which could happen when onStart
        // runs without a matching onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // A run shown before the pause resumes its countdown, and it is dropped at once if it
        // expired meanwhile. Removing first keeps a single pending tick.
        if (shownRun != null) {
            handler.removeCallbacks(remainingTimeRunnable);
            updateRemainingTime();
        }
        // Run and location broadcasts are handled only between onResume and onPause.
        ReceiverManager.getInstance().registerDeviceReceiver(getActivity(), newRunsReceiver, new IntentFilter(ForegroundGPSService.NEW_RUNS_ACTION), false);
        ReceiverManager.getInstance().registerDeviceReceiver(getActivity(), locationReceiver, new IntentFilter(GpsService.BC_LOCATION), false);
        // The runs service is restarted only for an available driver, since showNextRun ignores
        // offers otherwise.
        if (isAvailable()) {
            // Restarting the listener makes the service broadcast the runs offered right now.
            startRunsService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION);
        }
        // The realtime listener's first answer sets the check-in or check-out card and, when
        // checked in, starts the periodic check.
        if (Services.config().hasDriverFeatureTaxiRanks() && getUser() != null) {
            Services.realTimeService().startListeningTaxiRank(getUser().getId(), taxiRankListener);
        }
        if (shouldSeeAds()) {
            // timeToDisplay is in seconds, so 5 becomes 5000 ms. The post is cancelled in onPause,
            // so leaving the screen earlier shows no slides.
            handler.postDelayed(adsRunnable, Services.config().driver.waitingSlides.timeToDisplay * 1000L);
        }
    }

    @Override
    public void onPause() {
        ReceiverManager.getInstance().unregisterReceiver(getActivity(), newRunsReceiver);
        ReceiverManager.getInstance().unregisterReceiver(getActivity(), locationReceiver);
        // Clearing the flag lets the listener's first answer after the next onResume schedule the
        // periodic check again.
        Services.realTimeService().stopListeningTaxiRank();
        handler.removeCallbacks(remainingTimeRunnable);
        handler.removeCallbacks(taxiRankCheckRunnable);
        handler.removeCallbacks(adsRunnable);
        isCheckedInTaxiRank = false;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        // This unregistration pairs with the registration done in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState can run when no view is bound, leaving mMapView null.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending post, covering the countdown, rank check and slides
        // alike.
        handler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        // The map and its markers belong to the destroyed MapView. The next view's onMapReady
        // creates new ones.
        map = null;
        myLocationMarker = null;
        runMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        if (getMainActivity() != null) {
            // Back closes the app from this screen instead of leaving the screen.
            getMainActivity().closeApp();
        }
    }

    /* ******************** MAP ******************** */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // A run fetched before the map was ready gets its marker here.
        showMyLocation(true);
        if (shownRun != null) {
            showRunMarker();
        }
    }

    /**
     * Moves the own-position marker; with fresh set, asks for a new fix first and centres the
     * camera on it.
     */
    private void showMyLocation(boolean fresh) {
        if (!fresh) {
            placeMyLocationMarker(false);
            return;
        }
        // Both outcomes place the marker from the service's stored myLocation and centre on it. On
        // failure, that is the last known position, or no marker if none is known.
        Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
            @Override
            public void onSuccess(Location location) {
                placeMyLocationMarker(true);
            }

            @Override
            public void onFail(Throwable throwable) {
                placeMyLocationMarker(true);
            }
        });
    }

    private void placeMyLocationMarker(boolean center) {
        if (map == null || Services.gpsService().myLocation == null) {
            return;
        }
        LatLng latLng = Services.gpsService().getLatLng();
        // One marker is created and then moved for each later location update.
        if (myLocationMarker == null) {
            myLocationMarker = map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_current_mandarine))
                    .title(Services.dico().getString("dico.common.currentLocation")));
            myLocationMarker.setAnchor(0.5f, 0.5f);
        } else {
            myLocationMarker.setPosition(latLng);
        }
        if (center) {
            // The camera animates to the position at zoom level 14.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
        }
    }

    private void showRunMarker() {
        // A run without a pickup position gets no marker, and the camera does not move.
        if (map == null || shownRun == null || shownRun.from == null || shownRun.from.position == null) {
            return;
        }
        // The previous pickup marker is removed, so at most one is on the map.
        if (runMarker != null) {
            runMarker.remove();
        }
        LatLng from = shownRun.from.position.getLatLng();
        runMarker = map.addMarker(new MarkerOptions().position(from)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_from_map_location))
                .title(shownRun.from.displayName(false)));
        runMarker.setAnchor(0.5f, 0.5f);
        map.animateCamera(CameraUpdateFactory.newLatLng(from));
    }

    /* ******************** WAITING SLIDES ******************** */

    /**
     * The slides are due when the feature is on and their last display is older than the minimum
     * interval between two displays (seconds, as the config's other intervals).
     */
    private boolean shouldSeeAds() {
        Config.ConfigDriver driver = Services.config().driver;
        // Each config level may be null, and a null anywhere means no slides. The interval goes
        // from seconds to milliseconds: 3600 becomes 3,600,000.
        return driver != null && driver.features != null && driver.features.waitingSlides && driver.waitingSlides != null
                && Services.session().shouldSeeDriverAds(driver.waitingSlides.minTimeIntervalBetweenEachDisplay * 1000L);
    }

    /** Shows the slides sheet over the home, timeToDisplay seconds after it came up, and records the display. */
    private void showAds() {
        // The slides sheet is a child dialog of this fragment, shown under the tag "ads".
        new DriverAdsModalFragment().show(getChildFragmentManager(), "ads");
        Services.session().saveHasSeenDriverAdsToPrefs();
    }

    /* ******************** AVAILABILITY ******************** */

    private boolean isAvailable() {
        // Availability is read from the session user on each call and never cached here.
        return getUser() != null && getUser().isDriverAvailable;
    }

    private void updateAvailability(final boolean available) {
        final User user = getUser();
        if (user == null) {
            return;
        }
        Services.api().updateDriverAvailability(user.getId(), available).enqueue(new MyCallback<Document<User.DriverAvailability>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User.DriverAvailability>> call, Response<Document<User.DriverAvailability>> response) {
                super.onResponse(call, response);
                // On an unsuccessful response, neither the session nor the service changes.
                if (response.isSuccessful()) {
                    user.isDriverAvailable = available;
                    Services.session().setCurrentUser(user);
                    if (user.isDriverAvailable) {
                        startRunsService(ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION);
                    } else {
                        // The stop action goes through startService, and then the service itself
                        // is stopped.
                        startRunsService(ForegroundGPSService.STOP_RT_DRIVER_RUNS_ACTION);
                        if (getActivity() != null)
                            getActivity().stopService(new Intent(getActivity(), ForegroundGPSService.class));
                        // Old offers are dropped, so nothing is shown until a fresh broadcast
                        // arrives after becoming available again.
                        offeredRunIds.clear();
                        hideRun();
                    }
                }
                // This runs for any response, so a refused toggle sets the switch back.
                updateAvailabilityUI();
            }

            @Override
            public void onFailure(Call<Document<User.DriverAvailability>> call, Throwable t) {
                super.onFailure(call, t);
                updateAvailabilityUI();
            }
        });
    }

    /**
     * Sends an action to the position service; START_RT_DRIVER_RUNS_ACTION also starts it, and
     * makes it listen to the runs offered to this driver.
     */
    private void startRunsService(String action) {
        // There is no activity to start the service from, and no user id to send.
        if (getActivity() == null || getUser() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ForegroundGPSService.class);
        intent.setAction(action);
        intent.putExtra("userId", getUser().getId());
        if (ForegroundGPSService.START_RT_DRIVER_RUNS_ACTION.equals(action)) {
            // The start action uses startForegroundService. On API 26 and above, the started
            // service must then call startForeground shortly.
            ContextCompat.startForegroundService(getActivity(), intent);
        } else {
            getActivity().startService(intent);
        }
    }

    /**
     * Shows the switch, the title and the waiting strip for the session's availability.
     */
    private void updateAvailabilityUI() {
        // This returns when the views are not bound yet.
        if (availabilitySwitch == null) {
            return;
        }
        boolean available = isAvailable();
        if (availabilitySwitch.isChecked() != available) {
            availabilitySwitch.setChecked(available);
        }
        titleTextView.setText(Services.dico().getString(available ? "dico.driver.waiting.available" : "dico.driver.waiting.unavailable"));
        // The waiting strip shows only for an available driver with no run on screen; the run
        // panel takes its place.
        driverWaitingTopWaitingContainer.setVisibility(available && shownRun == null ? View.VISIBLE : View.GONE);
        // The rank cards appear only when the driver is available and the taxi rank feature is
        // enabled.
        taxiRankMainContainer.setVisibility(available && Services.config().hasDriverFeatureTaxiRanks() ? View.VISIBLE : View.GONE);
    }

    /* ******************** RUN REQUESTS ******************** */

    private void onNewRunIds(List<String> runIds) {
        // The broadcast list replaces the previous offers entirely.
        offeredRunIds = new ArrayList<>(runIds);
        // Dismissed ids that are no longer offered are forgotten. For example, offered [a, b] with
        // dismissed {a, x} becomes {a}. An id that returns later after leaving the list can be
        // shown again.
        dismissedRunIds.retainAll(offeredRunIds);
        // This covers a run taken by another driver, cancelled or timed out.
        if (shownRun != null && !offeredRunIds.contains(shownRun.getId())) {
            // Taken by another driver, cancelled or timed out.
            hideRun();
        }
        showNextRun();
    }

    /**
     * Fetches and shows the oldest offered run not refused here, unless one is already shown.
     */
    private void showNextRun() {
        // Only one run is shown or fetched at a time, and only for an available driver.
        if (shownRun != null || loadingRunId != null || !isAvailable()) {
            return;
        }
        String nextId = null;
        // This takes the first id, in broadcast order, that is not dismissed. Offered [r1, r2, r3]
        // with dismissed {r1} gives r2.
        for (String id : offeredRunIds) {
            if (!dismissedRunIds.contains(id)) {
                nextId = id;
                break;
            }
        }
        if (nextId == null) {
            return;
        }
        // Set before the request and cleared in both callbacks, this blocks a second fetch while
        // one is in flight.
        loadingRunId = nextId;
        final String runId = nextId;
        Services.api().runRequestGetOne(runId).enqueue(new Callback<Document<RunRequest>>() {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                // It is cleared before the view check, so an answer arriving after the view is
                // gone still unblocks later fetches.
                loadingRunId = null;
                if (getView() == null) {
                    return;
                }
                RunRequest run = response.isSuccessful() && response.body() != null ? response.body().get() : null;
                // The offers may change during the fetch, so the id must still be offered and the
                // status still open. Otherwise the id is dismissed and the next one fetched,
                // trying the ids one request at a time.
                if (run != null && offeredRunIds.contains(runId) && isOffered(run)) {
                    showRun(run);
                } else {
                    dismissedRunIds.add(runId);
                    showNextRun();
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                // A network failure does not dismiss the id. The next broadcast fetches it again.
                loadingRunId = null;
            }
        });
    }

    private boolean isOffered(RunRequest run) {
        // NEW, NOTIFYING and NOTIFIED are the statuses that may still be accepted here.
        return run.status == RunRequest.Status.NEW || run.status == RunRequest.Status.NOTIFYING || run.status == RunRequest.Status.NOTIFIED;
    }

    private void showRun(RunRequest run) {
        shownRun = run;

        // Missing client data or addresses show as empty text instead of failing.
        waitingRunSubLayoutText.setText(run.clientData != null ? run.clientData.getNames() : "");
        driverWaitingFromLocation.setText(run.from != null ? run.from.displayName(true) : "");
        if (run.to != null) {
            driverWaitingToLocation.setText(run.to.displayName(true));
            driverWaitingToLocation.setVisibility(View.VISIBLE);
        } else {
            driverWaitingToLocation.setVisibility(View.GONE);
        }
        runIcon.setImageResource(getRunIcon(run));
        favoriteImage.setVisibility(isForFavoriteDrivers(run) ? View.VISIBLE : View.GONE);

        // The price appears only when the run has an estimate and the config enables estimates on
        // notifications.
        if (run.estimatedPrice != null && Services.config().hasDriverFeatureRunRequestEstimateOnNotification()) {
            driverWaitingAcceptSubtitle.setText(run.estimatedPrice.getPrice());
            driverWaitingAcceptSubtitle.setVisibility(View.VISIBLE);
        } else {
            driverWaitingAcceptSubtitle.setVisibility(View.GONE);
        }

        bottomDebugView.configureView(run, getUser());
        waitingRunContainer.setVisibility(View.VISIBLE);
        // With shownRun set, this hides the waiting strip.
        updateAvailabilityUI();
        showRunMarker();

        // Removing the pending tick first means a single countdown chain runs for the new run.
        handler.removeCallbacks(remainingTimeRunnable);
        updateRemainingTime();
    }

    private void hideRun() {
        shownRun = null;
        handler.removeCallbacks(remainingTimeRunnable);
        // When the views are not bound, only the state and the marker are reset.
        if (waitingRunContainer != null) {
            waitingRunContainer.setVisibility(View.GONE);
            bottomDebugView.configureView(null, getUser());
            updateAvailabilityUI();
        }
        if (runMarker != null) {
            runMarker.remove();
            runMarker = null;
        }
    }

    /**
     * Same icons as the run history: delayed, delivery, medical (CPAM/PMR), else a ride.
     */
    private int getRunIcon(RunRequest run) {
        // The order decides ties: delayed beats delivery, and delivery beats the medical types. A
        // delayed delivery run shows the delayed icon.
        if (run.delayed) {
            return R.drawable.ic_delayed_timer;
        }
        if (run.type == RunRequest.RunType.RUN_TYPE_DELIVERY) {
            return R.drawable.ic_delivery_driver;
        }
        String runType = run.getRunType();
        if (FragmentType.FragmentTypeCPAM.getType().equals(runType)) {
            return R.drawable.ic_medical;
        }
        if (FragmentType.FragmentTypePMR.getType().equals(runType)) {
            return R.drawable.ic_service_pmr;
        }
        return R.drawable.ic_run;
    }

    private boolean isForFavoriteDrivers(RunRequest run) {
        // Either the run flags the driver as a favourite, or the client asked for favourite
        // drivers as a criterion.
        if (run.driverData != null && run.driverData.isFavoriteDriver) {
            return true;
        }
        return run.desiredCriterias != null && run.desiredCriterias.contains(Vehicle.VehicleServiceType.VehicleServiceTypeFavoriteDrivers);
    }

    /**
     * Counts down to the end of the run's notifying time (creation + notifying timeout); at zero
     * the run is dropped here. Hidden when either is unknown.
     */
    private void updateRemainingTime() {
        if (shownRun == null || remainingTimeText == null) {
            return;
        }
        long timeout = Services.config().getClientRunRequestsNotifyingTimeout();
        // With no creation time or no positive timeout, the countdown stays hidden and the run
        // never expires here.
        if (shownRun.createdAt == null || timeout <= 0) {
            remainingTimeText.setVisibility(View.GONE);
            remainingTimeSeparator.setVisibility(View.GONE);
            return;
        }
        // The timeout is added to milliseconds, so it is taken as milliseconds. For example,
        // created at T with timeout 120000, and now T+45500, leaves 74500.
        long remaining = shownRun.createdAt.getTime() + timeout - System.currentTimeMillis();
        // Expiry dismisses the run locally without sending a refusal, then fetches the next offer.
        if (remaining <= 0) {
            dismissedRunIds.add(shownRun.getId());
            hideRun();
            showNextRun();
            return;
        }
        // The seconds are rounded up. 74500 ms gives 75 s, shown as "1:15", and 500 ms gives
        // "0:01", so "0:00" is never shown.
        long seconds = (remaining + 999) / 1000;
        remainingTimeText.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        remainingTimeText.setVisibility(View.VISIBLE);
        remainingTimeSeparator.setVisibility(View.VISIBLE);
        // The chain ends when the run is hidden or expires, or when onPause removes the callback.
        handler.postDelayed(remainingTimeRunnable, 1000);
    }

    @OnClick(R.id.driver_waiting_accept_run_container)
    void acceptPressed() {
        if (shownRun == null) {
            return;
        }
        final String runId = shownRun.getId();
        // The countdown is stopped during the request, so the run cannot expire mid-request. On a
        // network failure, updateRemainingTime resumes it, and it may expire at once.
        handler.removeCallbacks(remainingTimeRunnable);
        Services.api().runRequestDriverAccept(runId, Services.gpsService().myLocation).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null && response.body().get() != null) {
                    // The accepted run goes into the REBUDatas singleton before the screen is
                    // replaced with the driver map.
                    REBUDatas.getInstance().runRequest = response.body().get();
                    if (getMainActivity() != null) {
                        getMainActivity().navigateReplaceToFragment(new DriverMapFragment());
                    }
                } else {
                    // Already taken or no longer offered.
                    dismissedRunIds.add(runId);
                    // Any unsuccessful or empty answer dismisses the run and moves on.
                    hideRun();
                    showNextRun();
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                super.onFailure(call, t);
                updateRemainingTime();
            }
        });
    }

    private void refusePressed() {
        if (shownRun == null) {
            return;
        }
        final String runId = shownRun.getId();
        // The panel is hidden before the request, whatever its outcome. The next run is fetched
        // only once a response arrives. On a network failure, nothing is shown until the next
        // broadcast.
        dismissedRunIds.add(runId);
        hideRun();
        Services.api().runRequestDriverRefuse(runId).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                showNextRun();
            }
        });
    }

    /* ******************** TAXI RANKS ******************** */

    private void taxiRankCheckInPressed() {
        if (getUser() == null) {
            return;
        }
        // The answer is not read here; the new check-in state arrives through the realtime
        // listener.
        Services.api().taxiRankCheckIn(getUser().getId(), Services.gpsService().myLocation).enqueue(new MyCallback<Document<TaxiRank>>(getActivity()));
    }

    private void taxiRankCheckOutPressed() {
        if (getUser() == null) {
            return;
        }
        // As with check-in, the card changes when the realtime node changes, not from this
        // response.
        Services.api().taxiRankCheckOut(getUser().getId()).enqueue(new MyCallback<Void>(getActivity()));
    }

    /**
     * The realtime node of the rank the driver is checked in at (null when none) decides which card
     * shows; while checked in, the position is checked against the rank periodically.
     */
    private void updateTaxiRank(HashMap checkedInTaxiRank) {
        if (taxiRankCheckIn == null) {
            return;
        }
        boolean checkedIn = checkedInTaxiRank != null;
        taxiRankCheckIn.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
        taxiRankCheckOut.setVisibility(checkedIn ? View.VISIBLE : View.GONE);
        if (checkedIn) {
            // The "rank" value becomes an int when it is a Number and 0 otherwise. For example, a
            // Long 3 gives 3.
            Object rank = checkedInTaxiRank.get("rank");
            taxiRankCheckOut.configureView(checkedInTaxiRank, null, rank instanceof Number ? ((Number) rank).intValue() : 0);
        }
        // The check is scheduled only when check-in begins, so repeated snapshots do not restart
        // the timer. A check-out cancels it.
        if (checkedIn && !isCheckedInTaxiRank) {
            scheduleTaxiRankCheck();
        } else if (!checkedIn) {
            handler.removeCallbacks(taxiRankCheckRunnable);
        }
        isCheckedInTaxiRank = checkedIn;
    }

    private void scheduleTaxiRankCheck() {
        handler.removeCallbacks(taxiRankCheckRunnable);
        // The interval goes to postDelayed unchanged, as milliseconds. Zero or below disables the
        // periodic checks.
        long interval = Services.config().getDriverTaxiRankCheckInterval();
        if (interval > 0) {
            handler.postDelayed(taxiRankCheckRunnable, interval);
        }
    }

    /**
     * Tells the back end where the checked-in driver is; it checks the driver out when the driver
     * has left the rank, which the realtime node then shows.
     */
    private void checkTaxiRank() {
        // Once checked out, or with no user, the chain stops because nothing reschedules it.
        if (getUser() == null || !isCheckedInTaxiRank) {
            return;
        }
        // Both callbacks are empty; the outcome shows up through the realtime node.
        Services.api().taxiRankCheck(getUser().getId(), Services.gpsService().myLocation).enqueue(new Callback<Document<TaxiRank>>() {
            @Override
            public void onResponse(Call<Document<TaxiRank>> call, Response<Document<TaxiRank>> response) {
            }

            @Override
            public void onFailure(Call<Document<TaxiRank>> call, Throwable t) {
            }
        });
        // The next check is scheduled right after sending, without waiting for the answer, so
        // checks repeat every interval while checked in.
        scheduleTaxiRankCheck();
    }

    /* ******************** POPUPS / EVENTS ******************** */

    private void showOutsideAreaPopup() {
        whiteTransparentBackground.setVisibility(View.VISIBLE);
        outsideAreaTitle.setText(Services.dico().getString("dico.client.info.popupRegionDisable.title"));
        outsideAreaSubtitle.setText(Services.dico().getString("dico.client.info.popupRegionDisable.subtitle"));
        outsideAreaButton.setText(Services.dico().getString("dico.client.info.popupRegionDisable.actions.yes"));
        outsideAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides both the popup and the white backdrop behind it.
                whiteTransparentBackground.setVisibility(View.GONE);
                outsideAreaPopup.setVisibility(View.GONE);
            }
        });
        outsideAreaPopup.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus delivers on the main thread. The alert icon shows after a failed position upload
     * and hides after a successful one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForegroundGPSService.OnFailDriverUpdatePositionEvent event) {
        if (alertImageView != null) {
            alertImageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForegroundGPSService.OnSuccessDriverUpdatePositionEvent event) {
        if (alertImageView != null) {
            alertImageView.setVisibility(View.GONE);
        }
    }
}
