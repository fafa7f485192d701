/*
 * A screen for picking an address, with optional package fares when the picked address is a
 * destination. Typing in the address field is debounced on the main thread, then sent to Google
 * Places autocomplete, and the predictions are shown in a PlacePickerAdapter. When the destination
 * type is set and the feature is enabled, package fares and their sorting metadata are loaded, and
 * three exclusive toggle buttons push one category of sorted fares into the same adapter. A chosen
 * address or fare either goes to the caller's listener before the back stack is popped, or is
 * written into the shared RunRequest held by REBUDatas before navigating to LocateFragment.
 */
package com.garmevex.roby.fragments.main.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.OnBackListener;
import com.garmevex.roby.gui.ToggleImageButton;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.StringJsonAdapter;
import com.garmevex.roby.service.api.model.PackageFare;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.SortingPackages;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.google.RetroFitGoogle;
import com.garmevex.roby.tools.google.models.Predictions;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import moe.banana.jsonapi2.Document;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PlacePickerDestinationFragment extends BaseFragment {

    /**
     * Called after the base back handling in onBackPressed; may stay null.
     */
    public OnBackListener mOnBackListener;
    /**
     * Settings mode turns the navigation icon white, is pushed to the adapter on each resume, and
     * makes a picked address only go back rather than fill the run request.
     */
    private boolean settings = false;
    @BindView(R.id.where)
    EditText where;
    @BindView(R.id.placeholder)
    TextView placeholder;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.ll_where)
    LinearLayout linearLayoutWhere;
    @BindView(R.id.toggle_fares_tourists)
    ToggleImageButton toggleFaresTourists;
    @BindView(R.id.toggle_fares_airports)
    ToggleImageButton toggleFaresAirports;
    @BindView(R.id.toggle_fares_trains)
    ToggleImageButton toggleFaresTrains;
    @BindView(R.id.search_fares_layout)
    LinearLayout searchFaresLayout;
    @BindView(R.id.icon_to)
    AppCompatImageView toIcon;
    private PlacePickerAdapter adapter;

    /**
     * When set, it picks the field icon and makes the adapter's click listener save the run
     * request's pickup place as this kind of user address.
     */
    private String addressType = null;
    /**
     * Read once in onViewCreated after the text watcher is attached, so the preloaded text also
     * starts a delayed autocomplete search.
     */
    private Place preloadAddress;

    /**
     * Runs the debounced searches on the main looper, so autocomplete and adapter updates happen
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Quiet time in milliseconds after the last edit before a search is sent.
     */
    private final long DELAY = 1000;
    /**
     * The pending search; kept so the next edit or onDestroyView can cancel it.
     */
    private Runnable workRunnable;

    /**
     * One sorting entry per fare category, rebuilt on each successful fare response; null before
     * that response or after a parse failure.
     */
    private HashMap<PackageFare.PackageFareCategory, SortingPackages> filteredPackages;
    /**
     * Google Places session token made once per fragment instance and shared by every autocomplete
     * request and prediction list of that instance.
     */
    private String googleSessionToken = UUID.randomUUID().toString();

    /**
     * Full fare list from the last successful response; searchFaresWithType builds each category's
     * sorted list from it.
     */
    private ArrayList<PackageFare> packageFares = new ArrayList<>();

    /**
     * When non-null, selections are handed to it and the back stack is popped instead of
     * navigating onward.
     */
    private PlacePickerDestinationListener listener;
    /**
     * Chooses the icon and hint, whether fares are loaded, and which LocateFragment type a picked
     * fare opens.
     */
    private PlacePickerDestinationType type;

    /**
     * Leaves listener and type null; with a null type no icon or hint is set here and the fares
     * row is hidden.
     */
    public PlacePickerDestinationFragment() {
        super();
    }

    public PlacePickerDestinationFragment(PlacePickerDestinationType type, PlacePickerDestinationListener listener) {
        super();
        this.listener = listener;
        this.type = type;
    }

    /**
     * Chains to the two-argument constructor, then adds the back listener and the settings mode.
     */
    public PlacePickerDestinationFragment(OnBackListener onBackListener, PlacePickerDestinationType type, PlacePickerDestinationListener listener, boolean settings) {
        this(type, listener);
        mOnBackListener = onBackListener;
        this.settings = settings;
    }

    public PlacePickerDestinationFragment(OnBackListener onBackListener, PlacePickerDestinationType type, PlacePickerDestinationListener listener) {
        this(type, listener);
        mOnBackListener = onBackListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes sure the shared run request exists before its pickup is cleared below.
        if (getRunRequest() == null) {
            REBUDatas.getInstance().runRequest = new RunRequest();
        }

        // The pickup place is reset each time this fragment is created; the adapter's click
        // listener and refreshAddresses later read it.
        getRunRequest().from = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_picker_destination, container, false);

        // Fills the @BindView fields; none of them may be touched before this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void setClickInteraction(int color) {
        super.setClickInteraction(color);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter exists only once onViewCreated has run; settings may change through
        // setSettings, so they are pushed again on every resume.
        if (adapter != null) {
            adapter.setSettings(this.settings);
        }

        getNavigationActivity().enableViews(true);
        // White icon in settings mode, otherwise the black_taxi color.
        getNavigationActivity().setNavigationIconColor(getColor(this.settings ? R.color.white : R.color.black_taxi));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mOnBackListener != null) {
            mOnBackListener.onBackPressed();
        }
    }

    public void setSettings(boolean settings) {
        this.settings = settings;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending search so autocomplete does not run against the adapter after the view
        // is gone.
        handler.removeCallbacks(workRunnable);
        super.onDestroyView();
        getMainActivity().hideToolBar(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("client_search_display");
        setRecyclerView();
        // Shown by the adapter observer whenever the list is empty.
        placeholder.setText(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.errors.minCharNumberRequired"));



        //Fares
        if (Services.config() != null && Services.config().hasClientFeaturePackagesDisplay() && (this.type == PlacePickerDestinationType.PlacePickerDestinationTypeTo)) {


            // Fares appear only when a config exists, the package feature is on and this picker is
            // for the destination.
            buildFaresLayout();
            if (getRunRequest() != null && Services.config().hasClientFeaturePackagesDisplay()) {
                resetButtonsState();
                // Pro clients get fares for their pro account address; other users get them for
                // the run request's pickup place.
                Services.api().getPackages(getUser().isClientPro ? getUser().getProAccountAddress() : getRunRequest().from).enqueue(new MyCallback<Document<PackageFare>>(getActivity()) {
                    @Override
                    public void onResponse(Call<Document<PackageFare>> call, retrofit2.Response<Document<PackageFare>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {

                            // The JSON:API meta is turned back into a JSON string and parsed with
                            // org.json to read its sorting array.
                            String meta = response.body().getMeta().get(new StringJsonAdapter());
                            Log.d("META GET FARES", meta);
                            try {
                                // Each sorting element is read with Gson and keyed by the category
                                // taken from its name; if two elements give the same category, the
                                // later one wins.
                                filteredPackages = new HashMap<>();
                                JSONObject metadata = new JSONObject(meta);
                                JSONArray sorting = metadata.getJSONArray("sorting");
                                Gson gson = new Gson();
                                for (int i = 0; i < sorting.length(); i++) {
                                    SortingPackages sortingPackage = gson.fromJson(sorting.getJSONObject(i).toString(), SortingPackages.class);
                                    PackageFare.PackageFareCategory packageType = PackageFare.PackageFareCategory.getPackageTypeFromString(sortingPackage.name);
                                    filteredPackages.put(packageType, sortingPackage);
                                }
                            } catch (JSONException e) {
                                // A parse error throws away any partial map, so the toggles then
                                // show nothing while the fare list itself still loads.
                                filteredPackages = null;
                            }


                            // Replaces the previous list rather than adding to it.
                            packageFares = new ArrayList<>();


                            for (PackageFare packageFare : response.body().asList()) {
                                Log.d("FARES", packageFare.toString());
                                packageFares.add(packageFare);
                            }

                            // With no fares the toggle row is hidden and all toggles are
                            // unchecked, so no stale filter stays checked.
                            if (packageFares.size() == 0) {
                                searchFaresLayout.setVisibility(View.GONE);
                                resetButtonsState();
                            } else {
                                searchFaresLayout.setVisibility(View.VISIBLE);
                            }


                        }
                    }

                    @Override
                    public void onFailure(Call<Document<PackageFare>> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });

            }
        } else {
            // Without the fare feature, or for any type other than destination, the toggle row is
            // hidden and unchecked.
            searchFaresLayout.setVisibility(View.GONE);
            resetButtonsState();

        }


        // Only the pickup type uses the pickup icon and label; every other type, unknown included,
        // uses the destination ones.
        if (type != null) {
            switch (type) {
                case PlacePickerDestinationTypeFrom:

                    toIcon.setImageResource(R.drawable.ic_from_location);
                    where.setHint(Services.dico().getString("dico.client.runRequest.form.fields.fromAddress.label"));
                    break;
                case PlacePickerDestinationTypeTo:
                    toIcon.setImageResource(R.drawable.ic_to_location);
                    where.setHint(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.label"));
                    break;
                case PlacePickerDestinationTypeUnknown:
                case PlacePickerDestinationTypeClassic:
                default:
                    toIcon.setImageResource(R.drawable.ic_to_location);
                    where.setHint(Services.dico().getString("dico.client.runRequest.form.fields.toAddress.label"));
                    break;

            }

        }

        where.addTextChangedListener(textWatcher);
        where.requestFocus();
        // Focus is requested first so the keyboard opens on the address field.
        Application.showKeyboard(getActivity());

        where.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field clears the predictions and unchecks every fare toggle.
                adapter.setPredictions(null, PlacePickerDestinationFragment.this.googleSessionToken);
                adapter.notifyDataSetChanged();
                resetButtonsState();

            }
        });

        where.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the predictions but leaves the fare toggles as they are.
                if (hasFocus) {
                    adapter.setPredictions(null, PlacePickerDestinationFragment.this.googleSessionToken);
                    adapter.notifyDataSetChanged();
                }
            }
        });




        // Set after the watcher is attached, so this text goes through the same delayed search as
        // typed input.
        if (preloadAddress != null) {
            where.setText(preloadAddress.address);
        }


        // Fares and addresses picked in the list come back through these two callbacks.
        adapter.setOnPlaceInfosListener(new PlacePickerAdapter.OnPlaceInfosListener() {
            @Override
            public void OnFareSelected(PackageFare fare) {
                if (fare != null) {
                    // The fare is turned into the run request's destination before the listener or
                    // LocateFragment sees it.
                    getRunRequest().to = new Place(fare);
                    clearKeyboard();


                    if (listener != null) {
                        listener.onPlaceSelected(getRunRequest().to);
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        // With no listener, the LocateFragment type follows this picker's type;
                        // unknown and classic both open the classic one.
                        switch (type) {
                            case PlacePickerDestinationTypeFrom:
                                navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeFrom, fare), false, false, true, true);
                                break;
                            case PlacePickerDestinationTypeTo:
                                navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeTo, fare), false, false, true, true);
                                break;
                            case PlacePickerDestinationTypeUnknown:
                            case PlacePickerDestinationTypeClassic:
                            default:
                                navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeClassic, fare), false, false, true, true);
                                break;

                        }
                    }
                }
            }

            @Override
            public void OnAddressSelected(Place place) {
                // Places without a position are ignored, so nothing happens for them.
                if (place != null && place.position != null) {

                    if (!settings) {
                        // An empty entry has fewer than three characters, so this only clears the
                        // predictions and sends no request.
                        autocomplete("");
                        if (listener != null) {
                            listener.onPlaceSelected(place);
                            if (getActivity() != null)
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            // Without a listener the place becomes the destination, then
                            // LocateFragment opens in pickup mode to choose the start.
                            getRunRequest().to = place;
                            clearKeyboard();
                            navFragment(new LocateFragment(LocateFragment.LocateFragmentType.LocateFragmentTypeFrom, null), false, false, true, true);
                            Services.analytics().logEvent("client_search_click_address");
                        }

                    } else {
                        // In settings mode the run request is left untouched; the place only goes
                        // to the listener, if any, before going back.
                        if (listener != null) {
                            listener.onPlaceSelected(place);
                            if (getActivity() != null)
                                getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            if (getActivity() != null)
                                getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                    // Runs after either branch, so each picked place that is not yet a favorite is
                    // saved.
                    if (!place.isFavorite()) {
                        Services.session().addFavoriteAddress(place);
                    }

                }
            }
        });

        // Runs after the type switch, so a known address type replaces the icon; any other string
        // keeps the type icon.
        if (addressType != null) {
            switch (addressType) {

                case "home":
                    toIcon.setImageResource(R.drawable.ic_fav_house);
                    break;
                case "work":
                    toIcon.setImageResource(R.drawable.ic_fav_work);
                    break;
                case "favoritePlus":
                    toIcon.setImageResource(R.drawable.ic_fav_time);
                    break;
                case "favorite":
                    toIcon.setImageResource(R.drawable.ic_fav_star);
                    break;
                case "pro":
                    toIcon.setImageResource(R.drawable.pro_big);
                    break;
            }
        }


        // Only the full-change callback is overridden, so the placeholder and list swap only on
        // notifyDataSetChanged-style updates.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                Log.e("OBSERVER CHANGED", "" + adapter.getItemCount());

                // The list is made invisible rather than gone, so it keeps its place in the layout
                // while the placeholder shows.
                if (adapter.getItemCount() == 0) {
                    placeholder.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    placeholder.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Registered after the adapter's listeners are set; the placeholder state stays as laid
        // out until the first full change.
        adapter.registerAdapterDataObserver(observer);

    }

    /**
     * Method calling google service to get the place prediction corresponding to the entry
     *
     * @param entry search field
     */
    private void autocomplete(String entry) {
        // At least three characters are needed: "ab" clears the list, while "abc" sends a request
        // biased by the current GPS location and the configured radius.
        if (getActivity() != null && entry.length() > 2) {
            Log.e("CALL GOOGLE", "CALL GOOGLE API AUTOCOMPLETE");
            RetroFitGoogle.getService().autocomplete(getActivity().getString(R.string.google_api_key),
                    entry,
                    Services.gpsService().getLocation(),
                    Services.gpsService().getLocation(),
                    Services.config().client.autocompleteRadius, this.googleSessionToken)
                    .enqueue(new MyCallback<Predictions>(getActivity()) {
                        @Override
                        public void onResponse(Call<Predictions> call, retrofit2.Response<Predictions> response) {
                            super.onResponse(call, response);

                            // A response without a body leaves the current predictions as they
                            // are.
                            if (response.body() != null) {
                                adapter.setPredictions(response.body(), PlacePickerDestinationFragment.this.googleSessionToken);
                            }
                        }
                    });
        } else {
            // Short input, or no activity, clears the predictions instead of searching.
            adapter.setPredictions(null, this.googleSessionToken);
        }
    }


    private void setRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter's extra click reports the pickup place to the listener; without one but with
        // an address type, it saves that address; with neither, it does nothing.
        adapter = new PlacePickerAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlaceSelected(getRunRequest().from);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (addressType != null) {
                    refreshAddresses();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        // The adapter is always built in non-pro mode here.
        adapter.pro = false;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Expects the run request's pickup place to be set; the place is renamed to the address type
     * and stored on the current user.
     */
    private void refreshAddresses() {
        Place place = getRunRequest().from;
        place.name = this.addressType;

        Services.session().getCurrentUser().setAddress(addressType, place);


        // The user update is sent in the background; the caller pops the back stack at once
        // without waiting for it.
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, retrofit2.Response<Document<User>> response) {
                super.onResponse(call, response);

                if (response.body() != null) {
                    // The pickup place is cleared only once a response body arrives.
                    getRunRequest().from = null;
                }
            }
        });

    }

    @Override
    protected void clearKeyboard() {
        super.clearKeyboard();
        clearKeyboard(where);
    }

    /**
     * Takes effect only if called before the view is created, since onViewCreated reads it once.
     */
    public void setPreloadAddress(Place address) {
        this.preloadAddress = address;
    }

    public enum PlacePickerDestinationType {
        PlacePickerDestinationTypeUnknown,
        PlacePickerDestinationTypeFrom,
        PlacePickerDestinationTypeTo,
        PlacePickerDestinationTypeClassic
    }

    public interface PlacePickerDestinationListener {
        void onPlaceSelected(Place place);
    }

    /**
     * Unchecks all three fare toggles; called on every edit, on a tap in the field and when no
     * fares exist.
     */
    private void resetButtonsState() {
        toggleFaresAirports.setChecked(false);
        toggleFaresTrains.setChecked(false);
        toggleFaresTourists.setChecked(false);
    }

    /**
     * Each toggle unchecks the other two, making them exclusive; if it is checked it shows its
     * category, otherwise it clears the fares in the adapter.
     */
    private void buildFaresLayout() {
        toggleFaresTourists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFaresAirports.setChecked(false);
                toggleFaresTrains.setChecked(false);
                if (toggleFaresTourists.isChecked()) {
                    PlacePickerDestinationFragment.this.searchFaresWithType(PackageFare.PackageFareCategory.PackageFareCategoryTrip);
                } else {
                    adapter.setFares(null, null);
                }

            }
        });

        toggleFaresAirports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFaresTourists.setChecked(false);
                toggleFaresTrains.setChecked(false);

                if (toggleFaresAirports.isChecked()) {
                    PlacePickerDestinationFragment.this.searchFaresWithType(PackageFare.PackageFareCategory.PackageFareCategoryAirports);
                } else {
                    adapter.setFares(null, null);
                }
            }
        });

        toggleFaresTrains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFaresAirports.setChecked(false);
                toggleFaresTourists.setChecked(false);
                if (toggleFaresTrains.isChecked()) {
                    PlacePickerDestinationFragment.this.searchFaresWithType(PackageFare.PackageFareCategory.PackageFareCategoryTrainStations);
                } else {
                    adapter.setFares(null, null);
                }
            }
        });
    }

    /**
     * Hides the keyboard, then shows one category's fares if its sorting entry exists; otherwise
     * the adapter is left unchanged.
     */
    private void searchFaresWithType(PackageFare.PackageFareCategory packageFareCategory) {
        Application.hideKeyboard(getActivity());
        // filteredPackages is null until the fares are loaded or when their metadata could not be parsed
        SortingPackages sortingPackages = filteredPackages != null ? filteredPackages.get(packageFareCategory) : null;
        if (sortingPackages != null) {


            // Keeps the subcategories that have sorted packages, in the subcategory order:
            // subcategories [A, B, C] with sorted keys {A, C} give [A, C].
            ArrayList<String> categories = new ArrayList<>();

            if (sortingPackages.subcategories != null) {
                for (String packagesSubCategory : sortingPackages.subcategories) {
                    if (sortingPackages.sortedPackages.keySet().contains(packagesSubCategory)) {
                        categories.add(packagesSubCategory);
                    }
                }
            }

            // The fare list is built from the full packageFares using this category's sorting,
            // together with the filtered subcategory names.
            adapter.setFares(sortingPackages.getFullSortedPackages(packageFares), categories);

        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Any edit unchecks the fare toggles, so typed text and a fare filter are never active
            // together.
            resetButtonsState();

            // Debounce: typing "par" and then "paris" within a second drops the first search, and
            // only "paris" is searched 1000 ms after the last edit.
            handler.removeCallbacks(workRunnable);
            workRunnable = new Runnable() {
                @Override
                public void run() {
                    // The editable is read when the search runs, so it uses the text as it is
                    // then.
                    autocomplete(editable.toString());
                }
            };
            handler.postDelayed(workRunnable, DELAY);
        }
    };
}
