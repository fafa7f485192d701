/*
 * Gson maps a geocoding response's results array onto PlaceDetails.Result entries.
 */
package com.garmevex.roby.tools.google.models;

import java.util.List;

public class GeoCoding {
    public List<PlaceDetails.Result> results;
}
