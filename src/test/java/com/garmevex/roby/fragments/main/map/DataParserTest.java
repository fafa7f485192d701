/*
 * Builds a directions JSON reply whose single leg has two steps, each with a polyline encoded by
 * PolyUtil, runs DataParser.parse on it, and checks the flat list of point maps it returns for the
 * one route.
 */
package com.garmevex.roby.fragments.main.map;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DataParserTest {

    /** A route's points come from its steps' polylines; each leg's first point carries its totals. */
    @Test
    public void routesFromDirections() throws Exception {
        // The two polylines share their joint point 48.86, 2.36, and the test expects 2 + 2 = 4
        // points, so parse keeps that shared point twice instead of merging it.
        String first = PolyUtil.encode(Arrays.asList(new LatLng(48.85, 2.35), new LatLng(48.86, 2.36)));
        String second = PolyUtil.encode(Arrays.asList(new LatLng(48.86, 2.36), new LatLng(48.87, 2.37)));
        // Encoded polylines can contain backslashes. Each one is doubled so it stays a literal
        // character inside the JSON string; without this the JSON parser would read it as an
        // escape and decode different points.
        JSONObject directions = new JSONObject("{\"routes\":[{\"legs\":[{\"duration\":{\"value\":600},\"distance\":{\"value\":2500},"
                + "\"steps\":[{\"polyline\":{\"points\":\"" + first.replace("\\", "\\\\") + "\"}},"
                + "{\"polyline\":{\"points\":\"" + second.replace("\\", "\\\\") + "\"}}]}]}]}");
        List<List<HashMap<String, String>>> routes = new DataParser().parse(directions);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> points = routes.get(0);
        assertEquals(4, points.size());
        assertEquals("600", points.get(0).get("duration"));
        assertEquals("2500", points.get(0).get("distance"));
        // Two entries means a later point holds only its coordinates and not the leg totals.
        assertEquals(2, points.get(1).size());
        // Index 3 is the end of the second step. Values come back as strings and are compared
        // within 1e-5 because polyline encoding rounds coordinates to five decimals.
        assertEquals(48.87, Double.parseDouble(points.get(3).get("lat")), 1e-5);
        assertEquals(2.37, Double.parseDouble(points.get(3).get("lng")), 1e-5);
    }
}
