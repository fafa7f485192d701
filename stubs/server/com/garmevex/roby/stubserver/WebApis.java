// Stand-in for the outside web APIs the app calls by their real paths: the Google Maps web API
// (place autocomplete, place details, nearby search, geocoding, directions with an encoded
// polyline) over a small built-in list of places in one city (Paris), and Stripe's card token
// creation (POST /v1/tokens), which refuses a card number failing the Luhn check, an expired
// card or a bad CVC. Also holds the city's taxi ranks.
package com.garmevex.roby.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.garmevex.roby.stubserver.StubServer.*;

class WebApis {

    static final double CENTER_LAT = 48.8566;
    static final double CENTER_LNG = 2.3522;

    /** id, name, street address, postal code, latitude, longitude, Google types. */
    static final Object[][] PLACES = {
            {"stub-eiffel", "Eiffel Tower", "5 Avenue Anatole France", "75007", 48.8584, 2.2945, "tourist_attraction point_of_interest establishment"},
            {"stub-louvre", "Louvre Museum", "Rue de Rivoli", "75001", 48.8606, 2.3376, "museum point_of_interest establishment"},
            {"stub-notredame", "Notre-Dame Cathedral", "6 Parvis Notre-Dame", "75004", 48.8530, 2.3499, "church point_of_interest establishment"},
            {"stub-arc", "Arc de Triomphe", "Place Charles de Gaulle", "75008", 48.8738, 2.2950, "tourist_attraction point_of_interest establishment"},
            {"stub-gare-lyon", "Gare de Lyon", "Place Louis-Armand", "75012", 48.8443, 2.3744, "train_station transit_station point_of_interest establishment"},
            {"stub-gare-nord", "Gare du Nord", "18 Rue de Dunkerque", "75010", 48.8809, 2.3553, "train_station transit_station point_of_interest establishment"},
            {"stub-sacrecoeur", "Sacre-Coeur Basilica", "35 Rue du Chevalier de la Barre", "75018", 48.8867, 2.3431, "church point_of_interest establishment"},
            {"stub-bastille", "Place de la Bastille", "Place de la Bastille", "75011", 48.8532, 2.3692, "route"},
            {"stub-opera", "Opera Garnier", "Place de l'Opera", "75009", 48.8720, 2.3316, "point_of_interest establishment"},
            {"stub-montparnasse", "Montparnasse Tower", "33 Avenue du Maine", "75015", 48.8421, 2.3219, "point_of_interest establishment"},
            {"stub-cityhall", "Paris City Hall", "Place de l'Hotel de Ville", "75004", 48.8566, 2.3522, "city_hall point_of_interest establishment"},
            {"stub-rivoli", "10 Rue de Rivoli", "10 Rue de Rivoli", "75004", 48.8555, 2.3600, "street_address"},
            {"stub-champs", "Avenue des Champs-Elysees", "Avenue des Champs-Elysees", "75008", 48.8698, 2.3076, "route"},
            {"stub-cdg", "Paris Charles de Gaulle Airport", "Roissy-en-France", "95700", 49.0097, 2.5479, "airport point_of_interest establishment"},
            {"stub-orly", "Paris Orly Airport", "Orly", "94390", 48.7262, 2.3652, "airport point_of_interest establishment"}};

    /** id, name, latitude, longitude, radius in metres. */
    static final Object[][] TAXI_RANKS = {
            {"rank-gare-lyon", "Taxi rank Gare de Lyon", 48.8443, 2.3744, 200},
            {"rank-opera", "Taxi rank Opera", 48.8720, 2.3316, 200},
            {"rank-montparnasse", "Taxi rank Montparnasse", 48.8421, 2.3219, 200}};

    static final Map<String, JsonObject> stripeTokens = new HashMap<>();
    private static int tokenSeq = 0;

    // ---------------------------------------------------------------- Google Maps

