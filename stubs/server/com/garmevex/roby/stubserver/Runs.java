// Stand-in for the back end's run rules: estimates and fixed-price packages from a small price
// table (haversine distance), run requests through their statuses (dispatch to available drivers
// near the pick-up, accept, pick-up, drop-off, payment online or by code, ratings, cancels,
// refusals, feedback), the realtime tree the app listens to (rtRunRequests/<id>/status,
// rtUsers/<driverId>/rtRunRequests, tracking/<driverId>/position,
// rtUsers/<id>/checkedInTaxiRank) and the pushes to the other side's devices.
package com.garmevex.roby.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.garmevex.roby.stubserver.StubServer.*;

class Runs {

    /** Price table in cents: take-on, per km by day, per km by night, minimum; seats. */
    static final Object[][] PRICES = {
            {"classic", 250, 110, 140, 800, 4},
            {"break", 300, 125, 155, 900, 4},
            {"van", 400, 160, 200, 1200, 7},
            {"premium", 500, 200, 250, 1500, 4},
            {"smallTaxi", 260, 115, 145, 800, 4},
            {"bigTaxi", 400, 160, 200, 1200, 7},
            {"delivery", 300, 100, 130, 700, 0}};
    static final String[] CLIENT_TYPES = {"classic", "break", "van", "premium"};
    /** Fixed-price trips from the city: name, category, subcategory, destination, price of a classic car. */
    static final Object[][] PACKAGES = {
            {"airportCdg", "airports", "cdg", "Paris Charles de Gaulle Airport", 49.0097, 2.5479, 5500},
            {"airportOrly", "airports", "orly", "Paris Orly Airport", 48.7262, 2.3652, 3800},
            {"gareDeLyon", "trainStations", "gareDeLyon", "Gare de Lyon", 48.8443, 2.3744, 1800},
            {"gareDuNord", "trainStations", "gareDuNord", "Gare du Nord", 48.8809, 2.3553, 1800},
            {"cityTrip", "trip", "city", "Eiffel Tower", 48.8584, 2.2945, 2500}};
    static final String ACTIVE = " new notifying notified scheduled clientPickedUp clientDroppedOff paymentPending ";
    static final String BUSY = " scheduled clientPickedUp clientDroppedOff paymentPending ";
    static final long REMIND_BEFORE_MS = 3600000;
    static final long NOTIFYING_TIMEOUT_MS = Long.getLong("stubserver.notifyingTimeout", 300) * 1000;

    static final Map<String, JsonObject> runs = new LinkedHashMap<>();
    static final Map<String, Set<String>> notified = new HashMap<>();
    static final Map<String, Set<String>> refused = new HashMap<>();
    static final Set<String> approachingSent = new HashSet<>();
    /** Driver id -> {rankId, at} of the taxi rank the driver is checked in at. */
    static final Map<String, JsonObject> checkIns = new LinkedHashMap<>();
    private static ScheduledExecutorService timers;

