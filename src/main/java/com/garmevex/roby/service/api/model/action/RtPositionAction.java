package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.GeoPoint;
import com.garmevex.roby.service.api.model.User;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Real time position class
 */
@JsonApi(type = "RtPositionAction")
public class RtPositionAction extends Resource {

    /**
     * User nested class
     */
    public static class UserPosition {

        /**
         * User email
         */
        public String email;

        /**
         * User ID
         */
        public String id;

        /**
         * User created city
         */
        public String createdCity;

        /**
         * User created country
         */
        public String createdCountry;

        /**
         * User firstname
         */
        public String firstname;

        /**
         * User VehicleType
         */
        public String vehicleType;

        /**
         * User lastname
         */
        public String lastname;

        /**
         * User phone number
         */
        public String phoneNumber;

        /**
         * Constructor
         *
         * @param user User which position sent
         */
        public UserPosition(User user) {
            // The user must not be null. Values are copied once here, so later changes to the user
            // are not reflected.
            this.email = user.email;
            this.id = user.getId();

            // Without a created region, city and country stay null.
            if (user.createdRegion != null) {
                this.createdCity = user.createdRegion.city;
                this.createdCountry = user.createdRegion.countryName;
            }

            this.firstname = user.firstname;

            // vehicleType is set only when the user has a driver with a vehicle of known type.
            // Otherwise it stays null.
            if (user.driver != null && user.driver.vehicle != null && user.driver.vehicle.vehicleType != null) {
                this.vehicleType = user.driver.vehicle.vehicleType.getTypeString();
            }

            this.lastname = user.lastname;
            this.phoneNumber = user.phoneNumber;
        }
    }

    /**
     * User which position sent
     */
    public UserPosition user;

    /**
     * Country name
     */
    public String countryName;

    /**
     * Geographic position
     */
    public GeoPoint position;

    /** For reading it back from JSON. */
    private RtPositionAction() {
    }

    /**
     * Constructor
     *
     * @param user User which position sent
     */
    public RtPositionAction(User user) {
        // countryName and position are not set here and stay null until assigned.
        this.user = new UserPosition(user);
    }
}
