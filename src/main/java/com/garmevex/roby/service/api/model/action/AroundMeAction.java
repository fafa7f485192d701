package com.garmevex.roby.service.api.model.action;

import com.garmevex.roby.service.api.model.GeoPoint;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * Around Me Action Class
 */
@JsonApi(type = "UsersAroundMeAction")
public class AroundMeAction extends Resource {

    /**
     * Around Me Action Type Enum
     */
    public enum AroundMeActionType {
        @Json(name = "unknown") AroundMeActionTypeUnknown("unknown"),
        @Json(name = "driver") AroundMeActionTypeDrivers("driver"),
        @Json(name = "runRequest") AroundMeActionTypeRunRequests("runRequest");

        /**
         * Type
         */
        private final String type;

        /**
         * Build with a type
         *
         * @param type type
         */
        private AroundMeActionType(String type) {
            this.type = type;
        }

        /**
         * @return the type String
         */
        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Geographic Position
     */
    public GeoPoint position;

    /**
     * Action type
     */
    public AroundMeActionType type;

    /**
     * Vehicle type
     */
    public String vehicleType;

    /** For reading it back from JSON. */
    private AroundMeAction() {
    }

    /**
     * Make an Around Me Action
     *
     * @param position    Geographic Position
     * @param type        actionType
     * @param vehicleType vehicleType
     */
    public AroundMeAction(GeoPoint position, AroundMeActionType type, String vehicleType) {
        // Values are stored as given. vehicleType is a free string that is not checked against
        // VehicleType and may be null.
        this.position = position;
        this.type = type;
        this.vehicleType = vehicleType;
    }
}
