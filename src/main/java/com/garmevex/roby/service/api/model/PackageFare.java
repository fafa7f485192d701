/*
 * Describes a package fare, a JSON:API resource of type RegionGroupSettings, running between two
 * region groups and tagged with categories. Display names come from the Services.dico() string
 * table under keys prefixed "dico.packages.". The nested enum maps JSON category strings to
 * constants, with Unknown as the catch-all.
 */
package com.garmevex.roby.service.api.model;

import com.garmevex.roby.service.Services;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type= "RegionGroupSettings")
public class PackageFare extends Resource {
    public String name;
    public String description;

    public RegionGroup from, to;

    public String[] subcategories;

    public PackageFareCategory[] categories;

    public PackageFare() {
    }

    /**
     * Looks up "dico.packages." + name, passing description as the second argument; with no name
     * the description itself is returned.
     */
    public String getLocalizedName() {
        if (name != null) {
            return Services.dico().getString("dico.packages." + name, description);
        } else {
            return description;
        }
    }

    /**
     * For "airports" the key is "dico.packages.categories.airports"; a null category gives an
     * empty string without a lookup.
     */
    public static String getSubCategoryLocalizedName(String category) {
        if (category != null) {
            return Services.dico().getString("dico.packages.categories." + category);
        } else {
            return "";
        }

    }

    public static class RegionGroup {
        public String id;
        public String name;
        public String description;

        public GeoPoint position;
    }

    public enum PackageFareCategory {
        @Json(name = "unknown")
        PackageFareCategoryUnknown("unknown"),
        @Json(name = "airports")
        PackageFareCategoryAirports("airports"),
        @Json(name = "trainStations")
        PackageFareCategoryTrainStations("trainStations"),
        @Json(name = "trip")
        PackageFareCategoryTrip("trip");

        private final String type;

        PackageFareCategory(String s) {
            type = s;
        }

        /**
         * Compares ignoring case, so "TRIP" yields the Trip constant; null or unmatched input
         * yields Unknown because equalsIgnoreCase(null) is false.
         */
        public static PackageFareCategory getPackageTypeFromString(String t) {
            PackageFareCategory[] values = PackageFareCategory.values();
            for (PackageFareCategory value : values) {
                if (value.equalsName(t)) {
                    return value;
                }
            }
            return PackageFareCategoryUnknown;
        }

        public String getTypeString() {
            return this.type;
        }

        public boolean equalsName(String otherName) {
            return type.equalsIgnoreCase(otherName);
        }

        @Override
        public String toString() {
            return this.type;
        }

        /**
         * Uses the same key format as getSubCategoryLocalizedName; Unknown gets an empty string
         * rather than a lookup.
         */
        public String getLocalizedName() {
            if(type !=null && !type.equals(PackageFareCategoryUnknown.type)){
                return Services.dico().getString(String.format("dico.packages.categories.%s", type));
            }
            return "";
        }
    }

}
