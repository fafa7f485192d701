/*
 * Shows a map centred on the device position, with one marker for each nearby driver the API
 * returns and a bottom view showing how many there are. Once the map is ready, refreshData gets a
 * fresh location, falling back to the stored one on failure. It then recentres the map and
 * requests the drivers. A successful response replaces the driver list, redraws the markers,
 * updates the count and stamps lastUpdated. The toolbar refresh button reruns the same path, but
 * only when the configured minimum interval has passed since lastUpdated. The fragment forwards
 * its own lifecycle calls to the MapView.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.map.AroundMeDriversView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.DriverGeoPoint;
import com.garmevex.roby.tools.gps.GpsService;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class AroundMeFragment extends BaseFragment {

    @BindView(R.id.around_me_map)
    MapView mMapView;
    @BindView(R.id.around_me_bottom_infos)
    AroundMeDriversView aroundMeDriversView;

    /**
     * Time of the last successful driver load; it stays null until then, so refreshing is never
     * throttled before the first success.
     */
    private Date lastUpdated;

    /**
     * Null until onMapReady fires; the drawing methods return early while it is null.
     */
    private GoogleMap mGoogleMap;
    /**
     * The single marker for the device position, replaced each time the map is recentred.
     */
    private Marker mMyLocationMarker;
    /**
     * Null until the first successful response, then reused and cleared on each later response.
     */
    private ArrayList<DriverGeoPoint> driversAroundMe;
    /**
     * Markers drawn for drivers, kept so they can be removed before the next redraw.
     */
    private ArrayList<Marker> driversAroundMeMarkers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationActivity().enableViews(true);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.menu.aroundMe"));
        getNavigationActivity().showRefreshButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttle check: with minRefreshInterval 30 and lastUpdated at t=0s, a click at
                // t=20s gives a threshold of t=30s, which is after now, so a snackbar shows and
                // nothing reloads; a click at t=31s refreshes.
                if (lastUpdated != null) {
                    Calendar minIntervalCalendar = Calendar.getInstance();
                    minIntervalCalendar.setTime(lastUpdated);
                    minIntervalCalendar.add(Calendar.SECOND, Services.config().driver.runRequests.aroundMe.minRefreshInterval);
                    if (minIntervalCalendar.getTime().after(new Date())) {
                        // The snackbar needs an attached view; if the view is gone, the click is
                        // dropped silently.
                        if (getView() != null) {
                            Snackbar.make(getView(), Services.dico().getString("dico.driver.aroundMe.minRefreshIntervalError"), Snackbar.LENGTH_LONG).show();
                        }
                        return;
                    }
                }
                refreshData();
            }
        });

        getNavigationActivity().setNavigationIconColor(getColor$(R.color.white));
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each host lifecycle event forwarded to it, or the map will not render or
        // release resources correctly.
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
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the view hierarchy it belongs to, before the fragment's own
        // view teardown.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the refresh button that was installed in onCreate.
        getNavigationActivity().hideRefreshButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_around_me, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before getMapAsync in buildUIElements; savedInstanceState restores the map
        // state that onSaveInstanceState stored.
        mMapView.onCreate(savedInstanceState);
        buildUIElements();
    }

    public void buildUIElements() {
        if (mMapView != null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // refreshData is started only here, so the first location fetch and driver
                    // load wait until the map exists.
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    refreshData();
                }
            });
        }
    }

    private void refreshData() {
        // Both outcomes go on to recentre and load; on failure, the location last stored by the
        // GPS service is used instead.
        Services.gpsService().getFreshLocation(getActivity(), new GpsService.FreshLocationCallback() {
            @Override
            public void onSuccess(Location location) {
                centerMapOnMyLocation(location);
                loadData(location);
            }

            @Override
            public void onFail(Throwable throwable) {
                centerMapOnMyLocation(Services.gpsService().myLocation);
                loadData(Services.gpsService().myLocation);
            }
        });
    }

    private void centerMapOnMyLocation(Location location) {
        // Without a map there is nothing to draw, so both the marker and the camera stay
        // untouched.
        if (mGoogleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Removing the previous marker keeps exactly one position marker on the map.
        if (mMyLocationMarker != null) {
            mMyLocationMarker.remove();
        }
        mMyLocationMarker = mGoogleMap.addMarker(new MarkerOptions().
                position(latLng).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_current_mandarine)));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(12.0f)
                .build();

        // Animates from the current camera to zoom 12 centred on the given location.
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void loadData(Location currentLocation) {
        // With no user, no request is sent, and the markers, count and lastUpdated stay as they
        // were.
        if (getUser() != null) {
            Services.api().driversAroundMe(getUser(), currentLocation).enqueue(new MyCallback<Document<DriverGeoPoint>>(getActivity()) {
                @Override
                public void onResponse(Call<Document<DriverGeoPoint>> call, Response<Document<DriverGeoPoint>> response) {
                    // The base callback handles the response first; the list below is updated only
                    // for a successful response with a body.
                    super.onResponse(call, response);
                    if (response.isSuccessful() && response.body() != null) {
                        if (driversAroundMe == null) {
                            driversAroundMe = new ArrayList<>();
                        } else {
                            driversAroundMe.clear();
                        }
                        List<DriverGeoPoint> responseData = response.body().asList();
                        for (DriverGeoPoint driver : responseData) {
                            driversAroundMe.add(driver);
                        }

                        // Order matters: markers are redrawn from the freshly filled list before
                        // the count is shown and the throttle timestamp is set.
                        refreshDataOnMap();

                        aroundMeDriversView.configureView(driversAroundMe.size());

                        lastUpdated = new Date();
                    }
                }

                @Override
                public void onFailure(Call<Document<DriverGeoPoint>> call, Throwable t) {
                    // Only the base callback handles failures, so lastUpdated is unchanged and the
                    // next refresh click is not throttled.
                    super.onFailure(call, t);
                }
            });
        }
    }

    public void refreshDataOnMap() {
        // If the map is not ready, the old markers and the list both stay as they were.
        if (mGoogleMap != null) {
            // All earlier driver markers are removed, so a driver missing from the new response
            // disappears from the map.
            for (Marker driverAroundMeMarker : driversAroundMeMarkers) {
                driverAroundMeMarker.remove();
            }
            driversAroundMeMarkers.clear();

            for (DriverGeoPoint driver : driversAroundMe) {
                driversAroundMeMarkers.add(
                        mGoogleMap.addMarker(new MarkerOptions()
                                .position(driver.position.getLatLng())
                                .title(driver.vehicleType.getLocalizedName())
                                .icon(driver.getVehicleIcon(getActivity()))
                                .rotation((float) driver.position.bearing)));
            }
        }
    }
}
