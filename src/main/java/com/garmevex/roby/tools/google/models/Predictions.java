/*
 * Holds the decoded answer of a place autocomplete request: a status string and a list of
 * predictions, each with an id, a description, an optional distance in metres and its text split
 * into main and secondary parts. getSortedPredictions gives callers a sorted copy and leaves the
 * decoded list in its own order.
 */
package com.garmevex.roby.tools.google.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answer of the place autocomplete call.
 */
public class Predictions {

    public String status;
    public List<Prediction> predictions;

    /**
     * The predictions nearest the origin first (those without a distance last); never null.
     */
    public List<Prediction> getSortedPredictions() {
        // Sorting a copy leaves the decoded field unchanged, and a null list yields an empty
        // result instead of failing.
        List<Prediction> sorted = predictions == null ? new ArrayList<Prediction>() : new ArrayList<>(predictions);
        Collections.sort(sorted, new Comparator<Prediction>() {
            @Override
            public int compare(Prediction a, Prediction b) {
                // A missing distance counts as Long.MAX_VALUE and so sorts after every real one,
                // e.g. 1200, 300 and null come out as 300, 1200, null.
                long da = a.distance_meters == null ? Long.MAX_VALUE : a.distance_meters;
                long db = b.distance_meters == null ? Long.MAX_VALUE : b.distance_meters;
                return Long.compare(da, db);
            }
        });
        return sorted;
    }

    public static class Prediction {
        public String place_id;
        public String description;
        public Integer distance_meters;
        public StructuredFormatting structured_formatting;
    }

    public static class StructuredFormatting {
        public String main_text;
        public String secondary_text;
    }
}
