/*
 * Shows a driver's current ride on a Google map and moves it through its stages: scheduled, client
 * picked up, dropped off, then payment. Two broadcast receivers registered in onCreate bring
 * device position updates and ride status changes. EventBus events, subscribed from onStart,
 * report position uploads and connectivity changes. Route drawing is a chain: onMapReady calls
 * getDirections, FetchUrl downloads the Directions JSON off the main thread, and ParserTask parses
 * it, then draws the line, start and end markers and refits the camera. The current ride is held
 * in the shared REBUDatas singleton, which each API callback overwrites with the fresh server copy
 * and which the handlers here read for its status.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nmssalman.bubbleshowcasenew.BubbleShowCase;
import com.nmssalman.bubbleshowcasenew.BubbleShowCaseBuilder;
import com.nmssalman.bubbleshowcasenew.BubbleShowCaseListener;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.events.OnConnectionStateChangedEvent;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.payment.DriverPaymentFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;
import com.garmevex.roby.service.ForegroundGPSService;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.receiverManager.ReceiverManager;
import com.garmevex.roby.tools.webservice.MyCallback;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the map-ready and the map-loaded callback: onMapReady stores the map and hooks this
 * instance for onMapLoaded, which places the driver's marker once tiles are loaded and a location
 * is known.
 */
