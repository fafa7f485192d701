/*
 * Runs the client's main map screen in one of three modes, read from the fragment arguments:
 * choosing a destination, reviewing a priced estimate before ordering, and following a run that is
 * under way. The current run request lives in the shared REBUDatas singleton, which this fragment
 * reads through getRunRequest and overwrites with server copies. Once the map is ready and loaded,
 * the own, pickup and drop-off markers are placed, and a directions download draws the route and
 * leads to the price estimate. During a run, a status broadcast receiver, realtime driver
 * tracking, connection events and timers move the screen between states. Leaving a state replaces
 * this fragment with payment, rating, feedback or a fresh home map.
 */
package com.garmevex.roby.fragments.main.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.maps.android.PolyUtil;
import com.nmssalman.bubbleshowcasenew.BubbleShowCase;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.events.OnConnectionStateChangedEvent;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.order.NotationFragment;
import com.garmevex.roby.fragments.main.order.clientWaiting.ClientWaitingFragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentFragment;
import com.garmevex.roby.fragments.main.payment.ClientPaymentOfflineFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountOrderFragment;
import com.garmevex.roby.fragments.main.user.FeedbackFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.gui.text.VerticalTextView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.DriverClientGeoPoint;
import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.session.SessionService;
import com.garmevex.roby.tools.IntentBasics;
import com.garmevex.roby.tools.date.DateFormat;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.phone.PhoneUtils;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import moe.banana.jsonapi2.Document;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionsMenu;

