package com.garmevex.roby.service.api.model.action;

import android.location.Location;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Taxi Rank check in action
 */
@JsonApi(type = "TaxiRankCheckInAction")
public class TaxiRankCheckInAction extends Resource {

    /**
     * Nested GeoPoint
     */
    public static class DriverCheckInPosition {

        /**
         * Latitude
         */
        public double latitude;

        /**
         * Longitude
         */
        public double longitude;

        /**
         * Constructor
         */
        public DriverCheckInPosition(Location location) {
            // Only latitude and longitude are kept, and the location must not be null.
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /**
     * Check in position
     */
    public DriverCheckInPosition position;

    /** For reading it back from JSON. */
    private TaxiRankCheckInAction() {
    }

    /**
     * Constructor
     */
    public TaxiRankCheckInAction(Location location) {
        this.position = new DriverCheckInPosition(location);
    }
}