public class DriverMapFragment extends BaseFragment implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    @BindView(R.id.bottom_panel)
    LinearLayout bottomSheet;
    @BindView(R.id.driver_map_confirm_pickup_view)
    DriverRunConfirmPickupPopupView driverMapConfirmPickupView;
    @BindView(R.id.driver_map_address_view)
    DriverRunAddressPopupView driverRunAddressPopupView;
    @BindView(R.id.driver_run_address_view)
    DriverRunAddressView driverRunAddressView;
    @BindView(R.id.driver_frame)
    DriverView driverPanel;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    @BindView(R.id.map)
    MapView mMapView;

    /**
     * Null until onMapReady runs; addMyLocationMarker and ParserTask.onPostExecute use it
     * directly, so they rely on being reached only after that point.
     */
    private GoogleMap map;
    /**
     * Markers the camera may need to fit: the driver's own position plus the route's start and
     * end. updateMapBoundingBox reads it, and the default case of its switch includes every entry.
     */
    private List<Marker> markers = new ArrayList();
    /**
     * The driver's own marker; replaced on each addMyLocationMarker call, and moved in place by
     * position broadcasts and by the SmartLocation updates started in showCourse.
     */
    private Marker myLocationMarker;
    /**
     * The drawn route line; removed and replaced each time ParserTask finishes with at least one
     * route.
     */
    private Polyline polyline;
    /**
     * Pickup point marker, removed and re-added with each parsed route; updateMapBoundingBox fits
     * it together with the driver while the ride is scheduled.
     */
    private Marker startMarker;
    /**
     * Destination marker; fitted with the driver once the client is picked up, and the info window
     * adapter tells it apart from the others by marker id.
     */
    private Marker endMarker;
    /**
     * Built in onMapReady, since BitmapDescriptorFactory can only be used once the maps library
     * has been initialized.
     */
    private BitmapDescriptor marker_icon_position;
    private BitmapDescriptor marker_icon;
    /**
     * Limits the address tooltip to one showing per fragment instance; the four-argument
     * showBubble sets it and nothing clears it.
     */
    private boolean mHasSeenTooltipAddress = false;
    /**
     * How many times the address popup opens by itself in showCourse before the tooltip bubble
     * takes its place; the count is read from and raised through Services.session().
     */
    private static final int MAX_COUNT_POPUP = 5;
    /**
     * Handler and runnable that auto-dismiss the current bubble; kept as fields so a new bubble
     * can cancel the earlier pending dismissal.
     */
    private Handler mBubbleHandler;
    private Runnable mBubbleRunnable;
    private BubbleShowCase mBubbleShowCase;

    /**
     * Set by the first position broadcast that finds the map ready; that one asks for a fresh fix,
     * while later ones only move the existing marker.
     */
    private boolean firstShow = false;


    /**
     * Time in milliseconds before a tooltip bubble dismisses itself, so 5000 is five seconds.
     */
    public static final int BUBBLE_DURATION = 5000;

    /********************
     * BROADCAST
     ********************/
    private BroadcastReceiver brodcastReceiverMapPosition = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each "BC_LOCATION" broadcast. The first one after the map exists starts a
            // fresh location request; after that it acts only once some marker exists, creating
            // the driver marker if missing or moving it to the GPS service's latest position.
            // Broadcasts arriving before onMapReady fall to the second branch and do nothing while
            // the marker list is still empty.
            if (getActivity() != null) {
                if (map != null && !firstShow) {
                    startMyLocation();
                    firstShow = true;
                } else if (markers != null && markers.size() > 0 && getActivity() != null) {
                    if (myLocationMarker == null) {
                        addMyLocationMarker();
                    } else {
                        myLocationMarker.setPosition(Services.gpsService().getLatLng());
                    }
                }
            }
        }
    };
    /**
     * Receives ride status broadcasts, filtered by the RunRequest class name, and branches on the
     * status held in the REBUDatas singleton; statuses not listed below are ignored.
     */
    private BroadcastReceiver brodcastReceiverStatusRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                if (getRunRequest() != null) {
                    if (REBUDatas.getInstance().runRequest.status != null) {
                        switch (REBUDatas.getInstance().runRequest.status) {
                            // Client picked up: the ride is refetched, stored in REBUDatas and the
                            // course redrawn, then the menu button is hidden; a failed call is
                            // only logged.
                            case CLIENT_PICKED_UP:
                                Services.api().runRequestGetOne(getRunRequest().getId()).enqueue(new Callback<Document<RunRequest>>() {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        if (response.isSuccessful() && response.body() != null) {
                                            REBUDatas.getInstance().runRequest = response.body().get();
                                            showCourse();
                                            if (getNavigationActivity() != null) {
                                                getNavigationActivity().hideMenuButton();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                        Log.e("GET ONE RUN REQUEST", t.getMessage());
                                    }
                                });
                                break;

                            // All three client cancellation statuses share one dialog that tells
                            // the driver and asks whether they want to give feedback; both answers
                            // reset the host screen, the positive one with a different set of
                            // flags.
                            case CLIENT_CANCELLED_BEFORE_SCHEDULED:
                            case CLIENT_CANCELLED_AFTER_SCHEDULED:
                            case CLIENT_CANCELLED_AFTER_PICKED_UP:
                                AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.driver.runRequest.statusUpdateNotifications.clientCancelledAfterScheduled") + "\n" + Services.dico().getString("dico.driver.runRequest.popupFeedback.subtitle"), Services.dico().getString("dico.driver.runRequest.popupFeedback.actions.yes"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int id) {
                                        if (getMainActivity() != null) {
                                            getMainActivity().resetHostTaxi(false, false, true);
                                        }
                                    }
                                }, Services.dico().getString("dico.driver.runRequest.popupFeedback.actions.no"), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getMainActivity() != null) {
                                            getMainActivity().resetHostTaxi();

                                        }
                                    }
                                });
                                break;

                            // On either payment validation the receivers are unregistered first,
                            // so no later broadcast reaches this fragment while it hands over to
                            // the rating screen.
                            case CLIENT_PAYMENT_VALIDATED:
                                stopBroadcastReceivers();
                                navFragment(new NotationFragment(), false, false, true, false);
                                break;
                            case DRIVER_PAYMENT_VALIDATED:
                                stopBroadcastReceivers();
                                navFragment(new NotationFragment(), false, false, true, false);
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    // Without a current ride the host screen is reset straight away.
                    getMainActivity().resetHostTaxi();
                }
            }
        }
    };


    /**
     * MapView needs its host to forward each lifecycle call; onResume, onPause,
     * onSaveInstanceState, onStart, onStop and onDestroy in this class each do so, guarding
     * against an unbound view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Registers both receivers only while attached to an activity, so a detached instance gets no
     * broadcasts; they are removed again by stopBroadcastReceivers. Real-time listening on the
     * current ride starts in either case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceiverManager manager = ReceiverManager.getInstance();
        if (isAdded() && getActivity() != null) {
            manager.registerDeviceReceiver(requireActivity(), brodcastReceiverMapPosition, new IntentFilter("BC_LOCATION"), false);
            manager.registerDeviceReceiver(requireActivity(), brodcastReceiverStatusRequest,
                    new IntentFilter(RunRequest.class.getName()),
                    false);
        }
        getMainActivity().startListeningCurrentRunRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_driver_map, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView.onCreate has to run before getMapAsync further down, otherwise the map is never
        // created and onMapReady never arrives.
        mMapView.onCreate(savedInstanceState);

        // With a ride present, logs which screen is being shown, sets up the panels and draws the
        // course. setDriverUI may already install a close icon, but the branch below runs
        // afterwards and settles the final navigation icon.
        if (getRunRequest() != null) {
            if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                Services.analytics().logEvent("driver_run_scheduled_display", getRunRequest().getId());
            } else {
                Services.analytics().logEvent("driver_run_in_progress_display", getRunRequest().getId());
            }
            setDriverUI();
            showCourse();
            bottomDebugView.configureView(getRunRequest(), getUser());
        }
        getNavigationActivity().setDriverToolbar(null);
        getNavigationActivity().enableViews(true);
        // The close icon that cancels the ride is offered only for a scheduled ride with the
        // cancel feature enabled; in every other case the navigation icon is reset and the menu
        // button hidden.
        if (getRunRequest() != null && getRunRequest().status== RunRequest.Status.SCHEDULED && Services.config().hasDriverFeatureCanCancelRunRequest()) {
            getNavigationActivity().showCloseNavigationIcon(getColor(R.color.black_taxi), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    driverCancelScheduled();
                }
            });
        } else {
            getNavigationActivity().resetNavigationIcon();
            getNavigationActivity().hideMenuButton();
        }
        getNavigationActivity().setNavigationIconColor(getColor(R.color.white));

        // getMapAsync calls onMapReady later on the main thread, which is where the route download
        // starts.
        if (mMapView != null) {
            mMapView.getMapAsync(this);
        }

        // Tapping the address strip opens its popup by hand; this also raises the stored popup
        // count, bringing forward the point where showCourse switches to the bubble.
        driverRunAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverRunAddressPopupView.setVisibility(View.VISIBLE);
                Services.session().incrementCountDriverPopupToPrefs();
            }
        });

        driverRunAddressPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driverRunAddressPopupView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Removes the receivers and stops the SmartLocation updates that showCourse may have started,
     * so no location callback reaches the map after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        stopBroadcastReceivers();
        SmartLocation.with(getActivity()).location()
                .stop();
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
        if (getNavigationActivity() != null) {
            getNavigationActivity().showHelpButtonForRunRequest(getColor(R.color.white));
        }
        // EventBus throws when an already registered subscriber registers again, hence the check;
        // onStop undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
        EventBus.getDefault().unregister(this);
        if (getNavigationActivity() != null) {
            getNavigationActivity().hideHelpButton();

        }
    }

    /**
     * Stoppe tous les receivers
     */
    private void stopBroadcastReceivers() {
        // Each receiver is unregistered once and its field nulled, so a later call, such as from
        // onDestroy after a payment status, does nothing more. While detached nothing is
        // unregistered.
        if (getActivity() != null) {
            if (brodcastReceiverMapPosition != null) {
                ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverMapPosition);
                brodcastReceiverMapPosition = null;
            }
            if (brodcastReceiverStatusRequest != null) {
                ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
                brodcastReceiverStatusRequest = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is answered by dialing the client's number taken from the ride in
        // REBUDatas.
        if (requestCode == 100) {
            IntentBasics.dialPhoneNumber(getActivity(), REBUDatas.getInstance().runRequest.clientData.phoneNumber);
        }
    }

    /**
     * The foreground GPS service reports each position upload here on the main thread; a failure
     * shows the network snackbar and the next success hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForegroundGPSService.OnFailDriverUpdatePositionEvent event) {
        if (getMainActivity() != null) {
            getMainActivity().showNetworkSnackbar(getMainActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForegroundGPSService.OnSuccessDriverUpdatePositionEvent event) {
        if (getMainActivity() != null) {
            getMainActivity().hideNetworkSnackBar(getMainActivity());
        }
    }

    /**
     * On a connectivity change, the real-time listener on the current ride is refreshed when the
     * session reports the internet as active.
     */
    @Subscribe
    public void onEvent(OnConnectionStateChangedEvent event) {
        if (Services.session().isInternetActive) {
            Services.realTimeService().refreshListeningCurrentRunRequest();
        }
    }

    /**
     * Asks the server to cancel the current ride. On a successful response the returned copy, when
     * present, replaces the shared one, and the screen is replaced by the feedback screen in its
     * cancellation mode.
     */
    private void callCancelEndPoint() {
        if (getRunRequest() != null) {
            Services.api().runRequestCancel(getRunRequest().getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {

                @Override
                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            REBUDatas.getInstance().runRequest = response.body().get();
                        }
                        getMainActivity().navigateReplaceToFragment(new FeedbackFragment(getRunRequest(), FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL, true));
                    }
                }
            });
        }
    }

    /**
     * Logs which screen the cancel came from, then asks for confirmation; a second confirmation
     * dialog is added when the config feature is on, and only the last positive answer calls
     * callCancelEndPoint. Negative buttons get null listeners and simply close.
     */
    private void driverCancelScheduled() {
        if (getRunRequest() != null) {
            if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                Services.analytics().logEvent("driver_run_scheduled_click_canceled", getRunRequest().getId());
            } else {
                Services.analytics().logEvent("driver_run_in_progress_click_canceled", getRunRequest().getId());
            }

            AlertDialogUtils.showalertDialog(getActivity(), "dico.driver.ongoingRun.popinCancel", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Services.config().hasDriverFeatureRunRequestCancelationSecondConfirmPopup()) {
                        AlertDialogUtils.showalertDialog(getActivity(), "dico.driver.ongoingRun.popinCancel2", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callCancelEndPoint();
                            }
                        }, null);
                    } else {
                        callCancelEndPoint();
                    }
                }
            }, null);
        } else {
            // Ici il n'a pas de course... Ah bon
            getMainActivity().resetHostTaxi();
        }
    }

    /**
     * Switches the address views to the destination once the client is on board: Waze opens on the
     * destination coordinates, WhatsApp and phone contact the client, and the info button shows
     * the address tooltip. Without a destination nothing changes, the driver panel included.
     */
    private void pickup() {
        if (getRunRequest().to != null) {
            driverRunAddressView.configure(getRunRequest());
            driverRunAddressPopupView.configure(getRunRequest(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getRunRequest() != null && getRunRequest().to != null) {
                                Services.analytics().logEvent("driver_run_in_progress_click_waze", getRunRequest().getId());
                                IntentBasics.startWaze(getContext(), String.valueOf(getRunRequest().to.position.latitude), String.valueOf(getRunRequest().to.position.longitude));
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Services.analytics().logEvent("driver_run_in_progress_click_whatsapp", getRunRequest().getId());
                            IntentBasics.openWhatsApp(getActivity(), getRunRequest().clientData.phoneNumber);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Services.analytics().logEvent("driver_run_in_progress_click_phone", getRunRequest().getId());
                            IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().clientData.phoneNumber);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBubble(driverRunAddressView,
                                    Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.title"),
                                    Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.text"),
                                    DriverMapFragment.BUBBLE_DURATION);
                        }
                    });
            driverPanel.updateForPickup();
        }
    }

    /**
     * Makes the ride panels visible and, with the cancel feature on, installs the close icon with
     * a color value of -1. A ride already picked up goes straight into pickup mode.
     */
    private void setDriverUI() {
        bottomSheet.setVisibility(View.VISIBLE);
        driverPanel.setVisibility(View.VISIBLE);
        driverRunAddressView.setVisibility(View.VISIBLE);
        if (Services.config() != null) {
            if (Services.config().hasDriverFeatureCanCancelRunRequest()) {
                getNavigationActivity().showCloseNavigationIcon(-1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        driverCancelScheduled();
                    }
                });
            }
        }
        if ((getRunRequest() != null) && (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP)) {
            pickup();
        }
    }

    /**
     * Places the driver marker only when the GPS service already holds a location; otherwise a
     * later position broadcast does it.
     */
    @Override
    public void onMapLoaded() {
        if (Services.gpsService().myLocation != null) {
            startMyLocation();
        }
    }

    /**
     * Stores the map, starts fetching the route and prepares marker icons, which must exist before
     * any addMyLocationMarker call. The route fetch runs in the background, so its results arrive
     * after these settings are in place.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.getUiSettings().setMapToolbarEnabled(false);
        getDirections();

        marker_icon_position = BitmapDescriptorFactory.fromResource(R.drawable.ic_position_current_mandarine);
        marker_icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_run_to_destination);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMapLoadedCallback(this);

        // Replaces the whole info window with a custom view. The boolean passed is false only for
        // the destination marker, matched by id, and the text shown is the marker's snippet when
        // set, else its title.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                MarkerCustomView markerCustomView = new MarkerCustomView(getContext());
                markerCustomView.configureView(getRunRequest(), endMarker == null || !marker.getId().equals(endMarker.getId()), marker.getSnippet() != null ? marker.getSnippet() : marker.getTitle());
                return markerCustomView;
            }

            // The maps API asks for contents only when getInfoWindow returns null, which the
            // method above never does.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Picks the route from the status: for a scheduled ride, from the driver's current position to
     * the pickup point; otherwise from pickup to destination. A destination position is required
     * in both cases, and the download and parsing run in the FetchUrl then ParserTask chain.
     */
    private void getDirections() {
        if (getRunRequest() != null && getRunRequest().to != null && getRunRequest().to.position != null) {
            LatLng originLatLng, destinationLatLng;
            if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                originLatLng = Services.gpsService().getLatLng();
                destinationLatLng = getRunRequest().from.position.getLatLng();
            } else {
                originLatLng = getRunRequest().from.position.getLatLng();
                destinationLatLng = getRunRequest().to.position.getLatLng();
            }
            String url = getUrl(originLatLng, destinationLatLng);
            FetchUrl FetchUrl = new FetchUrl();
            // Start downloading json data from Google Directions API
            FetchUrl.execute(url);
        }
    }

    /**
     * Both outcomes add the marker, so it appears at whatever position the GPS service holds even
     * when no fresh fix arrives.
     */
    private void startMyLocation() {
        // On démarre la localisation d'abord
        Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
            @Override
            public void onSuccess(Location location) {
                addMyLocationMarker();
            }

            @Override
            public void onFail(Throwable e) {
                addMyLocationMarker();
            }
        });
    }

    /**
     * Drops any earlier driver marker from map and list before adding the new one, so the list
     * never holds two; the icon is centered on its point and the camera refitted. Needs the map
     * and the icon set up in onMapReady.
     */
    private void addMyLocationMarker() {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
            markers.remove(myLocationMarker);
        }
        // On peut maintenant afficher la bonne position
        myLocationMarker = map.addMarker(new MarkerOptions().position(Services.gpsService().getLatLng()).icon(marker_icon_position).title(Services.dico().getString("dico.common.currentLocation")));
        myLocationMarker.setAnchor(0.5f, 0.5f);
        markers.add(myLocationMarker);
        updateMapBoundingBox();

    }

    /**
     * Clears the shared ride and selected date, hides the ride panels and removes the route line;
     * the marker at index 1 of the list, if there is one, is taken off the map.
     */
    public void init(boolean refresh) {
        REBUDatas.getInstance().dateSelected = null;
        REBUDatas.getInstance().runRequest = null;

        bottomSheet.setVisibility(View.GONE);
        if (markers.size() >= 2 && markers.get(1) != null) {
            markers.get(1).remove();
        }
        if (polyline != null) {
            polyline.remove();
        }
        getNavigationActivity().hideCriteriaButton();
        driverPanel.setVisibility(View.GONE);
        driverRunAddressView.setVisibility(View.GONE);
        getNavigationActivity().hideWifiButton();
    }

    /**
     * Shows the ride and refreshes it from the server. The address popup opens by itself while the
     * stored count is below MAX_COUNT_POPUP: at counts 0 to 4 it opens and the count rises by one,
     * and from 5 on the tooltip bubble appears instead. The server copy then configures the views
     * for its status.
     */
    public void showCourse() {
        bottomSheet.setVisibility(View.VISIBLE);

        updateMapBoundingBox();
        if (Services.session().getCountDriverPopupFromPrefs() < MAX_COUNT_POPUP) {
            driverRunAddressPopupView.setVisibility(View.VISIBLE);
            Services.session().incrementCountDriverPopupToPrefs();
        } else {
            showBubble(driverRunAddressView,
                    Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.title"),
                    Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.text"),
                    DriverMapFragment.BUBBLE_DURATION);
        }
        // Everything in this callback runs on the response and works on the fresh copy just stored
        // in REBUDatas.
        Services.api().runRequestGetOne(getRunRequest().getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    REBUDatas.getInstance().runRequest = response.body().get();
                    // Scheduled ride: Waze is pointed at the pickup point, where the driver is
                    // heading.
                    if (REBUDatas.getInstance().runRequest.status == RunRequest.Status.SCHEDULED) {
                        driverRunAddressPopupView.configure(getRunRequest(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getRunRequest() != null && getRunRequest().from != null) {
                                            Services.analytics().logEvent("driver_run_scheduled_click_waze", getRunRequest().getId());
                                            IntentBasics.startWaze(getContext(), String.valueOf(getRunRequest().from.position.latitude),
                                                    String.valueOf(getRunRequest().from.position.longitude));
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getRunRequest() != null) {
                                            Services.analytics().logEvent("driver_run_scheduled_click_whatsapp", getRunRequest().getId());
                                            IntentBasics.openWhatsApp(getActivity(), getRunRequest().clientData.phoneNumber);
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getRunRequest() != null) {
                                            Services.analytics().logEvent("driver_run_scheduled_click_phone", getRunRequest().getId());
                                            IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().clientData.phoneNumber);
                                        }
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showBubble(driverRunAddressView,
                                                Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.title"),
                                                Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.text"),
                                                DriverMapFragment.BUBBLE_DURATION);
                                    }
                                });
                    } else {
                        // Ride under way: the driver is followed live, with each update moving the
                        // marker, turning it to the device bearing and panning the camera;
                        // onDestroy stops these updates. Waze then targets the destination.
                        SmartLocation.with(getActivity()).location().start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                if (myLocationMarker != null && getActivity() != null) {
                                    myLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                                    myLocationMarker.setRotation(location.getBearing());
                                    map.animateCamera(CameraUpdateFactory.newLatLng(myLocationMarker.getPosition()));
                                }
                            }
                        });
                        driverRunAddressPopupView.configure(getRunRequest(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getRunRequest() != null && getRunRequest().to != null) {
                                            Services.analytics().logEvent("driver_run_scheduled_click_waze", getRunRequest().getId());
                                            IntentBasics.startWaze(getContext(), String.valueOf(getRunRequest().to.position.latitude), String.valueOf(getRunRequest().to.position.longitude));
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Services.analytics().logEvent("driver_run_scheduled_click_whatsapp", getRunRequest().getId());
                                        IntentBasics.openWhatsApp(getActivity(), getRunRequest().clientData.phoneNumber);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Services.analytics().logEvent("driver_run_scheduled_click_phone", getRunRequest().getId());
                                        IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().clientData.phoneNumber);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showBubble(driverRunAddressView,
                                                Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.title"),
                                                Services.dico().getString("dico.driver.ongoingRun.tooltip.addressDetail.text"),
                                                DriverMapFragment.BUBBLE_DURATION);
                                    }
                                });
                    }
                    // The main panel button reads the shared status at tap time: for a scheduled
                    // ride it asks to confirm the pickup, for a picked-up ride it reports the
                    // dropoff and moves on to payment.
                    driverPanel.setVisibility(View.VISIBLE);
                    driverRunAddressView.setVisibility(View.VISIBLE);
                    driverPanel.configureView(getRunRequest(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (REBUDatas.getInstance().runRequest.status == RunRequest.Status.SCHEDULED) {
                                        Services.analytics().logEvent("driver_run_scheduled_click_picked_up", getRunRequest().getId());
                                        // The confirm popup has a confirm and a dismiss action;
                                        // both hide it, and only confirm sends the pickup call.
                                        driverMapConfirmPickupView.setVisibility(View.VISIBLE);
                                        driverMapConfirmPickupView.configure(getRunRequest(), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        driverMapConfirmPickupView.setVisibility(View.GONE);
                                                        if (getRunRequest() != null) {
                                                            Services.api().runRequestDriverPickup(getRunRequest().getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                                                                @Override
                                                                public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                                                    super.onResponse(call, response);
                                                                    // This runs once MyCallback has handled the
                                                                    // response. On success it redraws
                                                                    // the route and switches the address views to pickup
                                                                    // mode.
                                                                    if (response.isSuccessful()) {
                                                                        getDirections();
                                                                        pickup();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        driverMapConfirmPickupView.setVisibility(View.GONE);
                                                    }
                                                });
                                    } else if (REBUDatas.getInstance().runRequest.status == RunRequest.Status.CLIENT_PICKED_UP) {

                                        Services.analytics().logEvent("driver_run_in_progress_click_done", getRunRequest().getId());
                                        // Dropoff call; on success, and while the navigation
                                        // activity still exists, the driver payment screen
                                        // replaces this one.
                                        Services.api().runRequestDriverDropoff(getRunRequest()
                                                .getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                                            @Override
                                            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                                super.onResponse(call, response);
                                                if (response.isSuccessful() && getNavigationActivity() != null) {
                                                    getNavigationActivity().navigateReplaceToFragment(new DriverPaymentFragment(), false);
                                                }
                                            }
                                        });
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Services.analytics().logEvent("driver_run_in_progress_click_phone", getRunRequest().getId());
                                    IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().clientData.phoneNumber);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Services.analytics().logEvent("driver_run_in_progress_click_whatsapp", getRunRequest().getId());
                                    IntentBasics.openWhatsApp(getActivity(), getRunRequest().clientData.phoneNumber);
                                }
                            });
                    // The address strip is configured last, from the fresh server copy.
                    driverRunAddressView.configure(getRunRequest());
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private void showNoCancel() {
        AlertDialogUtils.showalertDialog(getContext(), Services.dico().getString("dico.client.runRequest.errors.cannotCanceled"), Services.dico().getString("dico.common.navigation.ok"), null);
    }

    /*********************
     * Dessine le chemin
     ***********************/
    private String getUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Key
        String str_key = "key=" + getString(R.string.google_api_key);
        Log.i("GOOGLEAPIKEYTAG", "getUrl: ");

        // Building the parameters to the web service
        String parameters = str_key + "&" + str_origin + "&" + str_dest + "&sensor=false";
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        // The query holds the API key, origin, destination and sensor flag, in that order, with
        // JSON output; an origin of 48.85, 2.35 becomes origin=48.85,2.35. Because the key sits in
        // the query string, downloadUrl logs only the part before the question mark.
        return url;
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Stays empty unless the whole body is read; any failure is caught below and yields that
        // empty result, which ParserTask then fails to parse, so no route line is drawn.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // The query string holds the API key, so only the base URL is logged
            Log.e("CALL GOOGLE", "CALL GOOGLE API DIRECTIONS WITH URL : " + strUrl.split("\\?")[0]);

            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined with no separator, which does not matter for JSON parsing.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            Log.d("downloadUrl", data.toString());
            br.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            // Stream and connection are released whether or not reading succeeded; closing can
            // still throw, which FetchUrl catches.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Fetches data from url passed
    private class FetchUrl extends AsyncTask<String, Void, String> {

        /**
         * Downloads on a background thread; any error is logged and leaves the result empty.
         */
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("Background Task data", data.toString());
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * Back on the main thread, hands the body to ParserTask, so parsing always follows the
         * download.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Returns null when the body is not valid JSON or parsing fails; otherwise a list of
            // routes, each a list of point maps built by DataParser.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask", jsonData[0].toString());
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());
                // Starts parsing data
                routes = parser.parse(jObject);
                Log.d("ParserTask", "Executing routes");
                Log.d("ParserTask", routes.toString());
            } catch (Exception e) {
                Log.d("ParserTask", e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Only the first route is drawn. Each point's lat and lng become a vertex; a point map
            // with exactly four entries also carries a duration and a distance, which
            // addTimeDistance adds to the shared ride.
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            if (result != null) {
                if (result.size() > 0) {
                    points = new ArrayList();
                    lineOptions = new PolylineOptions();
                    // Fetching the first route
                    List<HashMap<String, String>> path = result.get(0);

                    // Fetching all the points in the first route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        if (point.size() == 4) {
                            addTimeDistance(point);
                        }
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // Line width is given in pixels.
                    lineOptions.width(10);
                    lineOptions.color(getColor(R.color.mandarine));
                    Log.d("onPostExecute", "onPostExecute lineoptions decoded");
                    // The old route and its start and end markers go; the driver's own marker
                    // stays. The start and end markers are re-added below after each route is
                    // drawn.
                    if (polyline != null) {
                        polyline.remove();
                    }
                    if (startMarker != null) {
                        startMarker.remove();
                        markers.remove(startMarker);
                    }
                    if (endMarker != null) {
                        endMarker.remove();
                        markers.remove(endMarker);
                    }
                    // Drawing polyline in the Google Map for the route
                    polyline = map.addPolyline(lineOptions);
                }
            }
            // Start and end markers are added from the ride's own addresses whether or not a route
            // was parsed, and the camera is refitted afterwards.
            if (getRunRequest() != null) {
                if (getRunRequest().from != null) {
                    startMarker = map.addMarker(new MarkerOptions().position(getRunRequest().from.position.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_from_map_location)).title(getRunRequest().from.displayName(false)));
                    startMarker.setAnchor(0.5f, 0.5f);
                    markers.add(startMarker);
                }
                if (getRunRequest().to != null) {
                    endMarker = map.addMarker(new MarkerOptions().position(getRunRequest().to.position.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_to_map_location)).title(getRunRequest().to.displayName(false)));
                    endMarker.setAnchor(0.5f, 0.5f);
                    markers.add(endMarker);
                }
            }
            updateMapBoundingBox();
        }
    }

    /**
     * Back on this screen closes the app rather than returning to an earlier fragment.
     */
    @Override
    public void onBackPressed() {
        if (getMainActivity() != null) {
            getMainActivity().closeApp();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adds a point's duration as given and its distance divided by 1000: a distance of 2500 adds
     * 2.5. The totals build up on the shared ride each time a route is parsed.
     */
    private void addTimeDistance(HashMap<String, String> point) {
        if (getRunRequest() != null) {
            REBUDatas.getInstance().runRequest.estimatedTime += Integer.parseInt(point.get("duration"));
            REBUDatas.getInstance().runRequest.distance += Integer.parseInt(point.get("distance")) / 1000d;
        }
    }

    /**
     * Fits the camera to the points that matter for the current status: pickup and driver while
     * scheduled, destination and driver once picked up, and every listed marker otherwise. Nothing
     * happens without a map, a marker or a ride; 70 is the edge padding in pixels.
     */
    private void updateMapBoundingBox() {
        if (map != null && markers != null && !markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (getRunRequest() != null) {
                switch (getRunRequest().status) {
                    case SCHEDULED:
                        if (startMarker != null) {
                            builder.include(startMarker.getPosition());
                        }
                        if (myLocationMarker != null) {
                            builder.include(myLocationMarker.getPosition());
                        }
                        break;
                    case CLIENT_PICKED_UP:
                        if (endMarker != null) {
                            builder.include(endMarker.getPosition());
                        }
                        if (myLocationMarker != null) {
                            builder.include(myLocationMarker.getPosition());
                        }
                        break;
                    default:
                        for (Marker marker : markers) {
                            builder.include(marker.getPosition());
                        }
                        break;
                }

                // LatLngBounds.Builder.build throws when no point was included, as for a scheduled
                // ride with neither pickup nor driver marker, and newLatLngBounds can throw before
                // the map has a size; both are logged and the camera stays where it is.
                try {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 70);
                    map.animateCamera(cu);
                } catch (Exception e) {
                    Log.e(DriverMapFragment.class.getName(), "" + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the host activity, or throws when the fragment is detached, for callers that cannot
     * go on without it.
     */
    protected FragmentActivity getActivityNonNull() {
        Log.i("GOOGLEAPIKEYTAG", "getActivityNonNull: ");
        if (super.getActivity() != null) {
            return super.getActivity();
        } else {
            throw new RuntimeException("null returned from getActivity()");
        }
    }

    /**
     * Applies the default tooltip style, info icon on mandarine with white text, only the first
     * time per fragment instance; after showCourse's automatic bubble, for example, a tap on the
     * popup's info button shows nothing.
     */
    private void showBubble(View targetedView, String title, String content, long duration) {
        if (!mHasSeenTooltipAddress) {
            showBubble(targetedView,
                    title,
                    content,
                    getDrawable(R.drawable.ic_info_white),
                    R.color.mandarine,
                    R.color.white,
                    duration);
            mHasSeenTooltipAddress = true;
        }
    }

    private void showBubble(View targetedView,
                            String title,
                            String content,
                            Drawable image,
                            int backgroundColor,
                            int textColor,
                            long duration) {
        // Cancels the pending auto-dismiss and closes any bubble on screen, so at most one bubble
        // and one timer exist at a time.
        if (mBubbleHandler != null && mBubbleRunnable != null) {
            mBubbleHandler.removeCallbacks(mBubbleRunnable);
        }
        if (mBubbleShowCase != null) {
            mBubbleShowCase.dismiss();
        }
        // The new handler is bound to the calling thread's looper and dismisses this bubble after
        // duration milliseconds.
        mBubbleHandler = new Handler();
        mBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (mBubbleShowCase != null) {
                    mBubbleShowCase.dismiss();
                }
            }
        };
        mBubbleHandler.postDelayed(mBubbleRunnable, duration);
        // Taps on the target view, the close icon or the dimmed background dismiss the bubble; a
        // tap on the bubble itself does nothing.
        mBubbleShowCase = new BubbleShowCaseBuilder(getActivity())
                .title(title)
                .description(content)
                .image(image)
                .backgroundColor(getColor(backgroundColor))
                .listener(new BubbleShowCaseListener() {
                    @Override
                    public void onTargetClick(BubbleShowCase bubbleShowCase) {
                        mBubbleShowCase.dismiss();
                    }

                    @Override
                    public void onCloseActionImageClick(BubbleShowCase bubbleShowCase) {
                        mBubbleShowCase.dismiss();
                    }

                    @Override
                    public void onBubbleClick(BubbleShowCase bubbleShowCase) {

                    }

                    @Override
                    public void onBackgroundDimClick(BubbleShowCase bubbleShowCase) {
                        mBubbleShowCase.dismiss();
                    }
                })
                .textColor(getColor(textColor))
                .targetView(targetedView)
                .show();
    }
}