@SuppressWarnings("MissingPermission")
public class MapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Argument key holding a MapFragmentType; onCreate reads it into fragmentType, which then
     * picks the layout, listeners and analytics of the whole screen.
     */
    public static final String MAP_FRAGMENT_TYPE_KEY = "MAP_FRAGMENT_TYPE_KEY";
    /**
     * Argument key for a Boolean; when true, onCreate offers the rating dialog and afterwards
     * stores false, so the same arguments do not offer it again.
     */
    public static final String MAP_FRAGMENT_NEEDRATING_KEY = "MAP_FRAGMENT_NEEDRATING_KEY";
    /**
     * Package names checked in orderClicked; the install prompt appears only when neither of the
     * two is installed.
     */
    public static final String WHATS_APP_PACKAGE = "com.whatsapp";
    public static final String WHATS_APP_BUSINESS_PACKAGE = "com.whatsapp.w4b";
    /**
     * Fixed id of the driver-sync warning, so a new warning replaces the one shown and
     * stopDriverIssueTimer can cancel it by the same id.
     */
    public static final int DRIVER_APPROACHING_NOTIF_ID = 1234;
    /**
     * Notification channel id, taken from the package name of this class.
     */
    private static final String CHANNEL_ID = MapFragment.class.getPackage().getName();
    /**
     * Duration in milliseconds of each own-marker move when device positions arrive after pickup.
     */
    private final static int ANIMATE_SPEED = 200;
    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.driver_client_frame)
    DriverClientView driverClientPanel;
    @BindView(R.id.around_me_drivers)
    AroundMeDriversView aroundMeDriversView;
    @BindView(R.id.ll_panel)
    LinearLayout llPanel;
    @BindView(R.id.where)
    CardView ll_where;
    @BindView(R.id.search)
    TextView search;
    @BindView(R.id.menu_act)
    FloatingActionsMenu arcMenuActions;
    @BindView(R.id.menu_act_phone)
    FloatingActionButton arcMenuPhone;
    @BindView(R.id.menu_act_phone_wa)
    FloatingActionButton arcMenuPhoneWA;
    @BindView(R.id.menu_act_chat)
    FloatingActionButton arcMenuChat;
    @BindView(R.id.menu_act_share)
    FloatingActionButton arcMenuShare;
    @BindView(R.id.menu_act_geoloc)
    FloatingActionButton arcMenuGeoloc;
    @BindView(R.id.menu_fav)
    FloatingActionsMenu arcMenuFavoris;
    @BindView(R.id.menu_fav_home)
    FloatingActionButton arcMenuFavorisHome;
    @BindView(R.id.menu_fav_work)
    FloatingActionButton arcMenuFavorisWork;
    @BindView(R.id.menu_fav_custom)
    FloatingActionButton arcMenuFavorisCustom;
    @BindView(R.id.panel_infos)
    FrameLayout panelInfos;
    @BindView(R.id.bottom_panel)
    LinearLayout bottomSheet;
    @BindView(R.id.display_address)
    CardView display_address;
    @BindView(R.id.date_hour)
    ImageView dateHourImageView;
    @BindView(R.id.my_location)
    ImageView myLocationImageView;
    @BindView(R.id.order)
    Button order;
    @BindView(R.id.end_order)
    Button end_order;
    @BindView(R.id.vehicle_frame)
    OrderVehicleView vehiclePanel;
    @BindView(R.id.white_transparent_background)
    View whiteTransparentBackground;
    @BindView(R.id.outside_area_popup_container)
    RelativeLayout outsideAreaPopupContainer;
    @BindView(R.id.outside_area_popup_title)
    TextView outsideAreaTitle;
    @BindView(R.id.outside_area_popup_icon)
    ImageView outsideAreaPopupIcon;
    @BindView(R.id.outside_area_popup_subtitle)
    TextView outsideAreaSubtitle;
    @BindView(R.id.outside_area_popup_button)
    Button outsideAreaButton;
    @BindView(R.id.outside_area_popup)
    RelativeLayout outsideAreaPopup;
    @BindView(R.id.name_address)
    TextView name_address;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.driver_wa_action)
    ImageButton waDriverButton;
    @BindView(R.id.driver_call_action)
    ImageButton callDriverButton;
    @BindView(R.id.bottom_debug_view)
    BottomDebugView bottomDebugView;
    @BindView(R.id.delayed_tooltip_layout)
    LinearLayout delayedTooltipLayout;
    @BindView(R.id.delayed_tooltip_layout_flag)
    ImageView delayedTooltipLayoutFlag;
    @BindView(R.id.delayed_tooltip_layout_text)
    VerticalTextView delayedTooltipLayoutText;
    @BindView(R.id.home_wifi_onboard)
    RelativeLayout wifiOnboardPopup;
    @BindView(R.id.wifi_onboard_ssid)
    TextView ssidTextView;
    @BindView(R.id.wifi_onboard_password)
    TextView passwordTextView;
    @BindView(R.id.wifi_onboard_container)
    RelativeLayout wifiOnboardContainer;
    @BindView(R.id.wifi_onboard_infos)
    TextView wifiOnboardInfos;
    @BindView(R.id.wifi_onboard_icon)
    ImageView wifiOnboardIcon;
    @BindView(R.id.wifi_onboard_title)
    TextView wifiOnboardTitle;
    @BindView(R.id.wifi_onboard_subtitle)
    TextView wifiOnboardSubtitle;
    @BindView(R.id.wifi_onboard_arrow)
    ImageView wifiOnboardArrow;
    @BindView(R.id.wifi_on_board_button)
    AppCompatButton doneWifiButton;
    @BindView(R.id.driver_client_update_estimation_layout)
    RelativeLayout updateEstimationLayout;
    @BindView(R.id.driver_client_update_estimation)
    UpdateEstimationView updateEstimationView;
    @BindView(R.id.home_connection_lost)
    RelativeLayout connectionLostPopup;
    @BindView(R.id.lost_connection_title)
    TextView connectionLostTitle;
    /**
     * Markers of nearby drivers on the home screen; each around-drivers update removes all of them
     * and builds a new list, which isADriverMarker searches by marker id.
     */
    private ArrayList<Marker> driversMarker = new ArrayList<>();
    /**
     * Set once the first location broadcast arrives with the map ready; after that, broadcasts
     * only move the own marker.
     */
    private boolean firstShow = false;
    private Marker myLocationMarker;
    private Marker driverMarker;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Route built from the last directions result; showPolyline draws it, and it stays null until
     * a route with at least one point is decoded.
     */
    private PolylineOptions lineOptions;
    private Handler mBubbleHandler;
    private Runnable mBubbleRunnable;
    private BubbleShowCase mBubbleShowCase;
    private GoogleMap map;
    private Polyline line;
    private MapFragmentType fragmentType;
    /**
     * False for 30 seconds after a map gesture (see launchMapPanTimer); while false, driver and
     * own-marker animations, the camera follow and the trail dots are skipped, so the user's view
     * is left where they put it.
     */
    private boolean mCanAutoZoom = true;
    /**
     * True from the moment the too-long check fires until the follow-up estimate answers; it makes
     * a directions result add to the estimated time and blocks scheduling another check.
     */
    private boolean isUpdatingEstimation;
    private Timer mMapUserPanTimer;
    /**
     * Restarted on each driver position; if it fires, no position came within its delay and the
     * sync warning is posted.
     */
    private Timer mDriverApproachingIssueTimer;
    private NotificationManager mNotificationManager;
    private Notification mDriverApproachingNotification;
    /**
     * True only for a fresh home screen; it makes onViewCreated run the opening animations, and
     * onStart then skips the tooltip because the animation end starts it.
     */
    private boolean needAnimations;
    /**
     * Handler and runnable of the pending too-long check; scheduledUpdateEstimation removes the
     * old runnable before posting a new one, so only one check is pending.
     */
    private Handler tooLongHandler;
    private Runnable tooLongRunnable;
    /**
     * Receives the location broadcast. The first one after the map is ready places the own marker
     * and zooms; while the map is still null firstShow stays false, so such broadcasts reach the
     * second branch and do nothing until the marker exists.
     */
    private BroadcastReceiver brodcastReceiverMapPosition = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) return;
            if (map != null && !firstShow) {
                startMyLocation();
                firstShow = true;
            } else {
                if (myLocationMarker == null) {
                    return;
                } else {
                    if (getActivity() != null) {
                        // Later fixes only move the existing marker, with no new zoom or icon
                        // change.
                        myLocationMarker.setPosition(Services.gpsService().getLatLng());
                    }
                }
            }
        }
    };
    /**
     * Receives run status broadcasts, registered only in the in-run mode. It acts on the status
     * held in the shared run request when the broadcast arrives; a null run request sends the user
     * back home.
     */
    private BroadcastReceiver brodcastReceiverStatusRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) return;
            if (getRunRequest() == null) {
                resetToHome(false, false);
            } else if (REBUDatas.getInstance().runRequest.status != null) {
                switch (REBUDatas.getInstance().runRequest.status) {
                    case SCHEDULED:
                        // Driver assigned and coming: draw the course, follow the driver's live
                        // position and open the action menu.
                        showCourse();
                        startListeningTracking();
                        arcMenuActions.expand();
                        break;
                    case CLIENT_DROPPED_OFF:
                        // Stops the device location updates that showCourse started at pickup, so
                        // the own marker no longer animates.
                        SmartLocation.with(getActivity()).location().stop();
                        Services.analytics().logEvent("client_run_in_progress_dropped_off");
                        getNavigationActivity().hideWifiButton();
                        order.setVisibility(View.GONE);
                        arcMenuActions.collapse();
                        driverClientPanel.configureView(getRunRequest());
                        driverClientPanel.updateForPickup();
                        wifiOnboardPopup.setVisibility(View.GONE);
                        whiteTransparentBackground.setVisibility(View.GONE);
                        // Refreshes the shared run request from the server; a failure only logs
                        // and keeps the local copy.
                        Services.api().runRequestGetOne(getRunRequest().getId())
                                .enqueue(new Callback<Document<RunRequest>>() {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        // The server copy replaces the shared run request. An
                                        // error answer has no body and keeps the current copy.
                                        if (response.body() != null) {
                                            REBUDatas.getInstance().runRequest = response.body().get();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                        Log.e("GET ONE RUN REQUEST", "Could not get Run Request with ID " + getRunRequest().getId());
                                    }
                                });
                        break;
                    // Client on board: hide the home controls, switch the panel to the ride view
                    // and redraw the course, which also starts following the device position.
                    case CLIENT_PICKED_UP:
                        Services.analytics().logEvent("client_run_driver_coming_picked_up");
                        getNavigationActivity().hideWifiButton();
                        getNavigationActivity().hideMenuButton();
                        wifiOnboardPopup.setVisibility(View.GONE);
                        whiteTransparentBackground.setVisibility(View.GONE);
                        showToast(Services.dico().getString("dico.client.runRequest.statusUpdateNotifications.clientPickedUp"));
                        driverClientPanel.configureView(getRunRequest());
                        driverClientPanel.updateForPickup();
                        arcMenuActions.collapse();
                        order.setVisibility(View.GONE);
                        if (map != null) {
                            showCourse();
                        }
                        // The wifi popup and toolbar button are set up only when the driver shares
                        // both a network name and a password; otherwise the button stays hidden by
                        // the earlier hideWifiButton call.
                        if (REBUDatas.getInstance().runRequest.driverData != null &&
                                REBUDatas.getInstance().runRequest.driverData.wifi != null &&
                                !TextUtils.isEmpty(REBUDatas.getInstance().runRequest.driverData.wifi.ssid) &&
                                !TextUtils.isEmpty(REBUDatas.getInstance().runRequest.driverData.wifi.password)) {
                            ssidTextView.setText(getString(R.string.wifi_onboard_popup_ssid, REBUDatas.getInstance().runRequest.driverData.wifi.ssid));
                            passwordTextView.setText(getString(R.string.wifi_onboard_popup_password, REBUDatas.getInstance().runRequest.driverData.wifi.password));
                            wifiOnboardInfos.setText(Services.dico().getString("dico.client.ongoingRun.popupWifi.connectionInfoTitle"));
                            wifiOnboardTitle.setText(Services.dico().getString("dico.client.ongoingRun.popupWifi.title"));
                            wifiOnboardSubtitle.setText(Services.dico().getString("dico.client.ongoingRun.popupWifi.subtitle"));
                            doneWifiButton.setText(Services.dico().getString("dico.client.ongoingRun.popupWifi.actions.ok"));
                            doneWifiButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wifiOnboardPopup.setVisibility(View.GONE);
                                    whiteTransparentBackground.setVisibility(View.GONE);
                                }
                            });
                            // The toolbar button toggles the popup and the dimmed background
                            // together; the analytics event is logged only when opening.
                            getNavigationActivity().showWifiButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (wifiOnboardPopup.getVisibility() == View.GONE) {
                                        Services.analytics().logEvent("client_run_in_progress_click_wifi", getRunRequest().getId());
                                        wifiOnboardPopup.setVisibility(View.VISIBLE);
                                        whiteTransparentBackground.setVisibility(View.VISIBLE);
                                    } else {
                                        wifiOnboardPopup.setVisibility(View.GONE);
                                        whiteTransparentBackground.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        // Unlike the dropped-off case, the panel is configured again with the
                        // fresh copy once it arrives.
                        Services.api().runRequestGetOne(getRunRequest().getId())
                                .enqueue(new Callback<Document<RunRequest>>() {
                                    @Override
                                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                                        if (response.body() != null) {
                                            REBUDatas.getInstance().runRequest = response.body().get();
                                            driverClientPanel.configureView(getRunRequest());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                                        Log.e("GET ONE RUN REQUEST", "Could not get Run Request with ID " + getRunRequest().getId());
                                    }
                                });
                        break;
                    // The driver cancelled: yes leads to the feedback screen, no straight back
                    // home; both stop the realtime listeners inside resetToHome.
                    case DRIVER_CANCELLED:
                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.client.runRequest.statusUpdateNotifications.driverCancelled") + "\n" + Services.dico().getString("dico.client.runRequest.popupFeedback.subtitle"),
                                Services.dico().getString("dico.client.runRequest.popupFeedback.actions.yes"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        resetToHome(true, false);
                                    }
                                }, Services.dico().getString("dico.client.runRequest.popupFeedback.actions.no"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        resetToHome(false, false);
                                    }
                                });
                        break;
                    case CLIENT_CANCELLED_BEFORE_SCHEDULED:
                    case CLIENT_CANCELLED_AFTER_SCHEDULED:
                    case CLIENT_CANCELLED_AFTER_PICKED_UP:
                        resetToHome(false, false);
                        break;
                    // Payment is due: move to the payment screen and stop receiving status
                    // broadcasts here, so a later broadcast does not act on this replaced
                    // fragment.
                    case PAYMENT_PENDING:
                        if (getMainActivity() != null) {
                            getMainActivity().navigateReplaceToFragment(new ClientPaymentFragment());
                        }
                        if (isAdded() && getActivity() != null) {
                            ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
                        }
                        break;
                    // Payment or rating completed on either side: go to the rating screen.
                    case CLIENT_PAYMENT_VALIDATED:
                    case DRIVER_PAYMENT_VALIDATED:
                    case DRIVER_RATING_COMPLETED: {
                        NotationFragment fragmentZ = new NotationFragment();
                        navFragment(fragmentZ, false, false, true, false);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs each host lifecycle call forwarded to it; the null check covers a
        // fragment whose views are not bound.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment, the reverse order of onResume.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode from the arguments; every later setup step branches on it.
        if (getActivity() != null && getArguments() != null) {
            fragmentType = (MapFragmentType) getArguments().get(MAP_FRAGMENT_TYPE_KEY);
        }
        // A fresh home screen clears any pickup date and starts a new empty run request in the
        // shared store, so an earlier order does not carry into the next one.
        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH) {
            REBUDatas.getInstance().dateSelected = null;
            REBUDatas.getInstance().runRequest = new RunRequest();
            needAnimations = true;
        }
        // The location broadcast is received in every mode.
        ReceiverManager.getInstance().registerDeviceReceiver(requireActivity(), brodcastReceiverMapPosition, new IntentFilter("BC_LOCATION"), false);
        // Status broadcasts are received only in the in-run mode; the other modes unregister this
        // fragment's receiver.
        if (getActivity() != null && fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
            ReceiverManager.getInstance().registerDeviceReceiver(requireActivity(), brodcastReceiverStatusRequest, new IntentFilter(RunRequest.class.getName()), false);
        } else {
            ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
        }
        // When the arguments ask for rating, the helper returns false if it shows nothing and the
        // flag is cleared at once; if it shows the dialog, the flag is cleared on dismiss. Either
        // way a fragment rebuilt from the same arguments does not ask again.
        if (getActivity() != null && getArguments() != null && getArguments().get(MAP_FRAGMENT_NEEDRATING_KEY) != null && (boolean) getArguments().get(MAP_FRAGMENT_NEEDRATING_KEY)) {
            if (!Services.session().openRatingDialogIfNeeded(getActivity(), true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null && getArguments() != null) {
                        getArguments().putBoolean(MAP_FRAGMENT_NEEDRATING_KEY, false);
                    }
                }
            })) {
                if (getActivity() != null && getArguments() != null) {
                    getArguments().putBoolean(MAP_FRAGMENT_NEEDRATING_KEY, false);
                }
            }
        }
    }

    /**
     * Destroys the map view. Stops the own-position updates that showCourse starts after pickup,
     * and unregisters both receivers, but only while still attached to an activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (getActivity() == null) return;
        SmartLocation.with(getActivity()).location().stop();
        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverMapPosition);
        ReceiverManager.getInstance().unregisterReceiver(requireActivity(), brodcastReceiverStatusRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for the GPS and connection events handled by the onEvent methods; onStop
        // unregisters, so they reach only a started fragment.
        EventBus.getDefault().register(this);
        if (mMapView != null) {
            mMapView.onStart();
        }

        // onMapReady starts position updates the first time; this call restarts them when the
        // fragment returns with the map already set.
        if (map != null) {
            startUpdatePosition(map);
        }

        // On a home screen shown without opening animations, the delayed-order tooltip starts
        // here; with animations it starts one second after they end.
        if (!needAnimations && fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH && getContext() != null) {
            toggleDelayedFlag(true);
        }
        if (getNavigationActivity() != null && fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
            getNavigationActivity().showHelpButtonForRunRequest();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mMapView != null) {
            mMapView.onStop();
        }
        if (getNavigationActivity() != null) {
            getNavigationActivity().hideHelpButton();
            getMainActivity().hideWifiButton();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_map, container, false);
        // Binds the BindView fields and OnClick methods; every view field is null before this.
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    /**
     * Shows the region-unavailable popup over the dimmed background; its button hides both again.
     */
    private void showOutsideAreaPopup() {
        whiteTransparentBackground.setVisibility(View.VISIBLE);
        outsideAreaTitle.setText(Services.dico().getString("dico.client.info.popupRegionDisable.title"));
        outsideAreaSubtitle.setText(Services.dico().getString("dico.client.info.popupRegionDisable.subtitle"));
        outsideAreaButton.setText(Services.dico().getString("dico.client.info.popupRegionDisable.actions.yes"));
        outsideAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whiteTransparentBackground.setVisibility(View.GONE);
                outsideAreaPopup.setVisibility(View.GONE);
            }
        });
        outsideAreaPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Offers to install the messaging app: yes opens the store page and re-enables the order
     * button that the click disabled; no orders anyway.
     */
    private void showNoWAPopup() {
        AlertDialogUtils.showAlertDialog(getContext(), Services.dico().getString("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.title"),
                Services.dico().getString("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.subtitle"),
                Services.dico().getString("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SessionService.openMarket(getContext(), WHATS_APP_PACKAGE);
                        toggleOrderButton(true);
                    }
                }, Services.dico().getString("dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        orderCourse();
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view must receive onCreate before getMapAsync is called at the end of this
        // method.
        mMapView.onCreate(savedInstanceState);

        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH && needAnimations) {
            startOpeningAnimations();
        }

        // Logs the display event per mode; in the in-run mode the event depends on whether the
        // driver is still coming (SCHEDULED) or the run has moved on.
        switch (fragmentType) {
            case MAP_FRAGMENT_TYPE_BEFORE_SEARCH:
                Services.analytics().logEvent("client_home_display");
                break;
            case MAP_FRAGMENT_TYPE_IN_RUN:
                if (getRunRequest() != null) {
                    switch (getRunRequest().status) {
                        case SCHEDULED:
                            Services.analytics().logEvent("client_run_driver_coming_display");
                            break;
                        default:
                            Services.analytics().logEvent("client_run_in_progress_display");
                            break;
                    }
                }
                break;
            case MAP_FRAGMENT_TYPE_ORDERING:
                Services.analytics().logEvent("client_run_estimate_display");
                // In the ordering mode, each layout change of the vehicle panel refits the camera
                // to the markers.
                vehiclePanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        Log.d(this.getClass().getName(), "" + left);
                        updateMapBoundingBox();
                    }
                });
                break;
            default:
                break;
        }

        // Toolbar setup runs only with a logged-in user; without one the toolbar is left as it is.
        if (Services.session().getCurrentUser() != null) {
            getMainActivity().hideToolBar(false);
            getNavigationActivity().setClientToolbar(null);
            switch (fragmentType) {
                case MAP_FRAGMENT_TYPE_BEFORE_SEARCH:
                    getNavigationActivity().resetNavigationIcon();
                    getNavigationActivity().showMenuButton();
                    getNavigationActivity().enableViews(false);
                    bottomDebugView.setVisibility(View.GONE);
                    break;
                case MAP_FRAGMENT_TYPE_IN_RUN:
                    getNavigationActivity().enableViews(true);
                    if (getRunRequest() != null) {
                        // Driver still coming: follow the driver, open the action menu and show a
                        // close icon that cancels; the status is checked again at click time
                        // because it may have moved on by then.
                        if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                            startListeningTracking();
                            arcMenuActions.expand();
                            if (map != null) {
                                showMarkers();
                            }
                            getNavigationActivity().showCloseNavigationIcon(getColor(R.color.light_gray), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getRunRequest() != null && getRunRequest().status == RunRequest.Status.SCHEDULED) {
                                        cancelOrder();
                                        Services.analytics().logEvent("client_run_driver_coming_click_canceled");
                                    } else {
                                        showNoCancel();
                                    }
                                }
                            });
                        } else {
                            // Later statuses hide the action menu and the menu button.
                            arcMenuActions.collapse();
                            getNavigationActivity().hideMenuButton();
                        }
                        bottomDebugView.configureView(getRunRequest(), getUser());
                    }
                    break;
                case MAP_FRAGMENT_TYPE_ORDERING:
                    getNavigationActivity().enableViews(true);
                    getNavigationActivity().showCriteriaButton();
                    getNavigationActivity().showCloseNavigationIcon(getColor(R.color.black_taxi), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    bottomDebugView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        // Resets every panel to its default and then shows the ones of the current mode.
        setUI();
        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH) {
            if (Services.config().isOutsideArea()) {
                showOutsideAreaPopup();
            }
        }

        // The ordering mode downloads the route, which then leads to the price estimate (see
        // callDirections).
        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING) {
            if (getRunRequest() != null) {
                startNavigation();
            }
        }

        connectionLostTitle.setText(Services.dico().getString("dico.client.ongoingRun.popupOffline.text"));
        // The panel's call and message buttons log per status and act only when the driver's phone
        // number is present; they read the shared run request at click time.
        callDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getRunRequest().status) {
                    case SCHEDULED:
                        Services.analytics().logEvent("client_run_driver_coming_click_phone");
                        break;
                    default:
                        Services.analytics().logEvent("client_run_in_progress_click_phone");
                        break;
                }
                if (getRunRequest().driverData != null) {
                    if (!TextUtils.isEmpty(getRunRequest().driverData.phoneNumber)) {
                        IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().driverData.phoneNumber);
                    }
                }
            }
        });
        waDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getRunRequest().status) {
                    case SCHEDULED:
                        Services.analytics().logEvent("client_run_driver_coming_click_whatsapp");
                        break;
                    default:
                        Services.analytics().logEvent("client_run_in_progress_click_whatsapp");
                        break;
                }
                if (getRunRequest().driverData != null) {
                    if (!TextUtils.isEmpty(getRunRequest().driverData.phoneNumber)) {
                        IntentBasics.openWhatsApp(getActivity(), getRunRequest().driverData.phoneNumber);
                    }
                }
            }
        });
        // Requests the map last; onMapReady then places markers and starts position updates.
        if (mMapView != null) {
            mMapView.getMapAsync(this);
        }
    }

    @OnClick(R.id.my_location)
    public void myLocationClicked() {
        // Zoom level 13 is also used on the first location fix, so this returns to the same
        // framing.
        zoomOnLocationWithZoom(Services.gpsService().myLocation, 13);
    }

    @OnClick(R.id.date_hour)
    public void dateHourClicked() {
        // With runs already booked, the user confirms before picking another date; the no button
        // has no action, so the dialog just closes.
        if (Services.session().hasComingRuns()) {
            AlertDialogUtils.showAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.title"),
                    Services.dico().getString("dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.subtitle"),
                    Services.dico().getString("dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.actions.yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            askDate();
                        }
                    }, Services.dico().getString("dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.actions.no"),
                    null);
        } else {
            askDate();
        }
    }

    /**
     * Slides the delayed-order tooltip in, keeps it two seconds, then slides it out. With
     * needRestart true the slide-out ends by running this once more with false, so the tooltip
     * shows twice and then hides. Each later step checks for a context, because the steps run
     * after delays during which the fragment may have left.
     */
    public void toggleDelayedFlag(boolean needRestart) {
        delayedTooltipLayoutFlag.setColorFilter(getColor(R.color.black_taxi), PorterDuff.Mode.SRC_ATOP);
        delayedTooltipLayoutText.setText(Services.dico().getString("dico.client.runRequest.form.fields.delayedLegend"));
        // Pulses the date button alongside the tooltip.
        dateHourImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                delayedTooltipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                delayedTooltipLayoutText.setTextColor(getColor(R.color.white));
                // The Timer runs its task on a background thread, so the slide-out is posted to
                // the UI thread.
                Timer myTimer = new Timer();
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getContext() != null) {
                                        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
                                        delayedTooltipLayout.startAnimation(slideOutAnimation);
                                        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                delayedTooltipLayoutText.setTextColor(getColor(R.color.black_taxi));
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                if (needRestart) {
                                                    if (getContext() != null) {
                                                        toggleDelayedFlag(false);
                                                    }
                                                } else {
                                                    delayedTooltipLayout.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        delayedTooltipLayout.startAnimation(slideInAnimation);
    }

    /**
     * Handles the order button: in a run it cancels while the driver is still coming and otherwise
     * says cancelling is not possible; in the ordering mode it orders, first offering the
     * messaging app install under the conditions below.
     */
    public void orderClicked() {
        switch (fragmentType) {
            case MAP_FRAGMENT_TYPE_IN_RUN: {
                if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                    cancelOrder();
                } else {
                    showNoCancel();
                }
                break;
            }
            case MAP_FRAGMENT_TYPE_ORDERING:
                // The install popup appears only when both app packages are missing, a user is
                // logged in and that user's number is not a valid local number for the configured
                // country code.
                if (getActivity() != null &&
                        !SessionService.isPackageInstalled(WHATS_APP_PACKAGE, getActivity().getPackageManager()) &&
                        !SessionService.isPackageInstalled(WHATS_APP_BUSINESS_PACKAGE, getActivity().getPackageManager()) &&
                        getUser() != null &&
                        !PhoneUtils.isValidLocalPhoneNumber(getUser().phoneNumber, Services.config().countryCode)) {
                    showNoWAPopup();
                } else {
                    orderCourse();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failed and successful position uploads show and hide the network snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GpsService.OnFailClientUpdatePositionEvent event) {
        if (getMainActivity() != null) {
            getMainActivity().showNetworkSnackbar(getMainActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GpsService.OnSuccessClientUpdatePositionEvent event) {
        if (getMainActivity() != null) {
            getMainActivity().hideNetworkSnackBar(getMainActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnConnectionStateChangedEvent event) {
        // Offline: a coming driver can no longer be tracked, so tracking stops and the popup
        // shows; after pickup the panel offers its offline button instead.
        if (!Services.session().isInternetActive) {
            if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                Services.realTimeService().stopListeningTracking();
                connectionLostPopup.setVisibility(View.VISIBLE);
                Services.analytics().logEvent("client_run_driver_coming_network_lost");
            }
            if (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP ||
                    getRunRequest().status == RunRequest.Status.CLIENT_DROPPED_OFF) {
                driverClientPanel.setOfflineButtonHidden(false);
                Services.analytics().logEvent("client_run_in_progress_network_lost");
            }
        } else {
            // Back online: hide the popup, then hide the offline button after pickup or restart
            // tracking before it; the run request listener is refreshed in every status.
            connectionLostPopup.setVisibility(View.GONE);
            if (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP ||
                    getRunRequest().status == RunRequest.Status.CLIENT_DROPPED_OFF) {
                driverClientPanel.setOfflineButtonHidden(true);
            } else if (getRunRequest().status == RunRequest.Status.SCHEDULED) {
                startListeningTracking();
            }
            Services.realTimeService().refreshListeningCurrentRunRequest();
        }
    }

    /**
     * Compares two points after truncating both coordinates to the given number of decimals. With
     * places 4 the factor is 10000: latitudes 48.85661 and 48.85669 both floor to 488566 and count
     * as equal, while 48.85661 and 48.85671 floor to 488566 and 488567 and differ.
     */
    private boolean LocationCoordinateEqualPrecise(LatLng loc1, LatLng loc2, int places) {
        double factor = Math.pow(10.0, (double) places);

        double lat1 = loc1.latitude * factor;
        double lat2 = loc2.latitude * factor;
        double lng1 = loc1.longitude * factor;
        double lng2 = loc2.longitude * factor;

        return (Math.abs(Math.floor(lat1) - Math.floor(lat2)) <= 0 && Math.abs(Math.floor(lng1) - Math.floor(lng2)) <= 0);
    }

    /**
     * Trail of driver positions during the approach; a new entry is added only when it differs
     * from the last at four decimals. displayPathDriverApproaching turns each entry into a faded
     * dot, kept in mDriverPositionMarkers.
     */
    private ArrayList<LatLng> mLastKnownDriverPositions;
    private ArrayList<Marker> mDriverPositionMarkers;

    /**
     * Runs only when the run request has a driver with data, since the driver id selects what the
     * realtime service listens to.
     */
    private void startListeningTracking() {
        if (getRunRequest() != null)
            if (getRunRequest().driver != null)
                if (getRunRequest().driver.data != null) {
                    // Starts a fresh trail; the list must exist before
                    // displayPathDriverApproaching iterates it.
                    mLastKnownDriverPositions = new ArrayList<>();
                    displayPathDriverApproaching();
                    Services.realTimeService().startListeningTracking(getRunRequest().driver.data.getId(), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.d("RT TRACKING", dataSnapshot.toString());
                            // Each value arrives as a string and is parsed into latitude,
                            // longitude and bearing.
                            HashMap<String, String> map = ((HashMap<String, String>) dataSnapshot.getValue());
                            if (map != null) {
                                double lat = Double.valueOf(map.get("latitude"));
                                double lng = Double.valueOf(map.get("longitude"));
                                float bearing = Float.valueOf(map.get("bearing"));
                                // A zero latitude or longitude is treated as no position and
                                // ignored.
                                if (lat != 0 && lng != 0) {
                                    LatLng mNewLatLng = new LatLng(lat, lng);
                                    Location loc = new Location("currentDriverPosition");
                                    loc.setLatitude(lat);
                                    loc.setLongitude(lng);
                                    // Lets the panel update the approach progress from the new
                                    // driver position.
                                    driverClientPanel.calculateProgressDistance(loc);
                                    displayPathDriverApproaching();
                                    // Each position restarts the sync-warning timer and removes a
                                    // shown warning; the warning appears only when no position
                                    // follows within the timer's delay.
                                    launchDriverIssueTimer();
                                    if (mLastKnownDriverPositions != null) {
                                        if (mLastKnownDriverPositions.isEmpty())
                                            mLastKnownDriverPositions.add(mNewLatLng);
                                        else if (!LocationCoordinateEqualPrecise(mLastKnownDriverPositions.get(mLastKnownDriverPositions.size() - 1), mNewLatLng, 4))
                                            mLastKnownDriverPositions.add(mNewLatLng);
                                    }
                                    // The driver marker is created on the first usable position,
                                    // with the run's vehicle icon centered on the point.
                                    if (driverMarker == null && MapFragment.this.map != null && getActivity() != null) {
                                        driverMarker = MapFragment.this.map.
                                                addMarker(new MarkerOptions()
                                                        .position(mNewLatLng)
                                                        .icon(getRunRequest().vehicle.getMapIcon(getActivity())));
                                        driverMarker.setAnchor(0.5f, 0.5f);
                                    }
                                    if (driverMarker != null) {
                                        // The move lasts one driver update interval, so the motion
                                        // spans the time until the next position is due; it is
                                        // skipped while the user pans.
                                        if (mCanAutoZoom) {
                                            animateMarker(driverMarker, mNewLatLng, Services.config().getConfigUpdatePositionInterval(Config.AuthMode.AuthModeDriver, true), bearing);
                                        }
                                        // The title carries the local time of the last update.
                                        driverMarker.setTitle("Position du chauffeur" + " (à " +
                                                DateFormat.toDisplayHour(new Date()) + ")");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("RT TRACKING", "" + databaseError.getMessage());
                        }
                    });
                }
    }

    /**
     * The delay is the configured fast refresh interval times 3000 milliseconds; an interval of 5
     * gives 15000 ms.
     */
    private void launchDriverIssueTimer() {
        stopDriverIssueTimer();
        mDriverApproachingIssueTimer = new Timer();
        mDriverApproachingIssueTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLocalNotificationIssueDriverApproaching();
                        }
                    });
                }
                stopDriverIssueTimer();
            }
        }, Services.config().driver.updatePosition.androidRefreshFastInterval * 3000);
    }

    /**
     * Cancels the pending timer and removes the warning notification once a manager exists, which
     * is after the first warning was posted.
     */
    private void stopDriverIssueTimer() {
        if (mDriverApproachingIssueTimer != null) {
            mDriverApproachingIssueTimer.cancel();
            mDriverApproachingIssueTimer = null;
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancel(DRIVER_APPROACHING_NOTIF_ID);
        }
    }

    /**
     * A map gesture pauses automatic camera and marker following for 30 seconds; each new gesture
     * restarts the full 30 seconds.
     */
    private void launchMapPanTimer() {
        stopMapPanTimer();
        mCanAutoZoom = false;
        mMapUserPanTimer = new Timer();
        mMapUserPanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopMapPanTimer();
            }
        }, 30000);
    }

    /**
     * mCanAutoZoom returns to true only when a timer was running, so calling this with none
     * pending changes nothing.
     */
    private void stopMapPanTimer() {
        if (mMapUserPanTimer != null) {
            mMapUserPanTimer.cancel();
            mMapUserPanTimer = null;
            mCanAutoZoom = true;
        }
    }

    /**
     * Moves a marker from its current position to destination along a straight line over duration
     * milliseconds, while its rotation animates to bearing over a fixed 2000 ms. The camera pans
     * to the start at zoom 15 when the move begins and to the destination when it ends.
     */
    private void animateMarker(final Marker marker, final LatLng destination, final long duration, Float bearing) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.latitude, destination.longitude);
            final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
            // Animates the marker's rotation through its getRotation and setRotation methods,
            // found by the property name.
            ObjectAnimator anim = ObjectAnimator.ofFloat(marker, Property.of(Marker.class, Float.class, "rotation"), bearing);
            anim.setDuration(2000);
            anim.start();
            // Animate rotation and move marker.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // At fraction 0.5 between latitudes 10 and 12 the marker sits at 11;
                            // any exception while moving it is dropped so the animation keeps
                            // running.
                            try {
                                float v = animation.getAnimatedFraction();
                                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                                marker.setPosition(newPosition);
                            } catch (Exception ex) {
                            }
                        }
                    });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition.Builder().target(endPosition).zoom(15).build()));
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition.Builder().target(startPosition).zoom(15).build()));
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Replaces the drawn route with one built from lineOptions and refits the camera; without a
     * map or a route the old line is still removed and only the refit happens.
     */
    private void showPolyline() {
        if (line != null) {
            line.remove();
        }
        if (map != null && lineOptions != null) {
            line = map.addPolyline(lineOptions);
        }
        updateMapBoundingBox();
    }

    /**
     * Request code 100 leads to dialing the driver's number from the shared run request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                IntentBasics.dialPhoneNumber(getActivity(), REBUDatas.getInstance().runRequest.driverData.phoneNumber);
            }
        }
    }

    /**
     * Completes the new run request before routing: country from the session, delayed when a
     * pickup date was chosen, and the pickup time set to that date or the current time. The null
     * origin makes callDirections start at the run's pickup or the GPS position.
     */
    private void startNavigation() {
        getRunRequest().country = Services.session().getCountryCode();
        getRunRequest().delayed = REBUDatas.getInstance().dateSelected != null;
        getRunRequest().desiredPickupDate = REBUDatas.getInstance().dateSelected != null ? REBUDatas.getInstance().dateSelected.getTime() : Application.getTrueTimeIfPossible();
        LatLng from = null;
        callDirections(from);
    }

    /**
     * Leaves the current run: stops listening to the run request and driver tracking, then opens
     * the feedback screen when hasFeedback is set, otherwise a fresh home map for a logged-in
     * user. hasCancelled tells the feedback screen whether the client cancelled.
     */
    private void resetToHome(boolean hasFeedback, boolean hasCancelled) {
        Services.realTimeService().stopListeningCurrentRunRequest();
        Services.realTimeService().stopListeningTracking();
        if (getNavigationActivity() != null) {
            getNavigationActivity().hideCriteriaButton();
        }
        if (hasFeedback) {
            if (getMainActivity() != null) {
                getMainActivity().navigateReplaceToFragment(new FeedbackFragment(getRunRequest(), FeedbackFragment.FeedbackFragmentType.FEEDBACK_FRAGMENT_TYPE_CANCEL, hasCancelled));
            }
        } else {
            if (getActivity() != null) {
                if (Services.session().getCurrentUser() != null) {
                    MapFragment fragment = new MapFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(MapFragment.MAP_FRAGMENT_TYPE_KEY, MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
                    fragment.setArguments(bundle);
                    getMainActivity().navigateReplaceToFragment(fragment);
                }
            }
        }
    }

    /**
     * Every panel is first set to its default, so a screen never keeps controls of another mode,
     * then the current mode shows its own.
     */
    private void setUI() {
        aroundMeDriversView.setVisibility(View.GONE);
        ll_where.setVisibility(View.GONE);
        arcMenuActions.setVisibility(View.GONE);
        arcMenuFavoris.setVisibility(View.GONE);
        bottomSheet.setVisibility(View.GONE);
        display_address.setVisibility(View.GONE);
        order.setVisibility(View.VISIBLE);
        wifiOnboardPopup.setVisibility(View.GONE);
        myLocationImageView.setVisibility(View.VISIBLE);
        whiteTransparentBackground.setVisibility(View.GONE);
        updateEstimationLayout.setVisibility(View.GONE);
        getNavigationActivity().hideCriteriaButton();
        getNavigationActivity().hideWifiButton();
        switch (fragmentType) {
            case MAP_FRAGMENT_TYPE_BEFORE_SEARCH:
                search.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.label"));
                // Favorites need both the config feature and a logged-in user.
                if (Services.config().hasClientFeatureFavoriteAddresses() && Services.session().getCurrentUser() != null) {
                    prepareFavoritesButtons();
                    arcMenuFavoris.setVisibility(View.VISIBLE);
                }
                ll_where.setVisibility(View.VISIBLE);
                ll_where.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The search card opens the destination picker.
                        navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeTo), false, false, true, true);
                    }
                });
                display_address.setVisibility(View.VISIBLE);
                break;

            // The in-run mode styles the order button as a gray cancel button but keeps it hidden;
            // cancelling goes through the close icon instead.
            case MAP_FRAGMENT_TYPE_IN_RUN:
                bottomSheet.setVisibility(View.VISIBLE);
                vehiclePanel.setVisibility(View.GONE);
                driverClientPanel.setVisibility(View.VISIBLE);
                vehiclePanel.setVisibility(View.GONE);
                arcMenuActions.setVisibility(View.VISIBLE);
                myLocationImageView.setVisibility(View.GONE);
                prepareActionsButtons();
                order.setEnabled(true);
                order.setBackground(getDrawable(R.drawable.bg_gray_rounded));
                order.setTextColor(getColor(R.color.black_taxi));
                order.setText(Services.dico().getString("dico.client.ongoingRun.cancel").toUpperCase());
                order.setVisibility(View.GONE);
                break;
            case MAP_FRAGMENT_TYPE_ORDERING:
                bottomSheet.setVisibility(View.VISIBLE);
                getNavigationActivity().showCriteriaButton();
                order.setEnabled(true);
                order.setText(Services.dico().getString("dico.client.runRequest.form.fields.submit1").toUpperCase());
                // The click disables the button before ordering, so a second tap sends no second
                // request; orderCourse or the install popup enables it again.
                order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        order.setEnabled(false);
                        orderClicked();
                    }
                });
                myLocationImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Styles the three favorite buttons by whether each address is saved: a saved one gets a white
     * button with a gray icon, an unsaved one a gray button with a white icon. Each click opens
     * that favorite and collapses the menu. Needs a logged-in user, since each address is read
     * from the current user.
     */
    public void prepareFavoritesButtons() {
        Drawable homeDraw = getResources().getDrawable(R.drawable.ic_fav_house);
        if (Services.session().getCurrentUser().getHomeAddress() != null
                && Services.session().getCurrentUser().getHomeAddress().position != null) {
            // Home address is set in preferences
            arcMenuFavorisHome.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
            Application.applyColorToDrawable(getColor(R.color.light_gray), homeDraw);
        } else {
            // Home address is not set in preferences
            arcMenuFavorisHome.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.light_gray)));
            Application.applyColorToDrawable(getColor(R.color.white), homeDraw);
        }
        arcMenuFavorisHome.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuFavorisHome.setSize(FloatingActionButton.SIZE_NORMAL);
        arcMenuFavorisHome.setImageDrawable(homeDraw);
        arcMenuFavorisHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorite("home");
                arcMenuFavoris.collapse();
            }
        });

        Drawable workDraw = getResources().getDrawable(R.drawable.ic_fav_work);
        if (Services.session().getCurrentUser().getWorkAddress() != null
                && Services.session().getCurrentUser().getWorkAddress().position != null) {
            // Work address is set in preferences
            arcMenuFavorisWork.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
            Application.applyColorToDrawable(getColor(R.color.light_gray), workDraw);
        } else {
            // Work address is not set in preferences
            arcMenuFavorisWork.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.light_gray)));
            Application.applyColorToDrawable(getColor(R.color.white), workDraw);
        }
        arcMenuFavorisWork.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuFavorisWork.setSize(FloatingActionButton.SIZE_NORMAL);
        arcMenuFavorisWork.setImageDrawable(workDraw);
        arcMenuFavorisWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorite("work");
                arcMenuFavoris.collapse();
            }
        });

        Drawable customDraw = getResources().getDrawable(R.drawable.ic_fav_star);
        if (Services.session().getCurrentUser().getFirstFavAddress() != null
                && Services.session().getCurrentUser().getFirstFavAddress().position != null) {
            // Custom favorite address is set in preferences
            arcMenuFavorisCustom.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
            Application.applyColorToDrawable(getColor(R.color.light_gray), customDraw);
        } else {
            // Custom address is not set in preferences
            arcMenuFavorisCustom.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.light_gray)));
            Application.applyColorToDrawable(getColor(R.color.white), customDraw);
        }
        arcMenuFavorisCustom.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuFavorisCustom.setSize(FloatingActionButton.SIZE_NORMAL);
        arcMenuFavorisCustom.setImageDrawable(customDraw);
        arcMenuFavorisCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorite("favorite");
                arcMenuFavoris.collapse();
            }
        });

        arcMenuFavoris.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
        Drawable plusDraw = getResources().getDrawable(R.drawable.ic_run_favorite);
        Application.applyColorToDrawable(getColor(R.color.black_taxi), plusDraw);
        arcMenuFavoris.setIcon(plusDraw);
    }

    /**
     * Maps the button key to the user's address and analytics event. A missing address or position
     * opens the place picker, and the chosen place is saved under the same key. An unknown key
     * leaves the favorite null, so it also opens the picker.
     */
    private void openFavorite(String fav) {
        Place favorite;
        String eventName;
        switch (fav) {
            case "home":
                favorite = Services.session().getCurrentUser().getHomeAddress();
                eventName = "client_home_click_favorite_home";
                break;
            case "work":
                favorite = Services.session().getCurrentUser().getWorkAddress();
                eventName = "client_home_click_favorite_work";
                break;
            case "favorite":
                favorite = Services.session().getCurrentUser().getFirstFavAddress();
                eventName = "client_home_click_favorite_other";
                break;
            default:
                eventName = "";
                favorite = null;
                break;
        }
        if (favorite == null || favorite.position == null) {
            // Navigate to LocateFragment in order to define it
            navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypePlaceReturn, favorite, new LocateFragment.LocatePlaceListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // The place is named after the key before saving, for example "home".
                    place.name = fav;
                    updatePlaceForUser(fav, place);
                }
            }), true, false, true, true);
        } else {
            // The saved favorite becomes the destination, and the origin picker opens next with no
            // preset place.
            getRunRequest().to = favorite;
            navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeFrom, null, null), false, false, false, true);
            Services.analytics().logEvent(eventName);
        }
    }

    /**
     * Sets up the in-run action menu: call, messaging app, SMS, share position and recenter. Each
     * action collapses the menu after running, and the contact actions act only when the driver's
     * number is present.
     */
    private void prepareActionsButtons() {
        arcMenuActions.setIcon(getDrawable(R.drawable.ic_fav_plus));
        arcMenuPhone.setBackgroundColor(getColor(R.color.white));
        arcMenuPhone.setSize(FloatingActionButton.SIZE_MINI);
        arcMenuPhone.setImageDrawable(getDrawable(R.drawable.ic_phone));
        arcMenuPhone.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getRunRequest().status) {
                    case SCHEDULED:
                        Services.analytics().logEvent("client_run_driver_coming_click_phone");
                        break;
                    default:
                        Services.analytics().logEvent("client_run_in_progress_click_phone");
                        break;
                }
                if (getRunRequest().driverData != null) {
                    if (!TextUtils.isEmpty(getRunRequest().driverData.phoneNumber)) {
                        IntentBasics.dialPhoneNumber(getActivity(), getRunRequest().driverData.phoneNumber);
                    }
                }
                arcMenuActions.collapse();
            }
        });
        arcMenuPhoneWA.setBackgroundColor(getColor(R.color.white));
        arcMenuPhoneWA.setSize(FloatingActionButton.SIZE_MINI);
        arcMenuPhoneWA.setImageDrawable(getDrawable(R.drawable.ic_phone_whatsapp));
        arcMenuPhoneWA.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuPhoneWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getRunRequest().status) {
                    case SCHEDULED:
                        Services.analytics().logEvent("client_run_driver_coming_click_whatsapp");
                        break;
                    default:
                        Services.analytics().logEvent("client_run_in_progress_click_whatsapp");
                        break;
                }
                if (getRunRequest().driverData != null) {
                    if (!TextUtils.isEmpty(getRunRequest().driverData.phoneNumber)) {
                        IntentBasics.openWhatsApp(getActivity(), getRunRequest().driverData.phoneNumber);
                    }
                }
                arcMenuActions.collapse();
            }
        });
        arcMenuChat.setBackgroundColor(getColor(R.color.white));
        arcMenuChat.setSize(FloatingActionButton.SIZE_MINI);
        arcMenuChat.setImageDrawable(getDrawable(R.drawable.ic_chat));
        arcMenuChat.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRunRequest().driverData != null) {
                    if (!TextUtils.isEmpty(getRunRequest().driverData.phoneNumber)) {
                        IntentBasics.composeSmsMessage(getActivity(), getRunRequest().driverData.phoneNumber);
                    }
                }
                arcMenuActions.collapse();
            }
        });
        arcMenuShare.setSize(FloatingActionButton.SIZE_MINI);
        arcMenuShare.setImageDrawable(getDrawable(R.drawable.ic_share));
        arcMenuShare.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a maps link built from the last GPS fix with five decimals, for example
                // q=48.85661,2.35222.
                String localisationUrl = formatLocation(Services.gpsService().myLocation, "https://maps.google.com/?q={0},{1}");
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, localisationUrl);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, ""));
                arcMenuActions.collapse();
            }
        });
        arcMenuGeoloc.setBackgroundColor(getColor(R.color.white));
        arcMenuGeoloc.setSize(FloatingActionButton.SIZE_MINI);
        arcMenuGeoloc.setImageDrawable(getDrawable(R.drawable.ic_geoloc_clear));
        arcMenuGeoloc.setRippleColor(getColor(R.color.extra_light_grey));
        arcMenuGeoloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLocationClicked();
                arcMenuActions.collapse();
            }
        });
    }

    /**
     * Fills {0} and {1} of the pattern with coordinates already formatted as strings, so
     * MessageFormat applies no number grouping of its own.
     */
    private String formatLocation(@NonNull final Location location, final String pattern) {
        return MessageFormat.format(pattern, getLatitude(location), getLongitude(location));
    }

    /**
     * Locale.US keeps a dot as decimal separator; 48.856614 becomes "48.85661".
     */
    private String getLatitude(@NonNull final Location location) {
        return String.format(Locale.US, "%2.5f", location.getLatitude());
    }

    /**
     * Same for longitude; -2.3522219 becomes "-2.35222".
     */
    private String getLongitude(@NonNull final Location location) {
        return String.format(Locale.US, "%3.5f", location.getLongitude());
    }

    /**
     * Changes the favorite on the local user first, then sends the whole user; on success the
     * server copy replaces the session user and the buttons are restyled. On failure the local
     * change stays.
     */
    private void updatePlaceForUser(String favoriteKey, Place place) {
        Services.session().getCurrentUser().setAddress(favoriteKey, place);
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    User user = Services.api().parseUser(response.body());
                    Services.session().setCurrentUser(user);
                    prepareFavoritesButtons();
                }
            }

            @Override
            public void onFailure(Call<Document<User>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Plays the opening sequence of the home screen: the search card opens with its text hidden,
     * then the text shows, the favorites slide in and, one second later, the tooltip starts.
     */
    private void startOpeningAnimations() {
        ll_where.setVisibility(View.VISIBLE);
        if (Services.config().hasClientFeatureFavoriteAddresses()) {
            arcMenuFavoris.setVisibility(View.VISIBLE);
        }
        search.setVisibility(View.INVISIBLE);
        if (getContext() != null) {
            Animation openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.search_open_animation);
            ll_where.startAnimation(openAnimation);
            openAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view may end its animation after the screen was replaced.
                    if (getContext() == null)
                        return;
                    search.setVisibility(View.VISIBLE);
                    Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
                    arcMenuFavoris.startAnimation(slideInAnimation);
                    // Marks the animations done, so a later onStart starts the tooltip itself.
                    needAnimations = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            toggleDelayedFlag(true);
                                        }
                                    }
                                });
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Shows the estimate: destination name in the search field, markers, vehicle choices and the
     * order label. The camera refit is skipped while the driver is coming.
     */
    private void showRunRequestEstimate() {
        if (getRunRequest() != null && getRunRequest().to != null) {
            search.setText(getRunRequest().to.displayName(false));
        }

        showMarkers();

        vehiclePanel.configureView(getRunRequest());

        if (getNavigationActivity() != null) {
            getNavigationActivity().showCriteriaButton();
        }
        order.setText(Services.dico().getString("dico.client.runRequest.form.fields.submit1").toUpperCase());

        aroundMeDriversView.setVisibility(View.GONE);

        if (getRunRequest() != null && getRunRequest().status != RunRequest.Status.SCHEDULED) {
            updateMapBoundingBox();
        }
    }

    /**
     * Back in the ordering mode returns to a fresh home map; in a run or on the home screen it
     * closes the app.
     */
    @Override
    public void onBackPressed() {
        if (this.fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING) {
            MapFragment fragment = new MapFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(MapFragment.MAP_FRAGMENT_TYPE_KEY, MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
            fragment.setArguments(bundle);
            getMainActivity().navigateReplaceToFragment(fragment);
            Services.analytics().logEvent("client_run_estimate_click_cancel");
        } else if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
            getMainActivity().closeApp();
        } else if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH) {
            getMainActivity().closeApp();
        }
    }

    /**
     * Fits the camera around the markers that matter for the status, plus the own marker, with 100
     * px padding. While the driver is coming only the pickup counts; after pickup the case falls
     * through into default, so pickup and drop-off both count.
     */
    private void updateMapBoundingBox() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (getRunRequest() != null) {
            switch (getRunRequest().status) {
                case SCHEDULED:
                    if (startMarker != null) {
                        builder.include(startMarker.getPosition());
                    }
                    break;
                case CLIENT_PICKED_UP:
                case CLIENT_DROPPED_OFF:
                    if (endMarker != null) {
                        builder.include(endMarker.getPosition());
                    }
                default:
                    if (startMarker != null) {
                        builder.include(startMarker.getPosition());
                    }
                    if (endMarker != null) {
                        builder.include(endMarker.getPosition());
                    }
            }
        }
        if (myLocationMarker != null) {
            builder.include(myLocationMarker.getPosition());
        }

        // build throws when no point was included, and the map may still be null; the catch logs
        // either and leaves the camera as it is.
        try {
            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            Log.d("CAMERA", "ANIMATE BOUNNDING BOX");
            map.animateCamera(cu);
        } catch (Exception e) {
            Log.e("UPDATE MAP", "" + e.getMessage());
        }
    }

    /**
     * Divides by the density ratio to 160 dpi; 100 px at 320 dpi gives 50 dp.
     */
    public static float convertPixelsToDp(float px) {
        return px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * An order is only sent once a vehicle type is chosen. The vehicle type is copied only for
     * ride runs. Criteria come from the current user's client profile, and the creation position
     * from the last GPS fix. The button stays disabled until the request fails or succeeds, and
     * success moves to the waiting screen; without a vehicle type it is enabled again at once.
     */
    private void orderCourse() {
        if (vehiclePanel != null) {
            if (vehiclePanel.getVehicleType() != null) {
                Services.analytics().logEvent("client_run_estimate_click_order");
                getRunRequest().setRunType(vehiclePanel.getRunType());
                if (vehiclePanel.getRunType() == RunRequest.RunType.RUN_TYPE_RIDE) {
                    getRunRequest().setVehicleType(vehiclePanel.getVehicleType());
                }
                getRunRequest().desiredCriterias = Services.session().getCurrentUser().client.desiredCriterias;
                // Orders from this screen are sent as a non-pro client.
                REBUDatas.getInstance().runRequest.isClientPro = false;
                getRunRequest().clientCreatePosition = new GeoPoint(Services.gpsService().myLocation);
                toggleOrderButton(false);
                // Sends the shared run request as completed above; on success the server copy
                // replaces it before the waiting screen opens.
                Services.api().runRequestCreate(REBUDatas.getInstance().runRequest).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            REBUDatas.getInstance().runRequest = response.body().get();
                            if (getNavigationActivity() != null) {
                                getNavigationActivity().hideCriteriaButton();
                                getNavigationActivity().navigateReplaceToFragment(new ClientWaitingFragment());
                            }
                        } else {
                            toggleOrderButton(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e(this.getClass().getName(), "" + t.getMessage());
                        toggleOrderButton(true);
                    }
                });
            } else {
                toggleOrderButton(true);
            }
        }
    }

    /**
     * Enabled shows the gradient background, disabled the gray one.
     */
    private void toggleOrderButton(boolean isOrderable) {
        order.setEnabled(isOrderable);
        order.setBackground(getDrawable(isOrderable ? R.drawable.mandarine_corail_gradient : R.drawable.bg_gray_rounded));
    }

    /**
     * Fills the driver panel and wires its offline button to offline payment; after pickup it
     * follows the device and fetches the remaining route. Markers are redrawn when the map exists.
     */
    private void showCourse() {
        if (getRunRequest() != null) {
            driverClientPanel.configureView(getRunRequest());
            driverClientPanel.setOfflineButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navFragment(new ClientPaymentOfflineFragment(), true, false, true, true);
                }
            });
            if (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP) {
                // The own marker shows the vehicle icon in this state, so device updates move it
                // in 200 ms steps with the reported bearing, unless the user has recently panned.
                SmartLocation.with(getActivity()).location().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if (myLocationMarker != null && getActivity() != null && mCanAutoZoom) {
                            animateMarker(myLocationMarker, new LatLng(location.getLatitude(), location.getLongitude()), ANIMATE_SPEED, location.getBearing());
                        }
                    }
                });
                // With a null origin, callDirections routes from the run's pickup, or from GPS
                // when none is set.
                callDirections(null);
            }
            if (map != null) {
                showMarkers();
            }
        }
    }

    /**
     * Schedules the too-long check at pickup time plus the estimated seconds. Pickup at 10:00 with
     * estimatedTime 900 gives 10:15; at 10:05 the delay is 600000 ms. A deadline already passed
     * gives a negative delay, which the handler runs as soon as it can. Nothing is scheduled while
     * an update runs or without a recorded pickup time.
     */
    private void scheduledUpdateEstimation() {
        if (isUpdatingEstimation) {
            return;
        }
        Date date = getRunRequest().getRealDateForStatus(RunRequest.Status.CLIENT_PICKED_UP);
        if (date != null) {
            Calendar dateToTest = Calendar.getInstance();
            dateToTest.setTimeInMillis(date.getTime());
            dateToTest.add(Calendar.SECOND, getRunRequest().estimatedTime);
            Date finalDate = dateToTest.getTime();
            // The previous runnable is removed before a new handler is made, so only one check is
            // pending.
            if (tooLongHandler != null) {
                if (tooLongRunnable != null) {
                    tooLongHandler.removeCallbacks(tooLongRunnable);
                }
            }
            tooLongHandler = new Handler();
            tooLongRunnable = (new Runnable() {
                @Override
                public void run() {
                    // When it fires, the update view shows and the route is fetched again from the
                    // current position; onPostExecute then adds the new duration to estimatedTime
                    // and requests a new price.
                    if (getMainActivity() != null) {
                        isUpdatingEstimation = true;
                        updateEstimationLayout.setVisibility(View.VISIBLE);
                        updateEstimationView.setVisibility(View.VISIBLE);
                        callDirections(Services.gpsService().getLatLng());
                        Services.analytics().logEvent("client_run_in_progress_popup_too_long_shown");
                    }
                }
            });
            tooLongHandler.postDelayed(tooLongRunnable, finalDate.getTime() - new Date().getTime());
        }
    }

    /**
     * Refits the camera except for new runs and driver-coming runs, places the own marker when a
     * fix exists, and redraws run markers in the in-run mode.
     */
    @Override
    public void onMapLoaded() {
        if (getRunRequest() != null) {
            if (getRunRequest().status != RunRequest.Status.SCHEDULED && getRunRequest().status != RunRequest.Status.NEW) {
                updateMapBoundingBox();
            }
        }
        if (Services.gpsService().myLocation != null) {
            startMyLocation();
        }
        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
            showMarkers();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map must be stored before startMyLocation and showCourse, which add markers to it.
        map = googleMap;
        if (Services.gpsService().myLocation != null) {
            startMyLocation();
        }
        if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
            showCourse();
        }
        // Starts position updates now that the map can take driver markers.
        startUpdatePosition(googleMap);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Own, tracked driver and nearby driver markers return null here, so the map falls back to
        // getInfoContents; other markers get the custom view, except in the ordering mode, where
        // the default window is used.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Nullable
            @Override
            public View getInfoWindow(Marker marker) {
                if ((myLocationMarker != null && marker.getId().equalsIgnoreCase(myLocationMarker.getId()))
                        || (driverMarker != null && marker.getId().equalsIgnoreCase(driverMarker.getId())) || isADriverMarker(marker))
                    return null;
                if (getContext() == null) {
                    return null;
                }
                if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING) {
                    return null;
                }
                MarkerCustomView markerView = new MarkerCustomView(getContext());
                // The second argument is true for every marker but the destination; the text
                // prefers the snippet over the title, and the nearby driver count is passed along,
                // 0 when unknown.
                markerView.configureView(getRunRequest(), endMarker == null || !marker.getId().equals(endMarker.getId()),
                        marker.getSnippet() != null ? marker.getSnippet() : marker.getTitle(), Services.gpsService().aroundMeDrivers != null ? Services.gpsService().aroundMeDrivers.size() : 0);
                return markerView;
            }

            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                // Nearby drivers show their vehicle type name, set as the marker title.
                if (isADriverMarker(marker)) {
                    TextView textView = new TextView(getContext());
                    textView.setText(marker.getTitle());
                    return textView;
                }
                return null;
            }
        });
        // Registered after the setup above; onMapLoaded then refits once the map has rendered.
        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures pause auto-follow; camera moves started by the app do not.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    // The user gestured on the map.
                    Log.d(getTag(), "The user gestured on the map.");
                    launchMapPanTimer();
                }
            }
        });
    }

    /**
     * Starts background position updates at an interval chosen by user type and whether a driver
     * is coming. Nearby-driver results are drawn only on the home screen: each update removes all
     * old markers and adds one per driver with its bearing, vehicle name and icon, centered on the
     * point.
     */
    private void startUpdatePosition(final GoogleMap googleMap) {
        Services.gpsService()
                .startUpdatingBackgroundPosition(Services.config().getConfigUpdatePositionInterval(
                        Services.session().getUserType(),
                        (getRunRequest() != null && getRunRequest().status == RunRequest.Status.SCHEDULED))
                        , new GpsService.PositionListener() {
                            @Override
                            public void onAroundDriversUpdated(ArrayList<DriverClientGeoPoint> driversClientPos) {
                                if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH) {
                                    aroundMeDriversView.setVisibility(View.VISIBLE);
                                    aroundMeDriversView.configureView(driversClientPos.size());
                                    Log.d("AROUND ME DRIVERS", "" + driversClientPos);
                                    if (googleMap != null) {
                                        for (Marker m : driversMarker) {
                                            m.remove();
                                        }
                                        driversMarker = new ArrayList<>();
                                        for (DriverClientGeoPoint d : driversClientPos) {
                                            Marker marker = googleMap.
                                                    addMarker(new MarkerOptions()
                                                            .position(d.getLatLng())
                                                            .rotation((float) d.position.bearing)
                                                            .title(d.vehicleType.getLocalizedName())
                                                            .icon(d.getVehicleIcon(getActivity())));
                                            marker.setAnchor(0.5f, 0.5f);
                                            driversMarker.add(marker);
                                        }
                                    }
                                }
                            }
                        });
    }

    /**
     * Matches by marker id against the nearby-driver list; an empty or null list never matches.
     */
    private boolean isADriverMarker(Marker m) {
        if (driversMarker == null || driversMarker.size() == 0)
            return false;
        for (Marker driverMarker : driversMarker) {
            if (driverMarker.getId().equalsIgnoreCase(m.getId()))
                return true;
        }
        return false;
    }

    /**
     * Does nothing without a fix. Zooms to 13 on the home screen or while the driver is coming,
     * then replaces the own marker: the vehicle icon once picked up, the position icon otherwise,
     * titled with the pickup name when known.
     */
    private void startMyLocation() {
        if (Services.gpsService().getLatLng() != null) {
            if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH ||
                    (getRunRequest() != null && getRunRequest().status == RunRequest.Status.SCHEDULED)) {
                zoomOnLocationWithZoom(Services.gpsService().myLocation, 13);
            }
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
            BitmapDescriptor descriptor;
            if (getRunRequest() != null && getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP) {
                descriptor = getRunRequest().vehicle.getMapIcon(getActivity());
            } else {
                descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_position_current_mandarine);
            }
            if (map != null) {
                myLocationMarker = map.addMarker(new MarkerOptions()
                        .position(Services.gpsService().getLatLng())
                        .icon(descriptor)
                        .title((getRunRequest() != null && getRunRequest().from != null) ? getRunRequest().from.displayName(false) : null));
                myLocationMarker.setAnchor(0.5f, 0.5f);
            }
        }
    }

    /**
     * Does nothing without a location or a map.
     */
    private void zoomOnLocationWithZoom(Location location, float zoom) {
        if (location != null) {
            if (map != null) {
                Log.d("CAMERA", "ANIMATE ZOOM");
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom));
            }
        }
    }

    /**
     * Chooses how to get the route. A missing origin becomes the run's pickup or the GPS position.
     * A destination with a position downloads directions, which then lead to the estimate; one
     * with only a region group skips routing and estimates directly; anything else is only logged.
     */
    private void callDirections(LatLng from) {
        // From
        if (from == null) {
            if (getRunRequest() != null && getRunRequest().from != null) {
                from = getRunRequest().from.position.getLatLng();
            } else {
                from = Services.gpsService().getLatLng();
            }
        }

        // Destination
        if (getRunRequest().to != null) {
            if (getRunRequest().to.position != null) {
                String url = getUrl(from, getRunRequest().to.position.getLatLng());
                new GoogleDirectionsAsync().execute(url);
                return;
            } else if (getRunRequest().to.regionGroup != null) {
                callEstimateOrder();
                return;
            }
        }
        Log.e("CALL DIRECTIONS", "UNKNOWN 'TO' PLACE");
    }

    /**
     * Adds a faded dot for each trail position not yet marked, comparing exact positions, so each
     * point gets one dot. Skipped while the user pans or without a map; the trail list must
     * already exist.
     */
    private void displayPathDriverApproaching() {
        if (mCanAutoZoom && map != null) {
            mDriverPositionMarkers = mDriverPositionMarkers == null ? new ArrayList<Marker>() : mDriverPositionMarkers;
            for (LatLng latLng : mLastKnownDriverPositions) {
                boolean isInList = false;
                for (Marker mDriverPositionMarker : mDriverPositionMarkers) {
                    if (mDriverPositionMarker.getPosition().equals(latLng)) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    Marker marker = map.
                            addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_marker))
                                    .alpha(0.3f));
                    mDriverPositionMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Downloads directions on a background thread and applies the result on the main thread.
     */
    private class GoogleDirectionsAsync extends AsyncTask<String, Void, GoogleDirectionsAsync.ResultGoogleDirections> {

        /**
         * Uses the first route only: its overview polyline and the sums over all its legs. Legs of
         * 1200 m and 800 m taking 180 s and 120 s give 2000 m and 300 s. A network or parse error,
         * or no route, yields null.
         */
        @Override
        protected ResultGoogleDirections doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
                if (data != null) {
                    ResultGoogleDirections result = new ResultGoogleDirections();
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing routes array throws here, which the catch turns into a null
                    // result.
                    JSONArray routesArray = jsonObject.getJSONArray("routes");
                    if (routesArray != null) {
                        if (routesArray.length() > 0) {
                            JSONObject route = routesArray.getJSONObject(0);
                            String polyline = route.getJSONObject("overview_polyline").getString("points");

                            JSONArray legs = route.getJSONArray("legs");
                            int durationInSeconds = 0;
                            int distanceInMeter = 0;
                            if (legs != null) {
                                for (int i = 0; i < legs.length(); i++) {
                                    JSONObject leg = legs.getJSONObject(i);
                                    JSONObject distance = leg.getJSONObject("distance");
                                    if (distance != null) {
                                        distanceInMeter = distanceInMeter + distance.getInt("value");
                                    }
                                    JSONObject duration = leg.getJSONObject("duration");
                                    if (duration != null) {
                                        durationInSeconds = durationInSeconds + duration.getInt("value");
                                    }
                                }
                            }
                            // Meters to kilometers: 12345 becomes 12.345.
                            result.distance = (double) ((float) distanceInMeter / 1000);
                            result.duration = durationInSeconds;
                            result.polyline = polyline;
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return null;
        }

        /**
         * Stores duration, distance and route on the run request. During an update the new
         * duration is added to the existing estimate, for example 900 + 300 = 1200 seconds, which
         * moves the next too-long deadline. The polyline is replaced in the ordering mode, or when
         * the run has none yet.
         */
        @Override
        protected void onPostExecute(ResultGoogleDirections result) {
            super.onPostExecute(result);
            if (result != null) {
                if (isUpdatingEstimation) {
                    getRunRequest().estimatedTime = getRunRequest().estimatedTime + result.duration;
                } else {
                    getRunRequest().estimatedTime = result.duration;
                }
                getRunRequest().distance = result.distance;
                if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING || getRunRequest().polyline == null) {
                    getRunRequest().polyline = result.polyline;
                }
                // Decodes the encoded route; an empty result keeps the previous lineOptions.
                List<LatLng> points = PolyUtil.decode(result.polyline);
                if (!points.isEmpty()) {
                    lineOptions = new PolylineOptions();
                    lineOptions.addAll(points);
                    lineOptions.width(10);
                    lineOptions.color(getColor(R.color.black));
                }
            }
            // The ordering mode goes on to the price estimate and draws the route even when the
            // download returned null.
            if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING) {
                callEstimateOrder();
                showPolyline();
            } else if (fragmentType == MapFragmentType.MAP_FRAGMENT_TYPE_IN_RUN) {
                if (map != null) {
                    showMarkers();
                    showPolyline();
                }
                // After a too-long check, a new price is requested; the flag clears on either
                // outcome so a later check can run, and a successful answer reconfigures the panel
                // and, while picked up, schedules the next check.
                if (isUpdatingEstimation) {
                    Services.api().runRequestEstimate(getRunRequest()).enqueue(new Callback<Document<RunRequest>>() {
                        @Override
                        public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                            isUpdatingEstimation = false;
                            if (response.isSuccessful() && response.body() != null) {
                                REBUDatas.getInstance().runRequest.estimatedPricing = response.body().get().estimatedPricing;
                            }
                            driverClientPanel.configureView(getRunRequest());
                            if (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP) {
                                scheduledUpdateEstimation();
                            }
                        }

                        @Override
                        public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                            isUpdatingEstimation = false;
                        }
                    });
                } else if (getRunRequest().status == RunRequest.Status.CLIENT_PICKED_UP) {
                    scheduledUpdateEstimation();
                    driverClientPanel.configureView(getRunRequest());
                }
            }
        }

        /**
         * Distance in kilometers, duration in seconds and the encoded polyline of the first route.
         */
        public class ResultGoogleDirections {
            public double distance;
            public int duration;
            public String polyline;
        }
    }

    /**
     * Asks the server to price the shared run request, with the order button disabled meanwhile. A
     * priced answer copies pricing, origin and destination back and shows the estimate; an empty
     * price list alerts and goes back; an error answer goes home; a failure re-enables the button
     * and goes home once the alert is dismissed.
     */
    private void callEstimateOrder() {
        toggleOrderButton(false);
        Services.api().runRequestEstimate(REBUDatas.getInstance().runRequest).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    // An empty pricing list means the estimation failed
                    if (response.body().get().estimatedPricing.length == 0) {
                        AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.errors.estimationFailed"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    } else {
                        REBUDatas.getInstance().runRequest.estimatedPricing = response.body().get().estimatedPricing;
                        REBUDatas.getInstance().runRequest.from = response.body().get().from;
                        REBUDatas.getInstance().runRequest.to = response.body().get().to;
                        showRunRequestEstimate();
                        toggleOrderButton(true);
                    }
                } else {
                    resetToHome(false, false);
                }
            }

            @Override
            public void onFailure(Call<Document<RunRequest>> call, Throwable t) {
                super.onFailure(call, t);
                toggleOrderButton(true);
                AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.errors.estimationFailed"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetToHome(false, false);
                    }
                });
            }
        });
    }

    /**
     * Redraws the run markers: the driver marker is removed for any status other than SCHEDULED,
     * pickup and drop-off markers are replaced when their positions are known and a map exists,
     * and the own marker is rebuilt last.
     */
    private void showMarkers() {
        if (getRunRequest() != null) {
            if (driverMarker != null) {
                if (getRunRequest().status != RunRequest.Status.SCHEDULED) {
                    driverMarker.remove();
                    driverMarker = null;
                }
            }
            if (getRunRequest().from != null) {
                if (getRunRequest().from.position != null) {
                    if (map != null) {
                        if (startMarker != null) {
                            startMarker.remove();
                        }
                        startMarker = map.addMarker(new MarkerOptions().position(getRunRequest().from.position.getLatLng())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_from_map_location))
                                .title(getRunRequest().from.displayName(false)));
                        startMarker.setAnchor(0.5f, 0.5f);
                    }
                }
            }
            if (getRunRequest().to != null) {
                if (getRunRequest().to.position != null) {
                    if (map != null) {
                        if (endMarker != null) {
                            endMarker.remove();
                        }
                        endMarker = map.addMarker(new MarkerOptions()
                                .position(getRunRequest().to.position.getLatLng())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_to_map_location))
                                .title(getRunRequest().to.displayName(false)));
                        endMarker.setAnchor(0.5f, 0.5f);
                    }
                }
            }
            startMyLocation();
        }
    }

    /**
     * Posts the driver-sync warning. The channel is created on each call; creating one again with
     * the same id adds no second channel. The notification uses the fixed id, cancels itself on
     * tap, and its tap intent names no target.
     */
    private void showLocalNotificationIssueDriverApproaching() {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        CharSequence name = Application.getContext().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mNotificationManager.createNotificationChannel(mChannel);

        Intent myIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, myIntent,
                PendingIntent.FLAG_IMMUTABLE);

        String title = Services.dico().getString("dico.common.navigation.oops", "Oops");
        String message = Services.dico().getString("dico.client.runRequest.errors.driverApproachingSyncIssues");
        mDriverApproachingNotification =
                new NotificationCompat.Builder(getActivity(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notif_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_notif_icon))
                        .setContentText(message)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent).build();
        mNotificationManager.notify(DRIVER_APPROACHING_NOTIF_ID, mDriverApproachingNotification);
    }

    /**
     * Cancels the run on the server. On success the answer replaces the shared run request and the
     * feedback screen opens marked as cancelled by the client; an error answer is only logged and
     * the screen stays.
     */
    private void callCancelEndPoint() {
        Services.api().runRequestCancel(REBUDatas.getInstance().runRequest.getId()).enqueue(new MyCallback<Document<RunRequest>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<RunRequest>> call, Response<Document<RunRequest>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        REBUDatas.getInstance().runRequest = response.body().get();
                    }
                    resetToHome(true, true);
                } else {
                    Log.e("CANCEL ORDER", response.message());
                }
            }
        });
    }

    /**
     * Asks to confirm, and a second time when the config enables it; only the last yes calls the
     * server.
     */
    private void cancelOrder() {
        AlertDialogUtils.showalertDialog(getActivity(), "dico.client.ongoingRun.popinCancel", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Services.config().hasClientFeatureRunRequestCancelationSecondConfirmPopup()) {
                            AlertDialogUtils.showalertDialog(getActivity(), "dico.client.ongoingRun.popinCancel2", null,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callCancelEndPoint();
                                        }
                                    }, null);
                        } else {
                            callCancelEndPoint();
                        }
                    }
                }, null);
    }

    /**
     * Tells the user the run can no longer be cancelled.
     */
    private void showNoCancel() {
        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.client.runRequest.errors.cannotCanceled"), null);
    }

    /**
     * Opens the pickup date picker. Both the default and the earliest date are one hour from now
     * with seconds zeroed, so 14:37:22 becomes 15:37:00, and minutes move in 15-minute steps. The
     * choice goes to the shared store; pro clients with the pro feature then go to the pro order
     * screen and others pick a destination.
     */
    private void askDate() {
        Services.analytics().logEvent("client_home_click_delayed");
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(Application.getTrueTimeIfPossible());
        newDate.add(Calendar.HOUR_OF_DAY, 1);
        newDate.set(Calendar.SECOND, 0);
        new SingleDateAndTimePickerDialog.Builder(getContext())
                .defaultDate(newDate.getTime())
                .minDateRange(newDate.getTime())
                .bottomSheet()
                .title(Services.dico().getString("dico.client.runRequest.form.fields.pickupDateCTA.label"))
                .titleTextColor(getColor(R.color.black_taxi))
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Services.analytics().logEvent("client_home_delayed_click_done");
                        Calendar aCalendar = Calendar.getInstance();
                        aCalendar.setTime(date);
                        REBUDatas.getInstance().dateSelected = aCalendar;
                        if (Services.config().hasClientFeatureProServices() && getUser() != null && getUser().isClientPro) {
                            ProAccountOrderFragment aProAccountFragment = new ProAccountOrderFragment();
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("fromWhereHomeKey", true);
                            aProAccountFragment.setArguments(bundle);
                            navFragment(aProAccountFragment, false, false, true, true);
                        }else {
                            navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeTo), false, false, true, true);
                        }
                    }
                }).minutesStep(15)
                .mainColor(getColor(R.color.mandarine))
                .display();
    }

    /**
     * Builds the directions request from the API key and both coordinates written as plain
     * decimals.
     */
    private String getUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String key = "key=" + getString(R.string.google_api_key);
        // Building the parameters to the web service
        String parameters = key + "&" + str_origin + "&" + str_dest + "&sensor=false";
        // Output format
        String output = "json";
        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Reads the whole response body into one string, joining lines with no separator; the
     * connection is wrapped for Firebase performance monitoring. A caught exception is logged and
     * the empty start value is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // The URL carries the API key, so it is not logged
            Log.e("CALL GOOGLE", "CALL GOOGLE API DIRECTIONS");

            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * The three screen modes: destination search on the home screen, the estimate before ordering,
     * and a run in progress.
     */
    public enum MapFragmentType {
        MAP_FRAGMENT_TYPE_BEFORE_SEARCH,
        MAP_FRAGMENT_TYPE_ORDERING,
        MAP_FRAGMENT_TYPE_IN_RUN
    }

    /**
     * Gives the position at a fraction of the way between two points, used to animate markers.
     */
    private interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude moves linearly; from 10 to 12 at fraction 0.25 it is 10.5.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // From longitude 179 to -179 the raw delta is -358, corrected to +2, so
                    // halfway is 180 rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }
}
