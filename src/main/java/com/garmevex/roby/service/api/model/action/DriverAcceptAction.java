package com.garmevex.roby.service.api.model.action;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Driver Accept Action Class
 */
@JsonApi(type = "RunRequest")
public class DriverAcceptAction extends Resource {

    /**
     * Nested GeoPoint
     */
    public static class DriverAcceptPosition {
        /**
         * Latitude
         */
        public double latitude;

        /**
         * Longitude
         */
        public double longitude;
    }

    /**
     * Driver position
     */
    public DriverAcceptPosition driverAcceptPosition;
}