    static synchronized ScheduledExecutorService timers() {
        if (timers == null) {
            timers = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stub-server-timers");
                t.setDaemon(true);
                return t;
            });
        }
        return timers;
    }

    static synchronized void stopTimers() {
        if (timers != null) timers.shutdownNow();
        timers = null;
    }

    // ---------------------------------------------------------------- distances and prices

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double[] pos(JsonObject place) {
        JsonObject p = obj(place.get("position"));
        if (!p.has("latitude") || !p.has("longitude")) return null;
        return new double[]{num(p, "latitude", 0), num(p, "longitude", 0)};
    }

    static JsonObject price(long cents, String code) {
        String symbol = "EUR".equals(code) ? "€" : "USD".equals(code) ? "$" : "GBP".equals(code) ? "£" : code;
        return jo("amount", cents, "currency", jo("symbol", symbol, "code", code));
    }

    static double rate(String currency) {
        if (currency == null) return 1;
        switch (currency.toUpperCase()) {
            case "USD": return 1.1;
            case "GBP": return 0.85;
            case "MAD": return 10.8;
            case "CHF": return 0.95;
            default: return 1;
        }
    }

    static boolean night(long at) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        c.setTimeInMillis(at);
        int h = c.get(Calendar.HOUR_OF_DAY);
        return h >= 20 || h < 7;
    }

    static Object[] priceRow(String type) {
        for (Object[] p : PRICES) if (p[0].equals(type)) return p;
        return PRICES[0];
    }

    /** The package whose destination is the run's destination, when the pick-up is in the city. */
    static Object[] packageFor(double[] from, double[] to) {
        if (km(from[0], from[1], WebApis.CENTER_LAT, WebApis.CENTER_LNG) > 15) return null;
        for (Object[] p : PACKAGES) {
            if (km(to[0], to[1], (Double) p[4], (Double) p[5]) < 1.5) return p;
        }
        return null;
    }

    static JsonObject priceRange(String type, String runType, double distanceKm, long at, Object[] pack, String convert) {
        Object[] row = priceRow(type);
        boolean night = night(at);
        long cents = (Integer) row[1] + Math.round(distanceKm * (Integer) (night ? row[3] : row[2]));
        cents = Math.max(cents, (Integer) row[4]);
        long min = Math.round(cents / 10.0) * 10;
        long max = Math.round(cents * 1.2 / 10.0) * 10;
        String conv = convert == null || convert.isEmpty() ? "EUR" : convert.toUpperCase();
        double r = rate(conv);
        JsonObject v = jo("min", price(min, "EUR"), "max", price(max, "EUR"), "type", night ? "night" : "day",
                "maxSeats", row[5], "minInConvertedCurrency", price(Math.round(min * r), conv),
                "maxInConvertedCurrency", price(Math.round(max * r), conv), "runType", runType, "name", type);
        if (pack != null) {
            long p = Math.round((Integer) pack[6] * ((Integer) row[4] / 800.0));
            v.add("package", price(p, "EUR"));
            v.add("packageInConvertedCurrency", price(Math.round(p * r), conv));
        }
        return v;
    }

    /** Fills distance, time, polyline and prices of a run body from its places. */
    static void estimate(JsonObject run) {
        JsonObject from = obj(run.get("from"));
        JsonObject to = obj(run.get("to"));
        double[] f = pos(from);
        if (f == null) throw new ApiError(400, "common.invalidParameter", "The pick-up place has no position");
        if (km(f[0], f[1], WebApis.CENTER_LAT, WebApis.CENTER_LNG) > 60) {
            throw new ApiError(400, "runRequest.outsideArea", "The pick-up is outside the service area");
        }
        double[] t = pos(to);
        boolean delivery = "delivery".equals(str(run, "type"));
        String runType = delivery ? "delivery" : "ride";
        run.addProperty("type", runType);
        long at = System.currentTimeMillis();
        String desired = str(run, "desiredPickupDate");
        if (bool(run, "delayed") && desired != null) at = parseDate(desired, at);
        double distance = t == null ? 0 : km(f[0], f[1], t[0], t[1]) * 1.3;
        Object[] pack = t == null ? null : packageFor(f, t);
        run.addProperty("distance", Math.round(distance * 100) / 100.0);
        run.addProperty("estimatedTime", (int) Math.round(distance / 25.0 * 3600));
        run.addProperty("country", "FR");
        if (t != null) run.addProperty("polyline", WebApis.encode(WebApis.line(f, t, 8)));
        String convert = str(run, "convertCurrency");
        JsonArray pricing = new JsonArray();
        if (delivery) {
            pricing.add(priceRange("delivery", runType, distance, at, pack, convert));
        } else {
            for (String type : CLIENT_TYPES) pricing.add(priceRange(type, runType, distance, at, pack, convert));
        }
        run.add("estimatedPricing", pricing);
        String vt = str(run, "vehicleType");
        JsonObject chosen = pricing.get(0).getAsJsonObject();
        for (JsonElement e : pricing) if (str(obj(e), "name").equals(vt)) chosen = obj(e);
        run.add("estimatedPrice", chosen.deepCopy());
    }

    static long parseDate(String s, long def) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + (s.contains(".") ? ".SSS" : "") + "X");
            return f.parse(s).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- documents

    static JsonObject runResource(String id) {
        return resource("RunRequest", id, runs.get(id).deepCopy(), null);
    }

    static Res runDoc(String id) {
        return api(doc(runResource(id), null, null));
    }

    static String clientOf(JsonObject run) {
        return str(obj(obj(run.get("client")).get("data")), "id");
    }

    static String driverOf(JsonObject run) {
        return str(obj(obj(run.get("driver")).get("data")), "id");
    }

    static JsonObject userData(String userId, boolean driver) {
        JsonObject u = Api.users.get(userId);
        JsonObject d = new JsonObject();
        if (u == null) return d;
        for (String k : new String[]{"firstname", "lastname", "email", "phoneNumber", "gender", "picture"}) {
            if (u.has(k)) d.add(k, u.get(k));
        }
        d.addProperty("shortId", str(u, driver ? "driverShortId" : "clientShortId"));
        d.addProperty("nbRates", (int) num(u, driver ? "driverNbRates" : "clientNbRates", 0));
        d.addProperty("rate", num(u, driver ? "driverRate" : "clientRate", 0));
        if (driver) {
            JsonObject dr = obj(u.get("driver"));
            for (String k : new String[]{"driverLicence", "taxiLicence", "taxiNumber", "wifi"}) {
                if (dr.has(k)) d.add(k, dr.get(k));
            }
            JsonObject ci = checkIns.get(userId);
            if (ci != null) {
                d.add("checkedInTaxiRank", jo("taxiRankName", str(ci, "name"), "taxiRankId", str(ci, "rankId"),
                        "checkInAt", str(ci, "at"), "rank", rankOf(userId), "totalDrivers", driversAt(str(ci, "rankId")).size()));
            }
        }
        return d;
    }

    // ---------------------------------------------------------------- statuses, tree, pushes

    static void setStatus(String id, String status, List<String> tags, String comment) {
        JsonObject run = runs.get(id);
        run.addProperty("status", status);
        JsonArray history = run.has("statusHistory") ? run.getAsJsonArray("statusHistory") : new JsonArray();
        JsonObject h = jo("status", status, "at", date(System.currentTimeMillis()));
        if (comment != null) h.addProperty("comment", comment);
        if (tags != null) h.add("tags", GSON.toJsonTree(tags));
        history.add(h);
        run.add("statusHistory", history);
        dbPut("rtRunRequests/" + id + "/status", el(status));
        dbPut("rtRunRequests/" + id + "/updatedAt", el(System.currentTimeMillis()));
    }

    static boolean busy(String driverId) {
        for (JsonObject r : runs.values()) {
            if (driverId.equals(driverOf(r)) && BUSY.contains(" " + str(r, "status") + " ")) return true;
        }
        return false;
    }

    static boolean fits(String driverId, JsonObject run) {
        String vt = str(run, "vehicleType");
        if ("delivery".equals(str(run, "type")) || vt == null || vt.isEmpty() || "unknown".equals(vt)) return true;
        return vt.equals(Api.vehicleType(driverId));
    }

    /** Offers a notifying run to one more driver: tree entry and push. */
    static void offer(String runId, String driverId) {
        Set<String> n = notified.computeIfAbsent(runId, k -> new HashSet<>());
        if (!n.add(driverId)) return;
        JsonObject run = runs.get(runId);
        dbPut("rtUsers/" + driverId + "/rtRunRequests/" + runId, el(parseDate(str(run, "createdAt"), System.currentTimeMillis())));
        String from = str(obj(run.get("from")), "address");
        Api.notifyUser(driverId, "driverNewRunAvailable", runId, "New run", "A client is waiting" + (from == null ? "" : " at " + from));
    }

    static void withdraw(String runId, String driverId) {
        dbPut("rtUsers/" + driverId + "/rtRunRequests/" + runId, null);
    }

    static void withdrawAll(String runId) {
        for (String d : notified.getOrDefault(runId, new HashSet<>())) withdraw(runId, d);
    }

    /** Offers the run to every available, free, fitting driver near the pick-up. */
    static void dispatch(String runId) {
        JsonObject run = runs.get(runId);
        double[] f = pos(obj(run.get("from")));
        if (f == null) return;
        Set<String> no = refused.getOrDefault(runId, new HashSet<>());
        for (String d : Api.driversNear(f[0], f[1], 10, clientOf(run))) {
            if (!no.contains(d) && !busy(d) && fits(d, run)) offer(runId, d);
        }
    }

    static boolean notifying(JsonObject run) {
        return " new notifying notified ".contains(" " + str(run, "status") + " ");
    }

    static void driverMoved(String driverId, JsonObject p) {
        for (Map.Entry<String, JsonObject> e : runs.entrySet()) {
            JsonObject run = e.getValue();
            String st = str(run, "status");
            if (driverId.equals(driverOf(run)) && (" scheduled clientPickedUp ".contains(" " + st + " "))) {
                dbPut("tracking/" + driverId + "/position", jo("latitude", String.valueOf(num(p, "latitude", 0)),
                        "longitude", String.valueOf(num(p, "longitude", 0)), "bearing", String.valueOf(num(p, "bearing", 0))));
                double[] f = pos(obj(run.get("from")));
                if ("scheduled".equals(st) && f != null && !approachingSent.contains(e.getKey())
                        && km(f[0], f[1], num(p, "latitude", 0), num(p, "longitude", 0)) <= 0.3) {
                    approachingSent.add(e.getKey());
                    Api.notifyUser(clientOf(run), "clientDriverApproaching", e.getKey(), "Your driver is near", "Your driver is arriving");
                }
            }
        }
        if (Api.available(driverId)) driverBecameAvailable(driverId);
    }

    /** The driver app writes tracking/<driverId>/position itself during a scheduled run. */
    static void trackingWritten(String driverId) {
        JsonObject p = obj(dbGet("tracking/" + driverId + "/position"));
        if (!p.has("latitude") || Api.users.get(driverId) == null) return;
        JsonObject point = Api.point(p);
        Api.moved(driverId, point);
        driverMoved(driverId, point);
    }

    static void driverBecameAvailable(String driverId) {
        if (busy(driverId) || !Api.available(driverId) || !Api.positions.containsKey(driverId)) return;
        JsonObject p = Api.positions.get(driverId);
        for (Map.Entry<String, JsonObject> e : runs.entrySet()) {
            JsonObject run = e.getValue();
            double[] f = pos(obj(run.get("from")));
            if (!notifying(run) || f == null || driverId.equals(clientOf(run))) continue;
            if (refused.getOrDefault(e.getKey(), new HashSet<>()).contains(driverId) || !fits(driverId, run)) continue;
            if (km(f[0], f[1], num(p, "latitude", 0), num(p, "longitude", 0)) <= 10) offer(e.getKey(), driverId);
        }
    }

    static void driverBecameUnavailable(String driverId) {
        for (Map.Entry<String, JsonObject> e : runs.entrySet()) {
            if (notifying(e.getValue()) && notified.getOrDefault(e.getKey(), new HashSet<>()).remove(driverId)) {
                withdraw(e.getKey(), driverId);
            }
        }
    }

    // ---------------------------------------------------------------- REST

    static Res handle(Req req) {
        String p1 = req.parts.length > 1 ? req.parts[1] : "";
        String p2 = req.parts.length > 2 ? req.parts[2] : null;
        if ("GET".equals(req.method) && p2 == null && ("client".equals(p1) || "driver".equals(p1))) {
            return list(req, "driver".equals(p1));
        }
        if ("POST".equals(req.method) && "estimate".equals(p1)) {
            Api.meId(req);
            JsonObject run = req.attrs().deepCopy();
            estimate(run);
            run.addProperty("status", "new");
            return api(doc(resource("RunRequest", "estimate-" + Api.nextId(), run, null), null, null));
        }
        if ("POST".equals(req.method) && p2 == null && (p1.isEmpty() || "ride".equals(p1) || "delivery".equals(p1))) {
            return create(req, p1);
        }
        if (p2 == null) throw new ApiError(404, "common.notFound", "No route " + req.path);
        JsonObject run = runs.get(p1);
        if (run == null) throw new ApiError(404, "runRequest.notFound", "No run request " + p1);
        String me = Api.meId(req);
        boolean isClient = me.equals(clientOf(run));
        boolean isDriver = me.equals(driverOf(run));
        boolean offered = notified.getOrDefault(p1, new HashSet<>()).contains(me);
        String status = str(run, "status");
        JsonObject a = req.attrs();
        JsonObject pay = obj(a.get("payment"));
        switch (p2) {
            case "client":
                if (!isClient) throw new ApiError(403, "auth.forbidden", "Not your run request");
                return runDoc(p1);
            case "driver":
                if (!isDriver && !offered) throw new ApiError(403, "auth.forbidden", "Not your run request");
                return runDoc(p1);
            case "client-cancel": {
                if (!isClient) throw new ApiError(403, "auth.forbidden", "Not your run request");
                String next = notifying(run) ? "clientCancelledBeforeScheduled" : "scheduled".equals(status) || booked(run)
                        ? "clientCancelledAfterScheduled" : "clientPickedUp".equals(status) ? "clientCancelledAfterPickedUp" : null;
                if (next == null) throw invalidStatus(status);
                withdrawAll(p1);
                setStatus(p1, next, null, null);
                run.add("clientCancel", jo("value", 0));
                String d = driverOf(run);
                if (d != null) Api.notifyUser(d, "driverRunRequestCanceledByClient", p1, "Run cancelled", "The client cancelled the run");
                return runDoc(p1);
            }
            case "driver-cancel":
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!" scheduled clientPickedUp ".contains(" " + status + " ")) throw invalidStatus(status);
                setStatus(p1, "driverCancelled", null, null);
                run.add("driverCancel", jo("value", 0));
                dbPut("tracking/" + me, null);
                Api.notifyUser(clientOf(run), "clientRunRequestCanceledByDriver", p1, "Run cancelled", "The driver cancelled the run");
                return runDoc(p1);
            case "driver-refuse":
                if (!offered || !notifying(run)) throw invalidStatus(status);
                refused.computeIfAbsent(p1, k -> new HashSet<>()).add(me);
                notified.get(p1).remove(me);
                withdraw(p1, me);
                return runDoc(p1);
            case "driver-accept": {
                if (!p1.equals(str(obj(req.bodyJson().get("data")), "id"))) {
                    throw new ApiError(400, "common.invalidParameter", "The body must name the run request");
                }
                if (!notifying(run)) {
                    if (driverOf(run) != null) throw new ApiError(409, "runRequest.alreadyAccepted", "Another driver took this run");
                    throw invalidStatus(status);
                }
                if (!offered) throw new ApiError(403, "auth.forbidden", "This run was not offered to you");
                if (busy(me)) throw new ApiError(409, "runRequest.invalidRunRequestStatus", "Finish your current run first");
                withdrawAll(p1);
                notified.remove(p1);
                run.add("driver", jo("data", ref("User", me)));
                JsonObject dd = userData(me, true);
                dd.addProperty("isFavoriteDriver", Api.favourites.getOrDefault(clientOf(run), new ArrayList<>()).contains(me));
                run.add("driverData", dd);
                JsonObject vehicle = obj(obj(Api.users.get(me).get("driver")).get("vehicle"));
                if (vehicle.size() > 0) run.add("vehicle", vehicle);
                JsonObject accept = obj(a.get("driverAcceptPosition"));
                if (!accept.has("latitude") && Api.positions.containsKey(me)) accept = Api.positions.get(me);
                if (accept.has("latitude")) {
                    run.add("driverAcceptPosition", Api.point(accept));
                    Api.positions.putIfAbsent(me, Api.point(accept));
                    double[] f = pos(obj(run.get("from")));
                    double d = km(f[0], f[1], num(accept, "latitude", 0), num(accept, "longitude", 0)) * 1.3;
                    run.add("clientWaiting", jo("distance", Math.round(d * 1000), "estimatedTime", Math.round(d / 25.0 * 3600)));
                    JsonObject p = Api.positions.get(me);
                    dbPut("tracking/" + me + "/position", jo("latitude", String.valueOf(num(p, "latitude", 0)),
                            "longitude", String.valueOf(num(p, "longitude", 0)), "bearing", String.valueOf(num(p, "bearing", 0))));
                }
                taxiRankCheckOut(me);
                // A run for later is booked ("completed" for the app) until its pick-up comes.
                setStatus(p1, isComing(run) ? "completed" : "scheduled", null, null);
                Api.notifyUser(clientOf(run), "clientRunRequestAccepted", p1, "Driver found",
                        str(dd, "firstname") + " accepted your run");
                return runDoc(p1);
            }
            case "driver-pickup":
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!"scheduled".equals(status)) throw invalidStatus(status);
                setStatus(p1, "clientPickedUp", null, null);
                return runDoc(p1);
            case "driver-dropoff":
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!"clientPickedUp".equals(status)) throw invalidStatus(status);
                dbPut("tracking/" + me, null);
                setStatus(p1, "clientDroppedOff", null, null);
                return runDoc(p1);
            case "driver-start-payment": {
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!" clientDroppedOff paymentPending ".contains(" " + status + " ")) throw invalidStatus(status);
                JsonObject est = obj(run.get("estimatedPrice"));
                long max = (long) num(obj(est.get("max")), "amount", 0);
                if (est.has("package")) max = Math.max(max, (long) num(obj(est.get("package")), "amount", 0));
                long amount = (long) num(obj(pay.get("driverAmount")), "amount", num(obj(est.get("min")), "amount", 0));
                if (amount <= 0 || (max > 0 && amount > max * 3)) {
                    throw new ApiError(400, "runRequest.amountTooHigh", "The amount is far above the estimate");
                }
                JsonObject payment = obj(run.get("payment"));
                payment.add("driverAmount", price(amount, "EUR"));
                run.add("payment", payment);
                setStatus(p1, "paymentPending", null, null);
                Api.notifyUser(clientOf(run), "clientPaymentPending", p1, "Payment", "Your run is over, please pay the driver");
                return runDoc(p1);
            }
            case "client-validate-payment": {
                if (!isClient) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!"paymentPending".equals(status)) throw invalidStatus(status);
                JsonObject payment = obj(run.get("payment"));
                String method = str(pay, "method") == null ? "cash" : str(pay, "method");
                long amount = (long) num(obj(pay.get("clientAmount")), "amount",
                        num(obj(pay.get("chargedAmount")), "amount", num(obj(payment.get("driverAmount")), "amount", 0)));
                if (amount < num(obj(payment.get("driverAmount")), "amount", 0)) {
                    throw new ApiError(400, "payment.amountTooLow", "The amount is below the driver's amount");
                }
                if ("stripe".equals(method)) {
                    String cardId = str(obj(pay.get("stripe")), "cardId");
                    if (cardId == null || !Api.cards.getOrDefault(me, new HashMap<>()).containsKey(cardId)) {
                        throw new ApiError(400, "payment.cardNotFound", "Choose one of your cards");
                    }
                    payment.add("stripe", jo("cardId", cardId));
                }
                payment.addProperty("method", method);
                payment.add("clientAmount", price(amount, "EUR"));
                payment.add("chargedAmount", price(amount, "EUR"));
                run.add("payment", payment);
                setStatus(p1, "clientPaymentValidated", null, null);
                return runDoc(p1);
            }
            case "driver-check-payment": {
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!" clientDroppedOff paymentPending ".contains(" " + status + " ")) throw invalidStatus(status);
                JsonObject payment = obj(run.get("payment"));
                long cents = checkCode(str(pay, "clientCode"), str(payment, "clientSecret"));
                if (cents < 0) throw new ApiError(400, "runRequest.invalidClientCode", "This code is not valid for this run");
                payment.addProperty("clientCode", str(pay, "clientCode"));
                payment.addProperty("method", str(pay, "method") == null ? "stripe" : str(pay, "method"));
                payment.add("clientAmount", price(cents, "EUR"));
                run.add("payment", payment);
                return runDoc(p1);
            }
            case "driver-validate-payment": {
                if (!isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                if (!" clientDroppedOff paymentPending clientPaymentValidated ".contains(" " + status + " ")) throw invalidStatus(status);
                JsonObject payment = obj(run.get("payment"));
                String method = str(pay, "method") != null ? str(pay, "method") : str(payment, "method");
                JsonObject amount = obj(payment.get("clientAmount"));
                if (amount.size() == 0) amount = obj(pay.get("clientAmount"));
                if (amount.size() == 0) amount = obj(payment.get("driverAmount"));
                payment.addProperty("method", method == null ? "cash" : method);
                payment.add("clientAmount", amount);
                payment.add("chargedAmount", amount);
                if (!payment.has("driverAmount")) payment.add("driverAmount", amount);
                run.add("payment", payment);
                if (!"clientPaymentValidated".equals(status)) setStatus(p1, "driverPaymentValidated", null, null);
                return runDoc(p1);
            }
            case "client-rate":
            case "driver-rate": {
                boolean byClient = "client-rate".equals(p2);
                if (byClient ? !isClient : !isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                String own = byClient ? "clientRatingCompleted" : "driverRatingCompleted";
                String other = byClient ? "driverRatingCompleted" : "clientRatingCompleted";
                if (!" clientDroppedOff paymentPending clientPaymentValidated driverPaymentValidated ".contains(" " + status + " ")
                        && !other.equals(status)) {
                    throw invalidStatus(status);
                }
                JsonObject rate = obj(a.get(byClient ? "clientRate" : "driverRate"));
                double value = num(rate, "value", 0);
                if (value < 1 || value > 5) throw new ApiError(400, "common.invalidParameter", "A rate is from 1 to 5");
                run.add(byClient ? "clientRate" : "driverRate", rate.deepCopy());
                String rated = byClient ? driverOf(run) : clientOf(run);
                JsonObject ru = Api.users.get(rated);
                if (ru != null) {
                    String nbKey = byClient ? "driverNbRates" : "clientNbRates";
                    String rateKey = byClient ? "driverRate" : "clientRate";
                    int nb = (int) num(ru, nbKey, 0);
                    ru.addProperty(rateKey, Math.round((num(ru, rateKey, 0) * nb + value) / (nb + 1) * 100) / 100.0);
                    ru.addProperty(nbKey, nb + 1);
                }
                if (byClient) {
                    JsonObject dd = obj(a.get("driverData"));
                    if (dd.has("isFavoriteDriver") && rated != null) {
                        List<String> favs = Api.favourites.computeIfAbsent(me, k -> new ArrayList<>());
                        favs.remove(rated);
                        if (bool(dd, "isFavoriteDriver")) favs.add(rated);
                        obj(run.get("driverData")).addProperty("isFavoriteDriver", bool(dd, "isFavoriteDriver"));
                    }
                }
                setStatus(p1, other.equals(status) ? "completed" : own, null, null);
                return runDoc(p1);
            }
            case "client-feedback":
            case "driver-feedback": {
                boolean byClient = "client-feedback".equals(p2);
                if (byClient ? !isClient : !isDriver) throw new ApiError(403, "auth.forbidden", "Not your run request");
                String key = status.contains("Cancelled") || status.startsWith("aborted")
                        ? (byClient ? "clientCancel" : "driverCancel") : (byClient ? "clientRate" : "driverRate");
                JsonObject target = obj(run.get(key));
                if (a.has("tags")) target.add("tags", a.get("tags"));
                if (str(a, "comment") != null) target.addProperty("comment", str(a, "comment"));
                if (!target.has("value")) target.addProperty("value", 0);
                run.add(key, target);
                JsonObject attrs = jo("tags", a.has("tags") ? a.get("tags") : new JsonArray(), "comment", str(a, "comment"));
                return api(doc(resource("RunRequest", p1, attrs, null), null, null));
            }
            default:
                throw new ApiError(404, "common.notFound", "No route " + req.path);
        }
    }

    static ApiError invalidStatus(String status) {
        return new ApiError(409, "runRequest.invalidRunRequestStatus", "Not possible while the run is " + status);
    }

    /** The amount in cents an offline code carries, or -1 when the code does not match the secret. */
    static long checkCode(String code, String secret) {
        if (code == null || secret == null) return -1;
        try {
            long v = Long.parseLong(code.trim().toLowerCase(), 36);
            long cents = v >> 16;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((cents + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return (v & 0xFFFF) == Integer.parseInt(hex.substring(0, 4), 16) ? cents : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static Res create(Req req, String type) {
        String me = Api.meId(req);
        JsonObject client = Api.user(me);
        JsonObject run = req.attrs().deepCopy();
        for (String k : new String[]{"driver", "driverData", "payment", "statusHistory", "driverRate", "clientRate",
                "driverCancel", "clientCancel", "shortId", "createdAt", "vehicle", "clientWaiting"}) {
            run.remove(k);
        }
        if (!type.isEmpty()) run.addProperty("type", type);
        boolean pro = bool(run, "isClientPro");
        int active = 0;
        for (JsonObject r : runs.values()) {
            if (me.equals(clientOf(r)) && ACTIVE.contains(" " + str(r, "status") + " ") && !isComing(r)) active++;
        }
        int max = pro ? 3 : 1;
        if (!bool(run, "delayed") && active >= max) {
            throw new ApiError(409, "runRequest.alreadyHasActiveRunRequest", "You already have a run in progress");
        }
        estimate(run);
        String id = Api.nextId();
        long now = System.currentTimeMillis();
        run.addProperty("createdAt", date(now));
        run.addProperty("shortId", "R" + id + Long.toString(now % 1000, 36).toUpperCase());
        run.add("client", jo("data", ref("User", me)));
        run.add("clientData", userData(me, false));
        double[] f = pos(obj(run.get("from")));
        JsonObject cp = Api.positions.containsKey(me) ? Api.positions.get(me) : jo("latitude", f[0], "longitude", f[1], "bearing", 0);
        run.add("clientCreatePosition", Api.point(cp));
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 16; i++) secret.append(Integer.toHexString(Api.RANDOM.nextInt(16)));
        boolean hasCard = !Api.cards.getOrDefault(me, new HashMap<>()).isEmpty();
        run.add("payment", jo("method", "cash", "clientSecret", secret.toString(),
                "availableMethods", jo("cash", true, "stripe", hasCard), "currency", jo("symbol", "€", "code", "EUR")));
        run.addProperty("status", "new");
        run.add("statusHistory", new JsonArray());
        runs.put(id, run);
        setStatus(id, "notifying", null, null);
        dispatch(id);
        if (!bool(run, "delayed")) {
            timers().schedule(() -> {
                synchronized (LOCK) {
                    JsonObject r = runs.get(id);
                    if (r != null && notifying(r)) {
                        withdrawAll(id);
                        setStatus(id, "abortedBeforeScheduled", null, "No driver accepted in time");
                        Api.notifyUser(clientOf(r), "clientRunRequestAborted", id, "No driver", "No driver is available right now");
                    }
                }
            }, NOTIFYING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } else {
            // A coming run is recalled to its client, and to its driver once one took it, an hour
            // before pickup (at once when the pickup is nearer).
            long at = parseDate(str(run, "desiredPickupDate") == null ? "" : str(run, "desiredPickupDate"), now) - REMIND_BEFORE_MS;
            timers().schedule(() -> {
                synchronized (LOCK) {
                    JsonObject r = runs.get(id);
                    if (r == null || !ACTIVE.contains(" " + str(r, "status") + " ")) return;
                    Api.notifyUser(clientOf(r), "clientRemindComingRunRequest", id, "Coming run", "Your run is in less than an hour");
                    if (driverOf(r) != null) {
                        Api.notifyUser(driverOf(r), "driverRemindComingRunRequest", id, "Coming run", "Your run is in less than an hour");
                    }
                }
            }, Math.max(0, at - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        }
        return runDoc(id);
    }

    /** A run not over yet: under way, or booked for later. */
    static boolean active(JsonObject run) {
        return ACTIVE.contains(" " + str(run, "status") + " ") || booked(run);
    }

    /** A run for later that a driver took, its pick-up still to come. */
    static boolean booked(JsonObject run) {
        return "completed".equals(str(run, "status")) && isComing(run);
    }

    static boolean isComing(JsonObject run) {
        return bool(run, "delayed") && parseDate(str(run, "desiredPickupDate") == null ? "" : str(run, "desiredPickupDate"), 0)
                > System.currentTimeMillis();
    }

    private static Res list(Req req, boolean asDriver) {
        String me = Api.meId(req);
        JsonObject filter;
        try {
            filter = req.query.containsKey("filter") ? JsonParser.parseString(req.query.get("filter")).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "common.invalidParameter", "filter must be a JSON object");
        }
        String period = str(filter, "period");
        String pro = str(filter, "isClientPro");
        int page = (int) num(jo("p", req.query.get("page[number]")), "p", 0);
        int size = (int) num(jo("p", req.query.get("page[size]")), "p", 20);
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : runs.entrySet()) {
            JsonObject r = e.getValue();
            if (!me.equals(asDriver ? driverOf(r) : clientOf(r))) continue;
            boolean active = active(r);
            if ("current".equals(period) && !(active && !isComing(r))) continue;
            if ("coming".equals(period) && !(active && isComing(r))) continue;
            if ("finished".equals(period) && active) continue;
            if (pro != null && !pro.equals(String.valueOf(bool(r, "isClientPro")))) continue;
            ids.add(0, e.getKey());
        }
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(ids.size(), (page + 1) * size); i++) data.add(runResource(ids.get(i)));
        JsonObject meta = jo("total", ids.size());
        if (asDriver) charged(me, meta);
        return api(doc(data, null, meta));
    }

    /** The charged amounts of a driver's finished runs picked up today, this week, this year and in all. */
    private static void charged(String driverId, JsonObject meta) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        now.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar at = (Calendar) now.clone();
        long[] sums = new long[4];
        String code = "EUR";
        for (JsonObject r : runs.values()) {
            JsonObject paid = obj(obj(r.get("payment")).get("chargedAmount"));
            if (!driverId.equals(driverOf(r)) || active(r) || !paid.has("amount")) continue;
            String pickup = str(r, "desiredPickupDate");
            at.setTimeInMillis(parseDate(pickup == null ? "" : pickup, parseDate(str(r, "createdAt"), 0)));
            long cents = (long) num(paid, "amount", 0);
            boolean year = at.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            if (year && at.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) sums[0] += cents;
            if (at.getWeekYear() == now.getWeekYear() && at.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) sums[1] += cents;
            if (year) sums[2] += cents;
            sums[3] += cents;
            if (str(obj(paid.get("currency")), "code") != null) code = str(obj(paid.get("currency")), "code");
        }
        meta.add("dayChargedAmount", price(sums[0], code));
        meta.add("weekChargedAmount", price(sums[1], code));
        meta.add("yearChargedAmount", price(sums[2], code));
        meta.add("totalChargedAmount", price(sums[3], code));
    }

    // ---------------------------------------------------------------- packages

    static Res packages(Req req) {
        Api.meId(req);
        JsonObject a = req.attrs();
        JsonObject p = obj(a.get("position"));
        JsonArray data = new JsonArray();
        Map<String, JsonObject> sorting = new LinkedHashMap<>();
        boolean inCity = p.has("latitude") && km(num(p, "latitude", 0), num(p, "longitude", 0), WebApis.CENTER_LAT, WebApis.CENTER_LNG) <= 15;
        if (inCity) {
            JsonObject fromGroup = jo("id", "paris", "name", "Paris", "description", "Paris city",
                    "position", jo("latitude", WebApis.CENTER_LAT, "longitude", WebApis.CENTER_LNG, "bearing", 0));
            for (Object[] pk : PACKAGES) {
                String id = (String) pk[0];
                JsonObject to = jo("id", pk[2], "name", pk[3], "description", pk[3],
                        "position", jo("latitude", pk[4], "longitude", pk[5], "bearing", 0));
                data.add(resource("RegionGroupSettings", id, jo("name", id, "description", "Fixed price to " + pk[3],
                        "from", fromGroup, "to", to, "subcategories", ja(pk[2]), "categories", ja(pk[1])), null));
                JsonObject s = sorting.computeIfAbsent((String) pk[1], k -> jo("name", k, "subcategories", new JsonArray(),
                        "packages", new JsonObject()));
                s.getAsJsonArray("subcategories").add((String) pk[2]);
                s.getAsJsonObject("packages").add((String) pk[2], ja(id));
            }
        }
        JsonArray sort = new JsonArray();
        for (JsonObject s : sorting.values()) sort.add(s);
        return api(doc(data, null, jo("sorting", sort)));
    }

    // ---------------------------------------------------------------- taxi ranks

    static List<String> driversAt(String rankId) {
        List<String> r = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : checkIns.entrySet()) if (rankId.equals(str(e.getValue(), "rankId"))) r.add(e.getKey());
        return r;
    }

    static int rankOf(String driverId) {
        JsonObject ci = checkIns.get(driverId);
        return ci == null ? 0 : driversAt(str(ci, "rankId")).indexOf(driverId) + 1;
    }

    static Res taxiRankCheckIn(String me, JsonObject a, boolean checkOnly) {
        JsonObject p = obj(a.get("position"));
        Object[] rank = null;
        if (p.has("latitude")) {
            for (Object[] r : WebApis.TAXI_RANKS) {
                if (km(num(p, "latitude", 0), num(p, "longitude", 0), (Double) r[2], (Double) r[3]) * 1000 <= (Integer) r[4]) rank = r;
            }
            Api.moved(me, Api.point(p));
        }
        JsonObject current = checkIns.get(me);
        if (checkOnly) {
            if (current == null) throw new ApiError(400, "taxiRank.notCheckedIn", "You are not checked in at a taxi rank");
            if (rank == null || !rank[0].equals(str(current, "rankId"))) {
                taxiRankCheckOut(me);
                throw new ApiError(400, "taxiRank.notCheckedIn", "You left the taxi rank");
            }
        } else {
            if (rank == null) throw new ApiError(404, "taxiRank.notFound", "No taxi rank here");
            if (current == null || !rank[0].equals(str(current, "rankId"))) {
                taxiRankCheckOut(me);
                checkIns.put(me, jo("rankId", rank[0], "name", rank[1], "at", date(System.currentTimeMillis())));
            }
        }
        writeRanks();
        JsonObject ci = checkIns.get(me);
        JsonObject attrs = jo("id", str(ci, "rankId"), "name", str(ci, "name"));
        Api.user(me).add("checkedInTaxiRank", resource("TaxiRank", str(ci, "rankId"), attrs.deepCopy(), null));
        return api(doc(resource("TaxiRank", str(ci, "rankId"), attrs, null), null, null));
    }

    static void taxiRankCheckOut(String me) {
        if (checkIns.remove(me) == null) return;
        JsonObject u = Api.users.get(me);
        if (u != null) u.remove("checkedInTaxiRank");
        dbPut("rtUsers/" + me + "/checkedInTaxiRank", null);
        writeRanks();
    }

    /** Every checked-in driver's node: rank name, place in the queue and queue length. */
    static void writeRanks() {
        for (Map.Entry<String, JsonObject> e : checkIns.entrySet()) {
            JsonObject ci = e.getValue();
            dbPut("rtUsers/" + e.getKey() + "/checkedInTaxiRank", jo("id", str(ci, "rankId"), "taxiRankId", str(ci, "rankId"),
                    "name", str(ci, "name"), "taxiRankName", str(ci, "name"), "checkInAt", str(ci, "at"),
                    "rank", rankOf(e.getKey()), "totalDrivers", driversAt(str(ci, "rankId")).size()));
        }
    }
}
