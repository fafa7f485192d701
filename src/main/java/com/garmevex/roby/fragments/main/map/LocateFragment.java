/*
 * Lets the user pick an address by panning a map under a fixed center marker, and hands that
 * address on according to the screen's type. Each time the camera comes to rest, a 600 ms debounce
 * on the main looper runs a reverse geocoding request. The result is kept in editingPlace and
 * shown in the address field. The validate button stays disabled while the camera moves and until
 * a place resolves. Clicking it writes the place into the shared run request, navigates on, or
 * returns it through LocatePlaceListener. A search picker can be pushed on top, and its selection
 * moves the camera, which starts the same idle cycle.
 */
package com.garmevex.roby.fragments.main.map;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.nmssalman.bubbleshowcasenew.BubbleShowCase;
import com.nmssalman.bubbleshowcasenew.BubbleShowCaseBuilder;
import com.nmssalman.bubbleshowcasenew.BubbleShowCaseListener;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.proAccount.ProAccountOrderFragment;
import com.garmevex.roby.gui.OnBackListener;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.gui.text.ClearableEditText;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.PackageFare;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RawRegion;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.google.RetroFitGoogle;
import com.garmevex.roby.tools.google.models.GeoCoding;
import com.garmevex.roby.tools.google.models.PlaceDetails;
import com.garmevex.roby.tools.webservice.MyCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Map screen whose labels, search picker and validation outcome all depend on fragmentType; the
 * no-argument constructor leaves it null, which the switches treat as having no case.
 */
