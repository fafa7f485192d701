/*
 * Drives one RecyclerView list that shows one of three kinds of data, chosen by adapterType:
 * Google autocomplete predictions, fares grouped under sub-category header rows, or the user's
 * saved places. setPredictions and setFares switch the mode and refresh the list, and a null
 * argument drops back to the saved-places mode. getItemCount, getItemViewType and onBindViewHolder
 * must map positions the same way. For fares, the private helpers each walk orderedKeyFares with
 * the same counting, one header row per key and then one row per fare. Taps reach
 * OnPlaceInfosListener, and a tapped prediction first has its place details fetched from Google
 * and turned into a Place.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.PackageFare;
import com.garmevex.roby.service.api.model.Place;
import com.garmevex.roby.service.api.model.RawRegion;
import com.garmevex.roby.tools.google.RetroFitGoogle;
import com.garmevex.roby.tools.google.models.PlaceDetails;
import com.garmevex.roby.tools.google.models.Predictions;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlacePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every non-fare mode reports PLACE_VIEW_TYPE, and onCreateViewHolder gives any type other
     * than the two fare values the place layout.
     */
    private static final int PLACE_VIEW_TYPE = 3;
    private static final int FARE_VIEW_TYPE_ITEM = 1;
    private static final int FARE_VIEW_TYPE_HEADER = 2;

    private Context context;
    /**
     * Fares keyed by sub-category name; rows are laid out in the order of orderedKeyFares, not in
     * the map's own iteration order.
     */
    private HashMap<String, ArrayList<PackageFare>> fares;
    /**
     * Set together with fares in setFares; every fare helper iterates it, so it must exist
     * whenever adapterType is Fares.
     */
    private ArrayList<String> orderedKeyFares;
    /**
     * Latest autocomplete result; setPredictions sets it non-null only together with Predictions
     * mode.
     */
    private Predictions prediction;
    /**
     * Forwarded unchanged as the session token of the place details request in MyViewHolder.
     */
    private String googleSessionToken;
    /**
     * When true, getItemCount counts predictions or the current user's addresses instead of
     * following adapterType.
     */
    private boolean settings = false;
    private View.OnClickListener itemClickListener = null;
    /**
     * Snapshot built once by initFavorites in the constructor and not rebuilt afterwards.
     */
    private List<Place> mFavorites = new ArrayList<>();
    /**
     * image is read only in the MyViewHolder constructor, so changing it affects only holders
     * created later.
     */
    public boolean image = true, pro = true;
    private PlacePickerAdapter.OnPlaceInfosListener onPlaceInfosListener;
    /**
     * Public, but setPredictions and setFares also overwrite it on every call.
     */
    public PlacePickerAdapterType adapterType;

    public enum PlacePickerAdapterType {
        PlacePickerAdapterTypeUnknown,
        PlacePickerAdapterTypePredictions,
        PlacePickerAdapterTypeFares
    }

    /**
     * OnAddressSelected receives saved places and resolved predictions; OnFareSelected receives
     * the fare of a tapped fare row.
     */
    public interface OnPlaceInfosListener {
        void OnAddressSelected(Place address);
        void OnFareSelected(PackageFare fare);
    }

    /**
     * Requires Services.session() to be ready, because initFavorites reads the current user and
     * favorites here.
     */
    public PlacePickerAdapter(Context context) {
        this.context = context;
        this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypeUnknown;
        initFavorites();
    }

    public PlacePickerAdapter(Context context, View.OnClickListener itemClickListener) {
        this(context);
        this.itemClickListener = itemClickListener;
        this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypeUnknown;
    }


    /**
     * viewType comes from getItemViewType, so the header and item layouts are only chosen in fares
     * mode.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (adapterType) {
            case PlacePickerAdapterTypeFares:
                switch (viewType) {
                    case FARE_VIEW_TYPE_ITEM:
                        return new PlacePickerAdapter.FareViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fare_picker, parent, false), itemClickListener);
                    case FARE_VIEW_TYPE_HEADER:
                        return new PlacePickerAdapter.SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section_picker, parent, false));
                    default:
                        return new PlacePickerAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_place_picker, parent, false), itemClickListener);
                }
            default:
                return new PlacePickerAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_place_picker, parent, false), itemClickListener);
        }
    }

    /**
     * Position meaning depends on the mode: fare positions go through the walking helpers,
     * prediction positions index the sorted list, and other positions index saved places.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (adapterType) {
            case PlacePickerAdapterTypeFares:
                if (this.fares != null) {
                    int fareitemViewType = getFareViewTypeWithPosition(position);
                    switch (fareitemViewType) {
                        case FARE_VIEW_TYPE_HEADER:
                            String fareSubCategory = getFareSubCategoryWithPosition(position);
                            // An empty key means the position is not a header row, so the section
                            // title is hidden instead of set.
                            if (!fareSubCategory.equalsIgnoreCase("")) {
                                ((PlacePickerAdapter.SectionViewHolder)holder).setSectionTitle(PackageFare.getSubCategoryLocalizedName(fareSubCategory));
                                ((PlacePickerAdapter.SectionViewHolder)holder).setHidden(false);
                            } else {
                                ((PlacePickerAdapter.SectionViewHolder)holder).setHidden(true);
                            }
                            break;
                        case FARE_VIEW_TYPE_ITEM:
                            // Guards the cast in case the holder was not built as a fare row.
                            if (holder instanceof PlacePickerAdapter.FareViewHolder)
                                ((PlacePickerAdapter.FareViewHolder) holder).setDatas(getFareWithPosition(position));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case PlacePickerAdapterTypePredictions:
                // Calls getSortedPredictions again on each bind, relying on it giving the same
                // order used by getItemCount.
                if (this.prediction != null)
                    ((PlacePickerAdapter.MyViewHolder) holder).setDatas(prediction.getSortedPredictions().get(position));
                break;
            default:
                // Plain mode with neither settings nor pro binds from the mFavorites snapshot.
                if (!this.settings && !this.pro)
                    ((PlacePickerAdapter.MyViewHolder) holder).setDatas(mFavorites.get(position));
                else {
                    // In settings or pro mode, the first positions come from the current user's
                    // addresses and later ones from getFavoriteAddress. This relies on
                    // getItemCount matching that split.
                    int addressCount = Services.session().getCurrentUser().addresses.size();
                    // With 2 user addresses, position 3 gives getFavoriteAddress(1), while
                    // positions 0 and 1 come from the addresses list.
                    if (position >= addressCount) {
                        ((PlacePickerAdapter.MyViewHolder) holder).setDatas(Services.session().getFavoriteAddress(position - addressCount));
                    } else {
                        ((PlacePickerAdapter.MyViewHolder) holder).setDatas(Services.session().getCurrentUser().addresses.get(position));
                    }
                }
                break;
        }
    }


    /**
     * Fares mode asks the same position walk used by onBindViewHolder, so header and item rows get
     * matching holders.
     */
    @Override
    public int getItemViewType(int position) {
        switch (adapterType) {
            case PlacePickerAdapterTypeFares:
                return getFareViewTypeWithPosition(position);
            default:
                return PLACE_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {

        if (!settings) {

            switch (adapterType) {
                case PlacePickerAdapterTypeFares:
                    if (this.fares != null) return getFareItemsCount();
                    break;
                case PlacePickerAdapterTypePredictions:
                    if (this.prediction != null) return prediction.getSortedPredictions().size();
                    break;
                default:
                    break;
            }

            // Also reached when the type is Predictions or Fares but the data is null, so the
            // count is the favorites size while onBindViewHolder binds nothing. Pro mode binds the
            // user's addresses, then the session's favorites.
            if (pro && adapterType == PlacePickerAdapterType.PlacePickerAdapterTypeUnknown) {
                // With 2 user addresses and null favorites this returns 2 rows.
                List<Place> favorites = Services.session().getFavorites();
                return Services.session().getCurrentUser().addresses.size() + (favorites != null ? favorites.size() : 0);
            }
            // Unknown mode without pro, plus the null-data fallbacks, use the snapshot size.
            return mFavorites.size();
        } else  {
            // In settings with a listener attached, only predictions are listed, and 0 rows appear
            // until some arrive.
            if (onPlaceInfosListener != null) {
                return (this.prediction != null ? this.prediction.getSortedPredictions().size() : 0);
            }

            // In settings without a listener, the user's addresses are listed when there are no
            // predictions.
            return (this.prediction != null ? this.prediction.getSortedPredictions().size() : Services.session().getCurrentUser().addresses.size());
        }
    }

    /**
     * Row for either a prediction or a saved Place; each setDatas overload installs its own click
     * handler on itemView.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_text;
        private ImageView imageView;
        private View.OnClickListener clickListener = null;

        MyViewHolder(View view, View.OnClickListener clickListener) {
            super(view);
            tv_text = (TextView) view.findViewById(R.id.text);
            tv_title = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            // Hides the icon for the holder's lifetime, though setDatas later makes imageView
            // visible again on each bind.
            if (!image) imageView.setVisibility(View.GONE);
            this.clickListener = clickListener;
        }

        public void setDatas(Predictions.Prediction prediction) {
            tv_title.setText(prediction.structured_formatting.main_text);
            tv_text.setText(prediction.structured_formatting.secondary_text);
            tv_text.setVisibility(View.VISIBLE);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            Drawable drawable = AppCompatResources.getDrawable(PlacePickerAdapter.this.context, R.drawable.ic_to_location).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(PlacePickerAdapter.this.context, R.color.search_subtitle));
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("CALL GOOGLE", "CALL GOOGLE API PLACE DETAILS");
                    // The request is asynchronous: it asks for English results for
                    // prediction.place_id with the listed fields and the session token, and the
                    // listener is called later from the callback.
                    RetroFitGoogle.getService().getPlaceDetails(PlacePickerAdapter.this.context.getString(R.string.google_api_key), "en", prediction.place_id, "address_component,type,formatted_address,geometry,place_id,id,name", PlacePickerAdapter.this.googleSessionToken).enqueue(new MyCallback<PlaceDetails>(PlacePickerAdapter.this.context) {
                        @Override
                        public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {
                            super.onResponse(call, response);
                            // A null body ends here and the listener is not called.
                            if (response.body() != null) {
                                PlaceDetails placeDetails = response.body();
                                // Converts the Google details into a Place tagged with the Google
                                // Places provider, so the listener gets the same type as for saved
                                // places.
                                Place address = new Place(placeDetails, RawRegion.RawDataProvider.RawDataProviderGoogleMapsPlaces);
                                processPlace(address);
                            }
                        }
                    });
                }
            });
        }

        /**
         * A null place binds nothing and sets no click handler.
         */
        public void setDatas(final Place data) {
            if (data != null) {
                tv_title.setText(data.name);
                tv_text.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // The place's string form serves as the address line, and an empty one is replaced
                // by the dictionary's empty-address text.
                if (data.toString() != null && data.toString().length() > 0)
                    tv_text.setText(data.toString());
                else tv_text.setText(Services.dico().getString("dico.client.parameters.addresses.empty"));
                if (data.name != null) {
                    // Only these five names get a localized title and a matching icon; any other
                    // name keeps data.name as the title and sets no new image.
                    switch (data.name) {
                        case "home":
                            tv_title.setText(Services.dico().getString("dico.client.parameters.addresses.home"));
                            imageView.setImageDrawable(AppCompatResources.getDrawable(PlacePickerAdapter.this.context, R.drawable.ic_fav_house));
                            break;
                        case "work":
                            tv_title.setText(Services.dico().getString("dico.client.parameters.addresses.work"));
                            imageView.setImageDrawable(AppCompatResources.getDrawable(PlacePickerAdapter.this.context, R.drawable.ic_fav_work));
                            break;
                        case "favorite":
                            tv_title.setText(Services.dico().getString("dico.client.parameters.addresses.favorite"));
                            imageView.setImageDrawable(AppCompatResources.getDrawable(PlacePickerAdapter.this.context, R.drawable.ic_fav_star));
                            break;
                        case "favoritePlus":
                            tv_title.setText(data.displayName(false));
                            imageView.setImageDrawable(AppCompatResources.getDrawable(PlacePickerAdapter.this.context, R.drawable.ic_fav_time));
                            break;
                        // Clears the icon for "pro" entries.
                        case "pro":
                            tv_title.setText(Services.dico().getString("dico.client.parameters.addresses.pro"));
                            imageView.setImageDrawable(null);
                            break;
                    }
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processPlace(data);
                    }
                });
            }

        }

        /**
         * Without a listener the tap is ignored; for predictions this happens only after the
         * details request returns.
         */
        public void processPlace(Place address) {
            if (onPlaceInfosListener != null) {
                onPlaceInfosListener.OnAddressSelected(address);
            }
        }
    }

    /**
     * Row for one fare; only the localized name is shown, and a tap passes the fare to the
     * listener.
     */
    private class FareViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private View.OnClickListener clickListener = null;

        FareViewHolder(View view, View.OnClickListener clickListener) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.title);
            this.clickListener = clickListener;
        }

        public void setDatas(final PackageFare fare) {
            if (fare != null) {
                tv_title.setText(fare.getLocalizedName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onPlaceInfosListener != null)
                            onPlaceInfosListener.OnFareSelected(fare);
                    }
                });
            }
        }
    }

    /**
     * Header row above each sub-category's fares; setHidden hides just the title view.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionTitleTextView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionTitleTextView = itemView.findViewById(R.id.item_section_title);
        }

        public void setSectionTitle(String sectionTitle) {
            sectionTitleTextView.setText(sectionTitle);
        }

        public void setHidden(boolean isHidden) {
            sectionTitleTextView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    // Each key of orderedKeyFares takes one header row, followed by one row per fare.
    private PackageFare getFareWithPosition(int position) {
        // count is bumped for the header before any fare is tested, so the first fare of the first
        // key is position 1. With keys A (2 fares) and B (1): 0 header A, 1 and 2 A's fares, 3
        // header B, 4 B's fare. A header position such as 3 or an out-of-range one returns null.
        int count = 0;
        for (Iterator<String> fareKeyIterator = orderedKeyFares.iterator(); fareKeyIterator.hasNext();) {
            String key = fareKeyIterator.next();
            count++;
            // A key whose list is null still takes its header row but has no fare rows.
            if (this.fares.get(key) != null) {
                for (Iterator<PackageFare> fareIterator = this.fares.get(key).iterator(); fareIterator.hasNext();) {
                    PackageFare fare = fareIterator.next();
                    if (count == position) return fare;
                    count++;
                }
            }
        }
        return null;
    }

    /**
     * Returns the key whose header sits exactly at position, or "" for fare rows and out-of-range
     * positions; with the example above, position 3 gives B.
     */
    private String getFareSubCategoryWithPosition(int position) {
        int count = 0;
        for (Iterator<String> fareKeyIterator = orderedKeyFares.iterator(); fareKeyIterator.hasNext();) {
            String key = fareKeyIterator.next();
            if (count == position) return key;
            count++;
            if (this.fares.get(key) != null) {
                for (Iterator<PackageFare> fareIterator = this.fares.get(key).iterator(); fareIterator.hasNext();) {
                    fareIterator.next();
                    count++;
                }
            }
        }
        return "";
    }

    /**
     * Uses the same walk as getFareWithPosition; positions past the end fall through to the item
     * type.
     */
    private int getFareViewTypeWithPosition(int position) {
        int count = 0;
        for (Iterator<String> fareKeyIterator = orderedKeyFares.iterator(); fareKeyIterator.hasNext();) {
            String key = fareKeyIterator.next();
            if (position == count) return FARE_VIEW_TYPE_HEADER;
            count++;
            if (this.fares.get(key) != null) {
                for (Iterator<PackageFare> fareIterator = this.fares.get(key).iterator(); fareIterator.hasNext();) {
                    PackageFare fare = fareIterator.next();
                    if (count == position) return FARE_VIEW_TYPE_ITEM;
                    count++;
                }
            }
        }
        return FARE_VIEW_TYPE_ITEM;
    }

    /**
     * Rows are one per key plus each key's fares; keys A (2 fares) and B (1) give 2 + 2 + 1 = 5.
     */
    private int getFareItemsCount() {
        int count = 0;
        for (Iterator<String> fareKeyIterator = orderedKeyFares.iterator(); fareKeyIterator.hasNext();) {
            String key = fareKeyIterator.next();
            count += 1;
            if (this.fares.get(key) != null) {
                count += this.fares.get(key).size();
            }
        }
        return count;
    }

    /**
     * A null prediction switches back to saved places; the token is stored either way and is used
     * on the next prediction tap.
     */
    public void setPredictions(Predictions prediction, String sessionToken) {
        this.prediction = prediction;
        this.googleSessionToken = sessionToken;
        if (prediction == null) {
            this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypeUnknown;
        } else {
            this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypePredictions;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Passing null fares switches to Unknown mode but leaves orderedKeyFares as it was.
     */
    public void setFares(HashMap<String, ArrayList<PackageFare>> fares, List<String> orderedKeys) {
        this.fares = fares;
        if (fares == null) {
            this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypeUnknown;
        } else {
            this.adapterType = PlacePickerAdapterType.PlacePickerAdapterTypeFares;
            // The given keys are copied into a new list; without them the order is whatever order
            // the map's key set gives.
            this.orderedKeyFares = (orderedKeys != null ? new ArrayList<>(orderedKeys) : new ArrayList<>(fares.keySet()));
        }
        this.notifyDataSetChanged();
    }

    /**
     * No refresh is needed, because holders read this field when a row is tapped, not when it is
     * bound.
     */
    public void setOnPlaceInfosListener(PlacePickerAdapter.OnPlaceInfosListener listener) {
        this.onPlaceInfosListener = listener;
    }

    /**
     * Keeps user addresses that have non-empty address text and a name other than "pro" (any
     * case), then appends the session favorites.
     */
    private void initFavorites() {
        mFavorites = new ArrayList<>();

        if (Services.session().getCurrentUser() != null && Services.session().getCurrentUser().addresses != null) {
            for (int i = 0; i < Services.session().getCurrentUser().addresses.size(); i++) {
                Place address = Services.session().getCurrentUser().addresses.get(i);
                if (address != null && !TextUtils.isEmpty(address.address) && address.name != null && !address.name.equalsIgnoreCase("pro"))
                    mFavorites.add(address);
            }
        }
        List<Place> favorites = Services.session().getFavorites();
        if (favorites != null && !favorites.isEmpty()) {
            // Calls getFavorites a second time instead of reusing the checked list.
            mFavorites.addAll(Services.session().getFavorites());
        }
    }

    /**
     * Does not refresh the list, so the caller must trigger a redraw for the new counts to apply.
     */
    public void setSettings(boolean settings) {
        this.settings = settings;
    }
}
