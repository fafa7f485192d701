/*
 * Shows a summary of a pro account: company, contact email and phone, pickup address with a map
 * marker, and the vehicle types the config offers. The data comes from two fields set by a
 * constructor, either taken from the current user or passed in. onViewCreated fills the labels and
 * dictionary titles, and onMapReady places the marker later, once the map is ready. The embedded
 * MapView gets each fragment lifecycle call forwarded to it and keeps its saved state under one
 * bundle key. The button dials the contact number from the config when one is set.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.InterceptableScrollView;
import com.garmevex.roby.gui.VehicleTypeView;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.IntentBasics;

import java.util.Locale;

public class ProAccountSummaryFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Zoom level used when centering the map on the pro account address
     */
    public static final float MAP_MARKER_ZOOM = 16f;

    /**
     * Key of the nested bundle holding the MapView's state; written in onSaveInstanceState and
     * read back in onViewCreated.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    @BindView(R.id.pro_summary_title)
    TextView mProTitle;

    @BindView(R.id.pro_summary_subtitle_info)
    TextView mProSubtitleInfo;

    @BindView(R.id.pro_summary_company_title)
    TextView mProSummaryCompanyTitle;

    @BindView(R.id.pro_summary_company)
    TextView mProCompany;

    @BindView(R.id.pro_summary_contact_title)
    TextView mProSummaryContactTitle;

    @BindView(R.id.pro_summary_contact)
    TextView mProSummaryContact;

    @BindView(R.id.pro_summary_email_title)
    TextView mProSummaryEmailTitle;

    @BindView(R.id.pro_summary_email)
    TextView mProSummaryEmail;

    @BindView(R.id.pro_summary_phone_title)
    TextView mProSummaryPhoneTitle;

    @BindView(R.id.pro_summary_phone)
    TextView mProSummaryPhone;

    @BindView(R.id.pro_summary_place_address_title)
    TextView mProSummaryPlaceAddressTitle;

    @BindView(R.id.pro_summary_place_address)
    TextView mProAddress;

    @BindView(R.id.pro_summary_place_address_subtitle)
    TextView mProAddressSubtitle;

    @BindView(R.id.pro_summary_validate_action)
    Button mProValidateButton;

    @BindView(R.id.pro_summary_map)
    MapView mProSummaryMapView;

    @BindView(R.id.main_scroll_view)
    InterceptableScrollView mMainScrollView;

    @BindView(R.id.pro_summary_vehicle_list_title)
    TextView proSummaryVehicleListTitle;
    @BindView(R.id.pro_summary_vehicle_list_placeholder)
    TextView proSummaryVehicleListPlaceholder;
    @BindView(R.id.vehicle_list_layout)
    LinearLayout vehicleListLayout;

    private User.ProCustomer proCustomer;
    private Place proAddr;

    public ProAccountSummaryFragment() {
        // Values are taken from the user when the object is built. Android recreates fragments
        // through the no-arg constructor, so a fragment first built with the two-arg one shows the
        // user's own account after recreation.
        this.proCustomer = getUser().client.pro;
        this.proAddr = getUser().getProAccountAddress();
    }

    public ProAccountSummaryFragment(Place proAddr, User.ProCustomer proCustomer) {
        // Either argument may be null; the view code falls back to placeholders and skips the map
        // marker in that case.
        this.proAddr = proAddr;
        this.proCustomer = proCustomer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a bundle already stored under the key, or attaches a new one first, so what the
        // MapView writes into it ends up inside outState.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mProSummaryMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.title"));
        mProSubtitleInfo.setText(Services.dico().getString("dico.client.pro.accountSummary.description"));
        mProSummaryCompanyTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.commercialSign"));
        mProSummaryContactTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.contact"));
        mProSummaryEmailTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.email"));
        mProSummaryPhoneTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.phone"));
        mProSummaryPlaceAddressTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.pickupAddress"));

        // Fallbacks differ: company and address become empty when the data is missing, while the
        // email shows a dash when there is no customer.
        mProCompany.setText(proCustomer != null ? proCustomer.commercialSign : "");
        mProAddress.setText(proAddr != null ? proAddr.address : "");
        mProSummaryEmail.setText(proCustomer != null ? proCustomer.contactEmail : "-");
        // Without a region the subtitle line is removed from the layout rather than left blank.
        if (proAddr != null && proAddr.region != null) {
            mProAddressSubtitle.setText(proAddr.region.getDisplayedAddress());
        } else {
            mProAddressSubtitle.setVisibility(View.GONE);
        }

        mProValidateButton.setText(Services.dico().getString("dico.client.pro.accountSummary.contactUs"));
        mProValidateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every link of the config chain is checked, so when no contact number is
                // configured a tap does nothing.
                if (Services.config().client != null && Services.config().client.pro != null && Services.config().client.pro.contactPhoneNumber != null) {
                    IntentBasics.dialPhoneNumber(getActivity(), Services.config().client.pro.contactPhoneNumber);
                }
            }
        });

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // Null on first creation, so the map then starts with no saved state.
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        // onCreate has to be called before getMapAsync; onMapReady is called later, when the map
        // is available.
        mProSummaryMapView.onCreate(mapViewBundle);
        mProSummaryMapView.getMapAsync(this);

        // Needed to be able to interact with the map fragment inside the scroll view fragment
        mMainScrollView.addInterceptScrollView(mProSummaryMapView);

        String phoneFormatted = "";
        // With no customer the raw value is a dash, which libphonenumber cannot parse, so the
        // catch below shows the dash as is.
        String phoneRaw = proCustomer != null ? proCustomer.contactPhone : "-";
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Numbers without a leading plus are read in the device's country; for example, on a
            // French device 0612345678 is formatted as +33 6 12 34 56 78.
            PhoneNumber contactPN = phoneUtil.parse(phoneRaw, Locale.getDefault().getCountry());
            phoneFormatted = phoneUtil.format(contactPN, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            mProSummaryPhone.setText(phoneFormatted);
        } catch (Exception e) {
            // Any parse or format error falls back to the unformatted text, so the field is never
            // left empty by a bad number.
            Log.e(getClass().getName(), "" + e.getMessage());
            mProSummaryPhone.setText(phoneRaw);
        }

        proSummaryVehicleListTitle.setText(Services.dico().getString("dico.client.pro.accountSummary.availableVehicleType"));
        proSummaryVehicleListPlaceholder.setText(Services.dico().getString("dico.client.pro.accountSummary.noAvailableVehicleType"));

        // removeAllViews runs only when there is at least one type, so with none the layout keeps
        // what it was inflated with. Clearing first also stops rows from doubling if the view is
        // built again.
        if (Services.config().client.runRequests.availableTypes.length > 0) {
            vehicleListLayout.removeAllViews();
            for (Vehicle.VehicleType type : Services.config().client.runRequests.availableTypes) {
                // One row per configured type, in config order.
                VehicleTypeView vehicleTypeView = new VehicleTypeView(getContext(), type);
                vehicleListLayout.addView(vehicleTypeView);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the content layout
        View view = inflater.inflate(R.layout.fragment_pro_summary, container, false);
        // Unlike the purchase screen, this fragment inflates its own layout instead of relying on
        // the base class.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is resumed together with the fragment.
        mProSummaryMapView.onResume();
        getMainActivity().hideToolBar(false);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.client.pro.title"));
        getNavigationActivity().enableViews(true);
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is started and stopped together with the fragment, as MapView needs.
        mProSummaryMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mProSummaryMapView.onStop();
    }

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base class; the map is torn down in onDestroy instead.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment, the reverse of the order used in onResume.
        mProSummaryMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the fragment is.
        mProSummaryMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on so the map can release its caches.
        mProSummaryMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Display the place on the map
        if (proAddr != null && proAddr.position != null) {
            // The marker title falls back to the dictionary's company label when there is no
            // customer. Without a position, no marker is added and the camera is not moved.
            map.addMarker(new MarkerOptions().position(proAddr.position.getLatLng()).title(proCustomer != null ? proCustomer.commercialSign : Services.dico().getString("dico.client.pro.accountSummary.commercialSign")));
            // Zoom level 16 centres the camera closely on the single marker.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(proAddr.position.getLatLng(), MAP_MARKER_ZOOM));
        }
    }
}
