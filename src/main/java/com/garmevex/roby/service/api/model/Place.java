/*
 * Models a location the user can pick: a display name, an address, a place name, a position and
 * region data, built from a decoded map, a package fare's destination, a Google place-details
 * response, another Place or an address with a point. displayName ranks place, then address, then
 * name, optionally adding zip code and city from region. The FAVORITE_* constants are values of
 * name, and isFavorite tests four of them.
 */
package com.garmevex.roby.service.api.model;

import android.text.TextUtils;

import com.garmevex.roby.tools.google.models.PlaceDetails;

import java.util.HashMap;

public class Place {

    public final static String FAVORITE_FAV = "favorite";
    public final static String FAVORITE_PRO = "pro";
    public final static String FAVORITE_HOME = "home";
    public final static String FAVORITE_WORK = "work";
    /**
     * Not one of the names isFavorite accepts.
     */
    public final static String FAVORITE_RECENT = "favoritePlus";

    public String name;
    public String fare;
    public String address;
    public RawRegion rawRegion;
    public String place;
    public GeoPoint position;
    public String regionGroup;

    public Region region;

    /**
     * Reads address only when it is a String; position is built even when the map lacks
     * "position", giving a point at 0.0, 0.0.
     */
    @SuppressWarnings("unchecked")
    public Place(Object obj) {
        if (obj instanceof HashMap) {
            HashMap<String, Object> h = (HashMap<String, Object>) obj;
            if (h.get("address") instanceof String) {
                address = (String) h.get("address");
            }
            position = new GeoPoint(h.get("position"));
        }
    }

    /**
     * Takes the destination group, so pkgFare.to must be set; the position is shared with that
     * group, not copied.
     */
    public Place(PackageFare pkgFare) {
        name = pkgFare.getLocalizedName();
        position = pkgFare.to.position;
        regionGroup = pkgFare.to.id;
    }

    /**
     * Copies references field by field, so position, rawRegion and region are shared with
     * otherPlace; regionGroup is not copied and stays null.
     */
    public Place(Place otherPlace) {
        name = otherPlace.name;
        fare = otherPlace.fare;
        address = otherPlace.address;
        rawRegion = otherPlace.rawRegion;
        place = otherPlace.place;
        position = otherPlace.position;
        region = otherPlace.region;
    }

    public Place(PlaceDetails placeDetails, RawRegion.RawDataProvider provider) {
        this(null, placeDetails, provider);

    }

    /**
     * Uses the best result of the response; the raw region stores the full results list when
     * present, else that single result, tagged with the given provider.
     */
    public Place(String name, PlaceDetails placeDetails, RawRegion.RawDataProvider provider) {
        this.name = name;
        if (placeDetails != null) {
            PlaceDetails.Result singleResult = placeDetails.getBestResult();
            if (singleResult != null) {
                place = singleResult.name;
                address = singleResult.formatted_address;
                setRawRegion(provider, placeDetails.results == null ? singleResult : placeDetails.results);
                // Assumes the chosen result carries geometry and a location.
                position = new GeoPoint(singleResult.geometry.location.lat,
                        singleResult.geometry.location.lng);
            }
        }

    }

    /**
     * Constructor from an address and a position
     *
     * @param addr     the formatted address for display
     * @param location the location geopoint
     */
    public Place(String addr, GeoPoint location) {
        address = addr;
        position = location;
    }

    /**
     * Replaces any earlier raw region and stamps it with the current time.
     */
    public void setRawRegion(RawRegion.RawDataProvider provider, Object data) {
        rawRegion = new RawRegion(provider, data);
    }

    /**
     * "favoritePlus" (FAVORITE_RECENT) returns false, like any other name.
     */
    public boolean isFavorite() {
        if (name == null) {
            return false;
        } else {
            switch (name) {
                case FAVORITE_FAV:
                case FAVORITE_HOME:
                case FAVORITE_PRO:
                case FAVORITE_WORK:
                    return true;
                default:
                    return false;
            }
        }
    }

    public String displayName(boolean complete) {
        return displayName(complete, false);
    }

    /**
     * With place "Main Hall", region zip "12345" and city "Springfield" and complete true, the
     * result is "Main Hall, 12345, Springfield"; zip or city is skipped when null.
     */
    public String displayName(boolean complete, boolean noPlace) {
        if (!TextUtils.isEmpty(place)) {
            StringBuilder name = new StringBuilder(place);

            if (complete) {
                if (region != null && region.zipcode != null) {
                    name.append(", ").append(region.zipcode);
                }
                if (region != null && region.city != null) {
                    name.append(", ").append(region.city);
                }
            }

            return name.toString();

        } else if (address != null) {
            StringBuilder name = new StringBuilder(address);
            if (complete) {
                if (region != null && region.zipcode != null) {
                    name.append(", ").append(region.zipcode);
                }
                if (region != null && region.city != null) {
                    name.append(", ").append(region.city);
                }
            }
            return name.toString();
        } else if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    /**
     * Yields null when there is no address.
     */
    @Override
    public String toString() {
        if (address != null)
            return address;
        else
            return null;
    }


    public static class Region {
        public String areaLevel1;
        public String areaLevel2;
        public String areaLevel3;
        public String areaLevel4;
        public String countryName;
        public String place;

        public String zipcode;
        public String city;

        /**
         * City "Lyon" and country "France" give "Lyon, France"; only one of them gives just that
         * one; neither gives an empty string.
         */
        public String getDisplayedAddress() {
            String a = "";
            if (city != null) {
                a += city;
                if (countryName != null)
                    a += ", ";
            }
            if (countryName != null)
                a += countryName;
            return a;
        }
    }
}
