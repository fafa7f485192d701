/*
 * Models Places and Geocoding JSON responses. getBestResult picks one usable result from either
 * the list form or the single form.
 */
package com.garmevex.roby.tools.google.models;

import java.util.List;

public class PlaceDetails {

    /**
     * The details endpoint fills result, while list-based responses fill results.
     */
    public Result result;
    public List<Result> results;
    public PlaceDetails() {
    }

    public PlaceDetails(List<Result> results) {
        this.results = results;
    }

    /**
     * The list wins over the single result. Its first entry whose location_type equals ROOFTOP,
     * ignoring case, is returned, otherwise its first entry. For example, [RANGE_INTERPOLATED,
     * ROOFTOP] returns the second entry. Every listed result must have a geometry with a
     * location_type.
     */
    public Result getBestResult(){
        String ROOFTOP = "ROOFTOP";

        if(results != null && !results.isEmpty()) {
            for (Result result : results) {
                if (result.geometry.location_type.equalsIgnoreCase(ROOFTOP)) {
                    return result;
                }
            }
            return results.get(0);
        }
        if(result != null){
            return result;
        }
        return null;
    }

    public static class Result {
        public String place_id;
        public String formatted_address;
        public String name;
        public Geometry geometry;
        public AddressComponent[] address_components;
        public String[] types;
    }

    public static class Geometry {
        public Location location;
        public String location_type;
    }

    public static class Location {
        /**
         * The latitude coordinate.
         */
        public Double lat;
        /**
         * The longitude coordinate.
         */
        public Double lng;

        /**
         * Unboxing throws a NullPointerException when lng is null, and the same holds for lat
         * below.
         */
        public Double getDoubleLongitude() {
            return lng.doubleValue();
        }

        public Double getDoubleLatitude() {
            return lat.doubleValue();
        }

        /**
         * This gives the same "lat,lng" text that RetroFitGoogle.toStringLatLng builds.
         */
        public String toString(){
            return lat+","+lng;
        }

    }

    public static class AddressComponent {
        public String long_name;
        public String short_name;
        public List<String> types;
    }
}
