/*
 * Every leg of a route is flattened into one list of points, in order, so a route with two legs
 * gives a single path holding both legs' points. The only trace of leg boundaries is the points
 * that carry duration and distance. Any missing key or wrongly typed value raises a JSONException
 * and aborts the whole parse.
 */
package com.garmevex.roby.fragments.main.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions answer into routes: one list of points ("lat", "lng") per route, decoded
 * from each step's polyline. The first point of each leg also carries the leg's "duration"
 * (seconds) and "distance" (metres).
 */
public class DataParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                JSONArray jSteps = leg.getJSONArray("steps");
                // The flag is reset for each leg, so the first decoded point of each leg carries
                // that leg's totals. If a leg's steps decode to no points at all, that leg's
                // duration and distance are not recorded.
                boolean first = true;
                for (int k = 0; k < jSteps.length(); k++) {
                    // Each step's encoded polyline is decoded into LatLng points, which are then
                    // appended one map per point.
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (LatLng point : PolyUtil.decode(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point.latitude));
                        hm.put("lng", Double.toString(point.longitude));
                        if (first) {
                            // The integer "value" fields are stored as strings. "duration" and
                            // "distance" must be objects with integer values, or a JSONException
                            // is thrown.
                            hm.put("duration", String.valueOf(leg.getJSONObject("duration").getInt("value")));
                            hm.put("distance", String.valueOf(leg.getJSONObject("distance").getInt("value")));
                            first = false;
                        }
                        path.add(hm);
                    }
                }
            }
            // A route with no legs still adds an empty path, so the result always has one entry
            // per route in the answer.
            routes.add(path);
        }
        return routes;
    }
}
