/*
 * Holds a nearby-search response: places with name, vicinity, geometry, opening hours and photo
 * references, filled from JSON field by field.
 */
package com.garmevex.roby.tools.google.models;

public class NearbySearch {
    public Result[] results;

    public class Result {
        public Opening_hours opening_hours;
        public String name;
        public PlaceDetails.Geometry geometry;
        public String vicinity;

        public String place_id;
        public Photo[] photos;
    }

    public class Opening_hours {
        public boolean open_now;
        public String[] weekday_text;
    }

    public class Photo {
        public String photo_reference;
    }

}