public class LocateFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Receives the chosen place for the PlaceReturn and ToPro types, just before this fragment
     * pops itself off the back stack.
     */
    public interface LocatePlaceListener {
        void onPlaceSelected(Place place);
    }

    /**
     * From and To feed the shared run request; PlaceReturn and ToPro give the result back to a
     * listener; Classic and Unknown have no validation outcome.
     */
    public enum LocateFragmentType {
        LocateFragmentTypeUnknown,
        LocateFragmentTypeFrom,
        LocateFragmentTypeTo,
        LocateFragmentTypeClassic,
        LocateFragmentTypePlaceReturn,
        LocateFragmentTypeToPro,
    }

    @BindView(R.id.map)
    MapView mMapView;

    @BindView(R.id.check)
    Button validateButton;

    @BindView(R.id.actual_location)
    ClearableEditText fromPosition;

    @BindView(R.id.to_icon)
    ImageView toIcon;

    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    @BindView(R.id.info_title)
    TextView infoTitle;

    @BindView(R.id.center_marker_title)
    TextView centerMarkerTitle;

    @BindView(R.id.info_container)
    LinearLayout infoContainer;

    @BindView(R.id.my_location)
    ImageView myLocation;

    /**
     * Main-looper handler, so the debounced geocoding job runs on the UI thread and may touch
     * views and the map.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending debounced job; replaced on every camera idle and removed when a move starts or the
     * view is destroyed.
     */
    private Runnable workRunnable;
    /**
     * Debounce delay in milliseconds: geocoding starts only after the camera has rested this long.
     */
    private final long DELAY = 600;

    private LocateFragmentType fragmentType;
    private GoogleMap mMap;
    /**
     * False means the next debounced run shows editingPlace's own name instead of
     * reverse-geocoding; set true once a name has been shown.
     */
    private boolean firstLock;

    /**
     * Place currently under the marker, or the one passed in for editing; this is the value that
     * validation commits.
     */
    private Place editingPlace;
    private LocatePlaceListener placeListener;

    /**
     * In-flight reverse geocoding request, or null once its response arrives.
     */
    private Call<GeoCoding> reverseGeocodingCall;

    private PackageFare selectedPackageFare;

    // BUBBLES
    private Handler mBubbleHandler;
    /**
     * Auto-dismiss job for the current bubble, kept so a newer bubble can cancel it.
     */
    private Runnable mBubbleRunnable;
    private BubbleShowCase mBubbleShowCase;

    /**
     * True while a search picker is pushed on top; it suppresses the error dialogs and warning
     * bubbles of background geocoding.
     */
    private boolean searchOpened;

    /**
     * Switches the toolbar and icon colors to the settings style, and is passed on to the classic
     * search picker.
     */
    private boolean settings;

    public LocateFragment() {
        super();
    }

    /**
     * Every other constructor delegates here, so only the type is set and the remaining fields
     * keep their defaults.
     */
    public LocateFragment(LocateFragmentType fragmentType) {
        super();
        this.fragmentType = fragmentType;
    }

    public LocateFragment(LocateFragmentType fragmentType, PackageFare selectedPackageFare) {
        this(fragmentType);
        this.selectedPackageFare = selectedPackageFare;
    }

    /**
     * Editing constructor used when the result is reported through placeListener instead of the
     * run request.
     */
    public LocateFragment(LocateFragmentType fragmentType, Place editingPlace, LocatePlaceListener placeListener, boolean settings) {
        this(fragmentType);
        this.editingPlace = editingPlace;
        this.placeListener = placeListener;
        this.settings = settings;
    }

    public LocateFragment(LocateFragmentType fragmentType, Place editingPlace, LocatePlaceListener placeListener) {
        this(fragmentType);
        this.editingPlace = editingPlace;
        this.placeListener = placeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Destination types open the search picker at once, before any view exists, so the user
        // types an address first.
        if (fragmentType == LocateFragmentType.LocateFragmentTypeTo || fragmentType == LocateFragmentType.LocateFragmentTypeToPro)
            openSearch(fragmentType == LocateFragmentType.LocateFragmentTypeTo);
    }

    /**
     * The MapView has to receive the host's lifecycle calls, so resume, pause, start, stop, save
     * and destroy are forwarded to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
        // For the To type onMapReady does not attach the idle listener, so it is attached here on
        // a later start once mMap exists.
        if (mMap != null)
            mMap.setOnCameraIdleListener(mMapIdleListener);
        // Starting again re-enables validation, which a camera move may have disabled.
        setValidationButtonEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_opt, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending debounce and cancels the request, so neither callback can write to
        // views that are being destroyed.
        handler.removeCallbacks(workRunnable);
        if (reverseGeocodingCall != null)
            reverseGeocodingCall.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
    }

    /**
     * Runs before getMapAsync, so camera callbacks never fire before the labels and click
     * listeners are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView.onCreate(savedInstanceState);

        Services.analytics().logEvent("client_adjust_from_display");

        // The settings flow gets the driver toolbar title; the other flows set their client
        // toolbar per type below.
        if(settings){getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));}
        // Result-returning types get a close icon that goes back, white in settings mode and black
        // otherwise; other types keep the normal navigation views.
        if (fragmentType == LocateFragmentType.LocateFragmentTypePlaceReturn || fragmentType == LocateFragmentType.LocateFragmentTypeToPro) {
            getNavigationActivity().showCloseNavigationIcon(settings ? getColor$(R.color.white) : getColor$(R.color.black_taxi), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            getNavigationActivity().enableViews(true);
        }
        getNavigationActivity().setNavigationIconColor(!settings ? getColor$(R.color.black_taxi) : getColor$(R.color.white));
        // A null type skips all label setup, leaving the layout's defaults.
        if (fragmentType != null) {
            switch (fragmentType) {
                case LocateFragmentTypeTo:
                case LocateFragmentTypeToPro:
                    centerMarkerTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.marker"));
                    infoTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.title"));
                    validateButton.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.confirmation"));
                    toIcon.setImageResource(R.drawable.ic_to_location);
                    getNavigationActivity().setClientToolbar(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.navTitle"));
                    break;
                case LocateFragmentTypeFrom:
                    centerMarkerTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.marker"));
                    infoTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.title"));
                    validateButton.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.confirmation"));
                    toIcon.setImageResource(R.drawable.ic_from_location);
                    getNavigationActivity().setClientToolbar(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.navTitle"));
                    break;
                case LocateFragmentTypeClassic:
                    centerMarkerTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.marker"));
                    infoTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.title"));
                    validateButton.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.confirmation"));
                    toIcon.setImageResource(R.drawable.ic_from_location);
                    infoContainer.setVisibility(View.GONE);
                    break;
                // Editing a saved address: the favorite's name selects its icon, tinted with the
                // mandarine color.
                case LocateFragmentTypePlaceReturn:
                    centerMarkerTitle.setText(Services.dico().getString("dico.client.parameters.addresses.currentPosition"));
                    infoTitle.setText(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.title"));
                    validateButton.setText(Services.dico().getString("dico.client.parameters.addresses.validateLocation"));
                    final int defaultIconColor = getColor$(R.color.mandarine);
                    // default icon, replaced below by the favorite's own icon when there is one
                    toIcon.setImageResource(R.drawable.ic_to_location);
                    // Only the names "home", "work" and "favorite" swap the icon; any other name
                    // keeps the default set above.
                    if (editingPlace != null && editingPlace.name != null) {
                        Drawable toLocationDrawable = null;
                        switch (editingPlace.name) {
                            case "home":
                                toLocationDrawable = getResources().getDrawable(R.drawable.ic_fav_house);
                                break;
                            case "work":
                                toLocationDrawable = getResources().getDrawable(R.drawable.ic_fav_work);
                                break;
                            case "favorite":
                                toLocationDrawable = getResources().getDrawable(R.drawable.ic_fav_star);
                                break;
                        }
                        if (toLocationDrawable != null)
                            toIcon.setImageDrawable(Application.applyColorToDrawable(defaultIconColor, toLocationDrawable));
                    }
                    infoContainer.setVisibility(View.GONE);
                    break;
            }
        }

        // Disabled until the first debounced run shows or resolves a place.
        setValidationButtonEnabled(false);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null fragmentType is handled as Unknown. Classic and Unknown have no case,
                // so a click only re-enables the button.
                switch (fragmentType != null ? fragmentType : LocateFragmentType.LocateFragmentTypeUnknown) {
                    // Origin step: commits the pickup into the run request, saves it as a favorite
                    // and goes to the ordering map; a null request or place only shows the error.
                    case LocateFragmentTypeFrom:
                        if (getRunRequest() == null || editingPlace == null) {
                            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed"), null);
                            break;
                        }
                        getRunRequest().from = editingPlace;
                        Services.session().addFavoriteAddress(editingPlace);
                        goToEstimating();
                        Services.analytics().logEvent("client_adjust_from_click_done");
                        break;

                    // Destination step: commits the destination, then pushes a new From locate
                    // screen so the pickup is adjusted next.
                    case LocateFragmentTypeTo:
                        if (getRunRequest() == null || editingPlace == null) {
                            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.toAddress.errors.geolocationFailed"), null);
                            break;
                        }
                        getRunRequest().to = editingPlace;
                        LocateFragment locateFragment = new LocateFragment(LocateFragmentType.LocateFragmentTypeFrom);
                        Services.session().addFavoriteAddress(editingPlace);

                        navFragment(locateFragment, false, false, true, true);
                        Services.analytics().logEvent("client_adjust_from_click_done");
                        break;

                    // Returns the place to the caller and pops this screen; without a place an
                    // error is shown and the screen stays.
                    case LocateFragmentTypePlaceReturn:
                    case LocateFragmentTypeToPro:
                        if (editingPlace != null) {
                            if (placeListener != null)
                                placeListener.onPlaceSelected(editingPlace);
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed"), null);
                        }
                        break;
                }

                // Runs after every branch, including the error branches, so the user can try
                // again.
                setValidationButtonEnabled(true);
            }
        });

        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveCamera fires the move-started and idle callbacks, so the GPS point is
                // geocoded after the debounce.
                zoomOnLocationWithZoom(Services.gpsService().getLatLng(), 17f);
            }
        });

        fromPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker that matches fragmentType.
                openSearch(false);
            }
        });
        // Requests focus on the root view, presumably so the clearable address field does not hold
        // focus when the screen opens.
        view.requestFocus();
        // The map is requested last; onMapReady positions the camera and attaches the listeners.
        if (mMapView != null)
            mMapView.getMapAsync(this);
    }

    /**
     * Opens the map screen in ordering mode; the mode travels as a serializable argument under
     * MAP_FRAGMENT_TYPE_KEY.
     */
    private void goToEstimating() {
        MapFragment mapFragment;
        mapFragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_ORDERING);
        mapFragment.setArguments(bundle);

        navFragment(mapFragment, false, false, true, true);
    }

    /**
     * Each picker listener clears searchOpened and firstLock, stores the place and moves the
     * camera. The next idle therefore shows the picked place's name without geocoding it.
     */
    private void openSearch(boolean toDestination) {
        // Set before the picker is pushed, so geocoding results that arrive meanwhile show no
        // dialog.
        searchOpened = true;

        switch (fragmentType != null ? fragmentType : LocateFragmentType.LocateFragmentTypeUnknown) {
            case LocateFragmentTypeFrom:
                // Origin picker: the chosen place is also written into the run request as its
                // pickup.
                PlacePickerDestinationFragment searchPlaceFragment = new PlacePickerDestinationFragment(null, PlacePickerDestinationFragment.PlacePickerDestinationType.PlacePickerDestinationTypeFrom, new PlacePickerDestinationFragment.PlacePickerDestinationListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        searchOpened = false;
                        firstLock = false;
                        editingPlace = place;

                        getRunRequest().from = place;
                        zoomOnLocationWithZoom(place.position.getLatLng(), 17f);
                    }
                });
                navFragment(searchPlaceFragment, true, false, false, fragmentType == LocateFragmentType.LocateFragmentTypeToPro ? false : true);
                break;

            case LocateFragmentTypeTo:
            case LocateFragmentTypeToPro:
                // Destination picker: backing out of it abandons the order, because the ordering
                // flow starts with this search.
                PlacePickerDestinationFragment searchPlaceFragment2 = new PlacePickerDestinationFragment(new OnBackListener() {
                    @Override
                    public void onBackPressed() {

                        // reset the pending run request
                        REBUDatas.getInstance().dateSelected = null;
                        // A fresh run request and a null date discard everything chosen so far.
                        REBUDatas.getInstance().runRequest = new RunRequest();

                        MapFragment mapFragment;
                        mapFragment = new MapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MAP_FRAGMENT_TYPE_KEY", MapFragment.MapFragmentType.MAP_FRAGMENT_TYPE_BEFORE_SEARCH);
                        mapFragment.setArguments(bundle);
                        if (getNavigationActivity() != null) {
                            getNavigationActivity().navigateReplaceToFragment(mapFragment);

                        }

                        // Pro flow: after the map screen replaces this one, the pro order screen
                        // is pushed on top of it.
                        if (fragmentType == LocateFragmentType.LocateFragmentTypeToPro) {
                            navFragment(new ProAccountOrderFragment(), false, false, true, true);
                        }
                    }
                }, PlacePickerDestinationFragment.PlacePickerDestinationType.PlacePickerDestinationTypeTo, new PlacePickerDestinationFragment.PlacePickerDestinationListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        // onMapReady skipped the idle listener for the To type, so it is attached
                        // here before the camera moves to the picked place.
                        if (mMap != null)
                        mMap.setOnCameraIdleListener(mMapIdleListener);
                        searchOpened = false;
                        firstLock = false;
                        editingPlace = place;
                        // Only To writes the shared run request; ToPro keeps the place in
                        // editingPlace and returns it on validation.
                        if (fragmentType == LocateFragmentType.LocateFragmentTypeTo) {
                            getRunRequest().to = place;

                        }
                        zoomOnLocationWithZoom(place.position.getLatLng(), 17f);
                    }
                });
                navFragment(searchPlaceFragment2, true, false, false, true);
                break;

            default:
                // Classic, PlaceReturn, Unknown and a null type all use the classic picker, which
                // also receives the settings flag.
                PlacePickerDestinationFragment placePickerDestinationFragment2 = new PlacePickerDestinationFragment(null, PlacePickerDestinationFragment.PlacePickerDestinationType.PlacePickerDestinationTypeClassic, new PlacePickerDestinationFragment.PlacePickerDestinationListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        searchOpened = false;
                        firstLock = false;
                        editingPlace = place;
                        zoomOnLocationWithZoom(place.position.getLatLng(), 17f);
                    }
                }, settings
                );

                navFragment(placePickerDestinationFragment2, true, false, false, true);
                break;
        }
    }

    /**
     * Shows one bubble at a time on the given view: any earlier bubble and its timer are removed
     * first, and the new one dismisses itself after the duration in milliseconds.
     */
    private void showBubble(View view, String title, String description, Drawable drawable, int color, int textColor, long duration) {
        if (getActivity() == null) return;
        // Without this, an older timer could dismiss the newer bubble early.
        if (mBubbleHandler != null && mBubbleRunnable != null) mBubbleHandler.removeCallbacks(mBubbleRunnable);
        if (mBubbleShowCase != null) mBubbleShowCase.dismiss();

        // Created on the calling thread's looper, which is the main thread when called from the
        // geocoding callback.
        mBubbleHandler = new Handler();
        mBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (mBubbleShowCase != null) mBubbleShowCase.dismiss();
            }
        };
        // With 5000 the bubble closes after five seconds unless the user closes it first.
        mBubbleHandler.postDelayed(mBubbleRunnable, duration);

        mBubbleShowCase = new BubbleShowCaseBuilder(getActivity())
                .title(title)
                .description(description)
                .image(drawable)
                .backgroundColor(getColor$(color))
                .textColor(getColor$(textColor))
                .targetView(view)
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
                    public void onBackgroundDimClick(BubbleShowCase bubbleShowCase) {
                        mBubbleShowCase.dismiss();
                    }

                    // A click on the bubble itself leaves it open.
                    @Override
                    public void onBubbleClick(BubbleShowCase bubbleShowCase) {
                    }
                })
                .show();
    }

    /**
     * Debounces reverse geocoding: each idle replaces the pending job, so with 600 ms only the
     * last rest of a fling sends a request.
     */
    private GoogleMap.OnCameraIdleListener mMapIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Log.d("OPT FRAGMENT", "STOP TIMER 2");
            handler.removeCallbacks(workRunnable);
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("OPT FRAGMENT", "START TIMER");

                    // Read when the job runs, not when the camera went idle, so it is the target
                    // after the full delay.
                    LatLng pos = mMap.getCameraPosition().target;

                    // A preset or picked place is displayed as is, once, without a network round
                    // trip; a later pan clears the way to geocoding because firstLock stays true.
                    if (editingPlace != null && !firstLock) {
                        fromPosition.setText(editingPlace.displayName(false));
                        firstLock = true;
                        setValidationButtonEnabled(true);
                        return;
                    }

                    // isExecuted is true once enqueued, so an older request still pending is
                    // cancelled before a new one replaces it.
                    if (reverseGeocodingCall != null && reverseGeocodingCall.isExecuted())
                        reverseGeocodingCall.cancel();

                    // A new request goes to the geocoding service for the camera target and is
                    // kept, so it can be cancelled later.
                    reverseGeocodingCall = RetroFitGoogle.reverseGeocode(getActivity(), pos);
                    reverseGeocodingCall.enqueue(new MyCallback<GeoCoding>(getActivity(), !searchOpened) {

                        @Override
                        public void onResponse(Call<GeoCoding> call, Response<GeoCoding> response) {
                            super.onResponse(call, response);
                            reverseGeocodingCall = null;
                            // Needs a successful response with at least one result; anything else
                            // logs the message and shows an error when no picker is open.
                            if (response.isSuccessful() && response.body() != null && response.body().results.size() > 0) {
                                if (response.body().results.get(0).address_components != null && response.body().results.get(0).address_components.length > 0) {
                                    // warn when the street is an unnamed road
                                    if (response.body().results.get(0).address_components[0].short_name.equalsIgnoreCase("Unnamed Road"))
                                        if (!searchOpened)
                                            showBubble(fromPosition, Services.dico().getString("dico.common.navigation.oops"), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed"), getDrawable$(R.drawable.ic_info_white), R.color.mandarine, R.color.white, 5000);
                                }
                                // An "Unnamed Road" result is still accepted and enables
                                // validation; the bubble is only a warning. The place is built
                                // from the whole results list, tagged as coming from reverse
                                // geocoding.
                                editingPlace = new Place(new PlaceDetails(response.body().results), RawRegion.RawDataProvider.RawDataProviderGoogleMapsReverseGeocoding);
                                fromPosition.setText(editingPlace.displayName(false));
                                firstLock = true;
                                setValidationButtonEnabled(true);
                            } else {
                                // Logs the response message for a failed or empty lookup; the
                                // address field keeps its previous text.
                                Log.e("FAIL REVERSE GEOCODE", "" + response.message());

                                if (!searchOpened)
                                    AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed"), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<GeoCoding> call, Throwable t) {
                            super.onFailure(call, t);
                            // A cancel comes from a newer request or from view destruction, so
                            // returning early leaves the field pointing to that newer request and
                            // shows no dialog.
                            if (call.isCanceled())
                                return;
                            // Network failure: clears the request reference and logs the error.
                            reverseGeocodingCall = null;
                            Log.e("FAIL REVERSE GEOCODE", "" + t.getMessage());
                            if (!searchOpened)
                                AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed"), null);
                        }
                    });
                }
            };
            handler.postDelayed(workRunnable, DELAY);
        }
    };

    /**
     * Keeps the map for the camera helpers, positions the camera and attaches the move listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Without a GPS fix the camera stays where the map starts until the user picks or pans.
        if (Services.gpsService().myLocation != null)
            startMyLocation();

        // Any move, by gesture or by code, cancels the pending job, hides the animation and
        // disables validation until the next resolve.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                Log.d("OPT FRAGMENT", "STOP TIMER");
                handler.removeCallbacks(workRunnable);
                animationView.setVisibility(View.GONE);
                setValidationButtonEnabled(false);
            }
        });
        // To waits for a destination to be picked before geocoding, so the initial camera position
        // is not turned into an address.
        if (fragmentType != LocateFragmentType.LocateFragmentTypeTo)
            googleMap.setOnCameraIdleListener(mMapIdleListener);
    }

    /**
     * Keeps the enabled state and the background in step: the gradient background when enabled,
     * the grey one when disabled.
     */
    private void setValidationButtonEnabled(boolean enabled) {
        validateButton.setEnabled(enabled);
        // With no context, as when the fragment is detached, only the enabled flag changes.
        if (getContext() != null)
            validateButton.setBackground(getContext().getResources().getDrawable(enabled ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));
    }

    /**
     * Chooses the first camera target: the edited place, then the GPS fix if the request has no
     * pickup yet, otherwise the existing pickup.
     */
    private void startMyLocation() {
        if (editingPlace != null) {
            zoomOnLocationWithZoom(editingPlace.position.getLatLng(), 17f);
        } else if (getRunRequest().from == null) {
            // For the origin step, a fix whose accuracy radius is larger than the configured
            // precision shows an alert and disables validation; for example, a 120 m radius
            // against a 50 m limit gives the alert.
            if (fragmentType == LocateFragmentType.LocateFragmentTypeFrom) {
                if (Services.gpsService().myLocation.getAccuracy() > Services.config().getClientPositionAdjustmentPrecision()) {
                    AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.errors.invalidAccuracy"), null);
                    setValidationButtonEnabled(false);
                }
            }
            // The camera still moves to the fix, even when its accuracy was too low.
            zoomOnLocationWithZoom(Services.gpsService().myLocation, 17f);
        } else {
            // Reopening the origin step returns to the pickup already chosen.
            zoomOnLocationWithZoom(getRunRequest().from.position.getLatLng(), 17f);
        }
    }

    /**
     * Both overloads ignore a null location and move the camera at once at the given zoom; the
     * map's camera callbacks follow the move.
     */
    private void zoomOnLocationWithZoom(Location location, float zoomLevel) {
        if (location != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel));
    }

    /**
     * Overload for a LatLng position, such as a place's stored position.
     */
    private void zoomOnLocationWithZoom(LatLng location, float zoomLevel) {
        if (location != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }
}