    static Res maps(Req req) {
        String p = req.path;
        Map<String, String> q = req.query;
        if (p.endsWith("place/autocomplete/json")) return autocomplete(q);
        if (p.endsWith("place/details/json")) {
            Object[] place = byId(q.get("placeid") != null ? q.get("placeid") : q.get("place_id"));
            if (place == null) return json(200, jo("status", "NOT_FOUND", "html_attributions", new JsonArray()));
            return json(200, jo("status", "OK", "result", result(place), "html_attributions", new JsonArray()));
        }
        if (p.endsWith("place/nearbysearch/json")) return nearby(q);
        if (p.endsWith("geocode/json")) return geocode(q);
        if (p.endsWith("directions/json")) return directions(q);
        throw new ApiError(404, "common.notFound", "No maps API " + p);
    }

    static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    static Object[] byId(String id) {
        for (Object[] pl : PLACES) if (pl[0].equals(id)) return pl;
        return null;
    }

    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String address(Object[] pl) {
        boolean paris = ((String) pl[3]).startsWith("75");
        return paris ? pl[2] + ", " + pl[3] + " Paris, France" : pl[3] + " " + pl[2] + ", France";
    }

    static JsonObject location(double lat, double lng) {
        return jo("lat", lat, "lng", lng);
    }

    static JsonArray components(Object[] pl) {
        boolean paris = ((String) pl[3]).startsWith("75");
        String city = paris ? "Paris" : (String) pl[2];
        JsonArray c = new JsonArray();
        if (((String) pl[6]).contains("street_address") || ((String) pl[6]).contains("route") || ((String) pl[2]).matches("\\d.*")) {
            c.add(jo("long_name", pl[2], "short_name", pl[2], "types", ja("route")));
        }
        c.add(jo("long_name", city, "short_name", city, "types", ja("locality", "political")));
        c.add(jo("long_name", paris ? "Paris" : "Val-d'Oise", "short_name", paris ? "Paris" : "Val-d'Oise",
                "types", ja("administrative_area_level_2", "political")));
        c.add(jo("long_name", "Ile-de-France", "short_name", "IDF", "types", ja("administrative_area_level_1", "political")));
        c.add(jo("long_name", "France", "short_name", "FR", "types", ja("country", "political")));
        c.add(jo("long_name", pl[3], "short_name", pl[3], "types", ja("postal_code")));
        return c;
    }

    static JsonArray types(Object[] pl) {
        JsonArray t = new JsonArray();
        for (String s : ((String) pl[6]).split(" ")) t.add(s);
        return t;
    }

    static JsonObject result(Object[] pl) {
        return jo("place_id", pl[0], "name", pl[1], "formatted_address", address(pl), "vicinity", pl[2] + ", Paris",
                "geometry", jo("location", location((Double) pl[4], (Double) pl[5]), "location_type", "ROOFTOP"),
                "address_components", components(pl), "types", types(pl));
    }

    private static Res autocomplete(Map<String, String> q) {
        String input = fold(q.get("input")).trim();
        // Google returns distance_meters only when origin is given; this stub also fills it in
        // from location when origin is absent.
        double[] origin = latLng(q.get("origin") != null ? q.get("origin") : q.get("location"));
        JsonArray preds = new JsonArray();
        if (!input.isEmpty()) {
            for (Object[] pl : PLACES) {
                String hay = fold(pl[1] + " " + address(pl));
                boolean all = true;
                // Each word of the input must appear as a substring of the accent-folded name and
                // address; there is no fuzzy or ranked matching, and results keep the order of
                // PLACES.
                for (String w : input.split("[\\s,]+")) if (!w.isEmpty() && !hay.contains(w)) all = false;
                if (!all) continue;
                JsonObject pr = jo("description", pl[1] + ", " + address(pl), "place_id", pl[0], "reference", pl[0],
                        "structured_formatting", jo("main_text", pl[1], "secondary_text", address(pl)), "types", types(pl));
                if (origin != null) {
                    pr.addProperty("distance_meters", Math.round(Runs.km(origin[0], origin[1], (Double) pl[4], (Double) pl[5]) * 1000));
                }
                preds.add(pr);
            }
        }
        return json(200, jo("status", preds.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", preds));
    }

    private static Res nearby(Map<String, String> q) {
        double[] at = latLng(q.get("location"));
        if (at == null) return json(200, jo("status", "INVALID_REQUEST", "results", new JsonArray()));
        // A missing radius defaults to 1000 metres here, whereas Google's nearby search refuses
        // the request unless a radius or rankby=distance is given.
        double radius = q.get("radius") == null ? 1000 : Double.parseDouble(q.get("radius"));
        String type = q.get("type");
        String keyword = fold(q.get("keyword"));
        JsonArray r = new JsonArray();
        for (Object[] pl : sortedBy(at)) {
            if (Runs.km(at[0], at[1], (Double) pl[4], (Double) pl[5]) * 1000 > radius) continue;
            if (type != null && !((String) pl[6]).contains(type)) continue;
            if (!keyword.isEmpty() && !fold(pl[1] + " " + pl[2]).contains(keyword)) continue;
            r.add(result(pl));
        }
        return json(200, jo("status", r.size() == 0 ? "ZERO_RESULTS" : "OK", "results", r, "html_attributions", new JsonArray()));
    }

    static List<Object[]> sortedBy(double[] at) {
        List<Object[]> l = new ArrayList<>();
        for (Object[] pl : PLACES) l.add(pl);
        l.sort((x, y) -> Double.compare(Runs.km(at[0], at[1], (Double) x[4], (Double) x[5]), Runs.km(at[0], at[1], (Double) y[4], (Double) y[5])));
        return l;
    }

    private static Res geocode(Map<String, String> q) {
        double[] at = latLng(q.get("latlng"));
        JsonArray r = new JsonArray();
        if (at != null) {
            if (Runs.km(at[0], at[1], CENTER_LAT, CENTER_LNG) > 60) {
                r.add(jo("place_id", "stub-france", "formatted_address", "France", "types", ja("country", "political"),
                        "geometry", jo("location", location(46.2276, 2.2137), "location_type", "APPROXIMATE"),
                        "address_components", ja(jo("long_name", "France", "short_name", "FR", "types", ja("country", "political")))));
            } else {
                for (Object[] pl : sortedBy(at)) {
                    if (Runs.km(at[0], at[1], (Double) pl[4], (Double) pl[5]) >= 2) continue;
                    JsonObject res = result(pl);
                    // A reverse geocoding names the street address of a place, not the place.
                    if (((String) pl[2]).matches("\\d.*")) {
                        res.add("types", ja("street_address"));
                        res.addProperty("formatted_address", pl[2] + ", " + pl[3] + " Paris, France");
                    }
                    r.add(res);
                    if (r.size() == 3) break;
                }
                r.add(jo("place_id", "stub-paris", "formatted_address", "Paris, France", "types", ja("locality", "political"),
                        "geometry", jo("location", location(CENTER_LAT, CENTER_LNG), "location_type", "APPROXIMATE"),
                        "address_components", ja(jo("long_name", "Paris", "short_name", "Paris", "types", ja("locality", "political")),
                                jo("long_name", "Ile-de-France", "short_name", "IDF", "types", ja("administrative_area_level_1", "political")),
                                jo("long_name", "France", "short_name", "FR", "types", ja("country", "political")))));
            }
        } else if (q.get("address") != null) {
            String a = fold(q.get("address"));
            for (Object[] pl : PLACES) if (fold(pl[1] + " " + address(pl)).contains(a)) r.add(result(pl));
        }
        String rt = q.get("result_type");
        if (rt != null && !rt.isEmpty()) {
            JsonArray f = new JsonArray();
            for (int i = 0; i < r.size(); i++) {
                JsonArray t = r.get(i).getAsJsonObject().getAsJsonArray("types");
                for (String want : rt.split("\\|")) if (t.toString().contains("\"" + want + "\"")) {
                    f.add(r.get(i));
                    break;
                }
            }
            r = f;
        }
        return json(200, jo("status", r.size() == 0 ? "ZERO_RESULTS" : "OK", "results", r));
    }

    private static double[] endpoint(String s) {
        if (s == null) return null;
        if (s.startsWith("place_id:")) {
            Object[] pl = byId(s.substring(9));
            return pl == null ? null : new double[]{(Double) pl[4], (Double) pl[5]};
        }
        double[] ll = latLng(s);
        if (ll != null) return ll;
        for (Object[] pl : PLACES) if (fold(pl[1] + " " + address(pl)).contains(fold(s))) return new double[]{(Double) pl[4], (Double) pl[5]};
        return null;
    }

    private static Res directions(Map<String, String> q) {
        double[] from = endpoint(q.get("origin"));
        double[] to = endpoint(q.get("destination"));
        if (from == null || to == null) return json(200, jo("status", "NOT_FOUND", "routes", new JsonArray()));
        List<double[]> pts = line(from, to, 10);
        // Unlike Google's road routing, the length is the straight-line distance times 1.3 and the
        // time assumes 25 km/h; the path is the straight line from line(), split into ten equal
        // steps.
        double km = Runs.km(from[0], from[1], to[0], to[1]) * 1.3;
        long metres = Math.round(km * 1000);
        long seconds = Math.round(km / 25.0 * 3600);
        JsonArray steps = new JsonArray();
        for (int i = 0; i + 1 < pts.size(); i++) {
            double[] a = pts.get(i);
            double[] b = pts.get(i + 1);
            List<double[]> seg = new ArrayList<>();
            seg.add(a);
            seg.add(b);
            steps.add(jo("distance", jo("text", fmtKm(metres / (pts.size() - 1)), "value", metres / (pts.size() - 1)),
                    "duration", jo("text", fmtMin(seconds / (pts.size() - 1)), "value", seconds / (pts.size() - 1)),
                    "start_location", location(a[0], a[1]), "end_location", location(b[0], b[1]),
                    "polyline", jo("points", encode(seg)), "html_instructions", "Continue", "travel_mode", "DRIVING"));
        }
        JsonObject leg = jo("distance", jo("text", fmtKm(metres), "value", metres),
                "duration", jo("text", fmtMin(seconds), "value", seconds),
                "start_address", nearestAddress(from), "end_address", nearestAddress(to),
                "start_location", location(from[0], from[1]), "end_location", location(to[0], to[1]), "steps", steps);
        JsonObject bounds = jo("northeast", location(Math.max(from[0], to[0]), Math.max(from[1], to[1])),
                "southwest", location(Math.min(from[0], to[0]), Math.min(from[1], to[1])));
        JsonObject route = jo("summary", "Stub route", "bounds", bounds, "legs", ja(leg),
                "overview_polyline", jo("points", encode(pts)), "warnings", new JsonArray(), "waypoint_order", new JsonArray());
        return json(200, jo("status", "OK", "routes", ja(route), "geocoded_waypoints", new JsonArray()));
    }

    static String nearestAddress(double[] at) {
        Object[] pl = sortedBy(at).get(0);
        return Runs.km(at[0], at[1], (Double) pl[4], (Double) pl[5]) < 0.5 ? address(pl) : "Paris, France";
    }

    static String fmtKm(long m) {
        return m < 1000 ? m + " m" : String.format(java.util.Locale.US, "%.1f km", m / 1000.0);
    }

    static String fmtMin(long s) {
        return Math.max(1, Math.round(s / 60.0)) + " mins";
    }

    /** n+1 points on the straight line from a to b, with a slight bend so it looks like a road. */
    static List<double[]> line(double[] a, double[] b, int n) {
        List<double[]> r = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            double bend = Math.sin(t * Math.PI) * 0.0015;
            r.add(new double[]{a[0] + (b[0] - a[0]) * t + bend, a[1] + (b[1] - a[1]) * t});
        }
        return r;
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> pts) {
        StringBuilder s = new StringBuilder();
        long pLat = 0;
        long pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - pLat, s);
            encodeValue(lng - pLng, s);
            pLat = lat;
            pLng = lng;
        }
        return s.toString();
    }

    private static void encodeValue(long v, StringBuilder s) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            s.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        s.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- Stripe

    static Res stripe(Req req) {
        // No Stripe key is required, unlike Stripe, which answers 401 to a request without a valid
        // key.
        if (!"tokens".equals(req.parts.length > 1 ? req.parts[1] : "")) throw new ApiError(404, "common.notFound", req.path);
        if ("GET".equals(req.method) && req.parts.length > 2) {
            JsonObject t = stripeTokens.get(req.parts[2]);
            if (t == null) return stripeError(404, "invalid_request_error", "resource_missing", "No such token", "id");
            return json(200, tokenAnswer(req.parts[2], t));
        }
        Map<String, String> f = new HashMap<>(req.query);
        String body = new String(req.body, StandardCharsets.UTF_8);
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            try {
                f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        String number = f.getOrDefault("card[number]", "").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return stripeError(402, "card_error", "incorrect_number", "Your card number is incorrect.", "number");
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(f.getOrDefault("card[exp_month]", "").trim());
            year = Integer.parseInt(f.getOrDefault("card[exp_year]", "").trim());
        } catch (NumberFormatException e) {
            return stripeError(402, "card_error", "invalid_expiry_month", "Your card's expiration date is invalid.", "exp_month");
        }
        if (year < 100) year += 2000;
        if (month < 1 || month > 12) {
            return stripeError(402, "card_error", "invalid_expiry_month", "Your card's expiration month is invalid.", "exp_month");
        }
        Calendar now = Calendar.getInstance();
        int cy = now.get(Calendar.YEAR);
        int cm = now.get(Calendar.MONTH) + 1;
        if (year < cy || (year == cy && month < cm)) {
            return stripeError(402, "card_error", "expired_card", "Your card has expired.", "exp_year");
        }
        String cvc = f.get("card[cvc]");
        if (cvc != null && !cvc.matches("\\d{3,4}")) {
            return stripeError(402, "card_error", "invalid_cvc", "Your card's security code is invalid.", "cvc");
        }
        String brand = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : number.startsWith("6") ? "Discover" : "Unknown";
        String id = "tok_stub" + (++tokenSeq);
        // Funding is always "credit" and country always "FR", whereas Stripe derives them from the
        // card's issuer. The fingerprint is the number's hash code, and the CVC counts as "pass"
        // whenever it has three or four digits.
        JsonObject card = jo("brand", brand, "last4", number.substring(number.length() - 4), "exp_month", month,
                "exp_year", year, "funding", "credit", "country", "FR", "cvc_check", cvc == null ? "unchecked" : "pass",
                "fingerprint", Integer.toHexString(number.hashCode()), "tokenId", id, "name", f.get("card[name]"),
                "address_zip", f.get("card[address_zip]"), "address_country", f.get("card[address_country]"));
        // Tokens stay stored until reset and can be fetched any number of times with "used" false,
        // whereas a Stripe token can be used once.
        stripeTokens.put(id, card);
        return json(200, tokenAnswer(id, card));
    }

    private static JsonObject tokenAnswer(String id, JsonObject card) {
        JsonObject c = card.deepCopy();
        c.addProperty("id", "card_" + id.substring(4));
        c.addProperty("object", "card");
        c.remove("tokenId");
        return jo("id", id, "object", "token", "type", "card", "livemode", false, "used", false,
                "created", System.currentTimeMillis() / 1000, "card", c);
    }

    static boolean luhn(String n) {
        int sum = 0;
        boolean dbl = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    private static Res stripeError(int status, String type, String code, String message, String param) {
        return json(status, jo("error", jo("type", type, "code", code, "message", message, "param", param)));
    }
}
