// Stand-in for the app's own REST API (the paths of RetrofitApi), except the run requests
// (Runs.java): installations with their config/dico meta, login, phone validation, users,
// notifications, sponsorship, around-me, taxi ranks, Stripe cards, plans and subscriptions.
// JSON:API documents in and out; `Authorization: token <identity token>` names the caller.
package com.garmevex.roby.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.garmevex.roby.stubserver.StubServer.*;

class Api {

    static final SecureRandom RANDOM = new SecureRandom();
    /** Seconds between two code requests for one phone; quota of requests per phone per hour. */
    static final long PHONE_MIN_INTERVAL_MS = Long.getLong("stubserver.phoneMinInterval", 30) * 1000;
    static final int PHONE_MAX_PER_HOUR = 5;

    static final Map<String, JsonObject> installations = new LinkedHashMap<>();
    /** Installation id -> identity uid of the user logged in on it. */
    static final Map<String, String> installationUid = new HashMap<>();
    static final Map<String, Boolean> installationInArea = new HashMap<>();
    static final Map<String, JsonObject> users = new LinkedHashMap<>();
    static final Map<String, List<String>> favourites = new HashMap<>();
    /** User id -> last position {latitude, longitude, bearing}. */
    static final Map<String, JsonObject> positions = new HashMap<>();
    static final Map<String, Long> positionAt = new HashMap<>();
    static final Map<String, JsonObject> phoneCodes = new LinkedHashMap<>();
    static final Map<String, List<Long>> phoneRequests = new HashMap<>();
    static final Map<String, Long> phoneNextRequest = new HashMap<>();
    static final Map<String, List<JsonObject>> notifications = new HashMap<>();
    static final Map<String, Map<String, JsonObject>> cards = new HashMap<>();
    static final Map<String, Map<String, JsonObject>> subscriptions = new HashMap<>();
    private static int seq = 0;

    static String nextId() {
        return Integer.toString(++seq);
    }

    static Res handle(Req req) {
        String p0 = req.parts[0];
        String p1 = req.parts.length > 1 ? req.parts[1] : "";
        switch (p0) {
            case "auth":
                return auth(req, req.path.substring(5));
            case "application":
                if ("init".equals(p1)) return init(req);
                if ("sponsoring-link".equals(p1)) {
                    String me = meId(req);
                    return api(doc(resource("ApplicationSponsoringLink", me,
                            jo("url", "http://localhost:" + StubServer.port + "/sponsor?userId=" + me), null), null, null));
                }
                if ("packages".equals(p1)) return Runs.packages(req);
                break;
            case "installations":
                if ("PATCH".equals(req.method) && req.parts.length == 2) return updateInstallation(req, p1);
                break;
            case "users":
                return users(req);
            case "stripe":
                return stripe(req);
            case "run-requests":
                return Runs.handle(req);
            default:
                break;
        }
        throw new ApiError(404, "common.notFound", "No route " + req.method + " " + req.path);
    }

    // ---------------------------------------------------------------- callers

    static Account caller(Req req) {
        String h = req.auth == null ? "" : req.auth.trim();
        if (h.toLowerCase().startsWith("token ")) h = h.substring(6).trim();
        else if (h.toLowerCase().startsWith("bearer ")) h = h.substring(7).trim();
        Account a = accountOf(h);
        JsonObject p = jwtPayload(h);
        if (a == null && p != null && accounts.containsKey(str(p, "uid"))) {
            // A known account with an expired token: a 403 makes the app refresh its token.
            throw new ApiError(403, "auth.expiredToken", "The identity token has expired");
        }
        if (a == null) throw new ApiError(401, "auth.invalidFirebaseId", "Missing or invalid identity token");
        return a;
    }

    static String userIdOfUid(String uid) {
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (uid.equals(str(e.getValue(), "firebaseId"))) return e.getKey();
        }
        return null;
    }

    static String meId(Req req) {
        String id = userIdOfUid(caller(req).uid);
        if (id == null) throw new ApiError(404, "auth.userNotFound", "No user for this identity");
        return id;
    }

    static JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new ApiError(404, "common.notFound", "No user " + id);
        return u;
    }

    /** The path id, "me" naming the caller; only the caller may act on himself. */
    static String selfId(Req req, String id) {
        String me = meId(req);
        if (!"me".equals(id) && !me.equals(id)) throw new ApiError(403, "auth.forbidden", "Not your account");
        return me;
    }

    static JsonObject userResource(String id, JsonArray included) {
        JsonObject attrs = user(id).deepCopy();
        JsonObject rels = new JsonObject();
        for (Map.Entry<String, String> e : installationUid.entrySet()) {
            if (e.getValue().equals(str(attrs, "firebaseId"))) rels.add("installation", jo("data", ref("Installation", e.getKey())));
        }
        JsonArray favs = new JsonArray();
        for (String f : favourites.getOrDefault(id, new ArrayList<>())) {
            if (!users.containsKey(f)) continue;
            favs.add(ref("User", f));
            if (included != null) included.add(resource("User", f, publicUser(f), null));
        }
        rels.add("clientFavoriteDrivers", jo("data", favs));
        return resource("User", id, attrs, rels);
    }

    /** What another user may see of a user. */
    static JsonObject publicUser(String id) {
        JsonObject u = user(id);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"firstname", "lastname", "gender", "picture", "driverShortId", "clientShortId",
                "driverRate", "clientRate", "driverNbRates", "clientNbRates", "isDriver", "isClient"}) {
            if (u.has(k)) r.add(k, u.get(k));
        }
        JsonObject driver = obj(u.get("driver"));
        if (driver.has("vehicle")) r.add("driver", jo("vehicle", driver.get("vehicle")));
        return r;
    }

    static Res userDoc(String id) {
        JsonArray inc = new JsonArray();
        JsonObject data = userResource(id, inc);
        return api(doc(data, inc, null));
    }

    /** Device tokens of the installations the user is logged in on. */
    static List<String> deviceTokens(String userId) {
        List<String> r = new ArrayList<>();
        JsonObject u = users.get(userId);
        if (u == null) return r;
        String uid = str(u, "firebaseId");
        for (Map.Entry<String, String> e : installationUid.entrySet()) {
            if (e.getValue().equals(uid)) {
                String t = str(installations.get(e.getKey()), "deviceToken");
                if (t != null && !r.contains(t)) r.add(t);
            }
        }
        return r;
    }

    /** Sends a push to the user's devices and keeps it as a notification of the user. */
    static void notifyUser(String userId, String status, String runId, String title, String body) {
        notifyUser(userId, status, runId, title, body, "default");
    }

    /** The same with the in-app behaviour: "pushOverview" shows the long texts when opened. */
    static void notifyUser(String userId, String status, String runId, String title, String body, String behavior) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("status", status);
        data.put("runRequestId", runId == null ? "" : runId);
        data.put("longTitle", title);
        data.put("longBody", body);
        data.put("inAppBehavior", behavior);
        // Kept in the user's list below: the app marks it unread.
        data.put("dataType", "persistent");
        for (String t : deviceTokens(userId)) push(t, data, title, body);
        JsonObject n = jo("type", "single", "status", "new", "createdAt", date(System.currentTimeMillis()),
                "locale", "en", "inAppBehavior", behavior,
                "payload", jo("data", jo("inAppBehavior", behavior, "longTitle", title, "longBody", body),
                        "notification", jo("title", title, "body", body)));
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, resource("Notification", nextId(), n, null));
    }

    // ---------------------------------------------------------------- installations

    static JsonObject region() {
        return jo("areaLevel1", "Ile-de-France", "areaLevel2", "Paris", "countryName", "FR", "place", "Paris",
                "zipcode", "75001", "city", "Paris");
    }

    private static JsonObject installation(String id) {
        JsonObject i = installations.get(id);
        if (i == null) {
            // A device keeps its installation id across restarts of this stand-in: an unknown id is
            // registered again rather than refused.
            i = new JsonObject();
            installations.put(id, i);
        }
        return i;
    }

    private static void applyInstallation(String id, JsonObject in, Req req) {
        JsonObject inst = installation(id);
        for (String k : new String[]{"locale", "deviceToken", "deviceUdid", "mobileVersion", "rawRegion"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) inst.add(k, in.get(k));
        }
        if (str(inst, "locale") != null) inst.addProperty("language", str(inst, "locale").split("[_-]")[0]);
        inst.add("region", region());
        JsonObject pos = obj(in.get("position"));
        if (pos.has("latitude")) {
            double d = Runs.km(num(pos, "latitude", 0), num(pos, "longitude", 0), WebApis.CENTER_LAT, WebApis.CENTER_LNG);
            installationInArea.put(id, d < 60);
        }
        // A device token belongs to one installation only.
        String token = str(inst, "deviceToken");
        if (token != null) {
            for (Map.Entry<String, JsonObject> e : installations.entrySet()) {
                if (!e.getKey().equals(id) && token.equals(str(e.getValue(), "deviceToken"))) e.getValue().remove("deviceToken");
            }
        }
        Account a = req.auth == null ? null : accountOf(req.auth.replaceFirst("(?i)^(token|bearer) ", ""));
        if (a != null && userIdOfUid(a.uid) != null) link(id, a.uid);
    }

    /** Logs the user in on the installation; rtUsers/<userId>/installationId names his last one. */
    static void link(String installationId, String uid) {
        installationUid.put(installationId, uid);
        dbPut("rtUsers/" + userIdOfUid(uid) + "/installationId", el(installationId));
    }

    private static JsonObject meta(String installationId) {
        return Settings.meta(installationInArea.getOrDefault(installationId, true));
    }

    private static Res init(Req req) {
        JsonObject a = req.attrs();
        String id = str(obj(obj(req.rels().get("installation")).get("data")), "id");
        if (id == null) id = UUID.randomUUID().toString();
        applyInstallation(id, a, req);
        JsonObject attrs = a.deepCopy();
        attrs.remove("installation");
        JsonArray inc = new JsonArray();
        inc.add(resource("Installation", id, installations.get(id).deepCopy(), null));
        return api(doc(resource("ApplicationInitAction", id, attrs, jo("installation", jo("data", ref("Installation", id)))),
                inc, meta(id)));
    }

    private static Res updateInstallation(Req req, String id) {
        applyInstallation(id, req.attrs(), req);
        return api(doc(resource("Installation", id, installations.get(id).deepCopy(), null), null, meta(id)));
    }

    // ---------------------------------------------------------------- auth

    private static Res auth(Req req, String op) {
        JsonObject a = req.attrs();
        switch (op) {
            case "login": {
                String me = meId(req);
                JsonObject u = user(me);
                String inst = str(a, "installation");
                if (inst != null) link(inst, str(u, "firebaseId"));
                u.addProperty("lastLoginAt", date(System.currentTimeMillis()));
                JsonArray inc = new JsonArray();
                inc.add(userResource(me, inc));
                JsonObject attrs = jo("installation", inst, "as", str(a, "as"));
                return api(doc(resource("LoginAction", me, attrs, jo("me", jo("data", ref("User", me)))), inc, null));
            }
            case "logout": {
                String me = meId(req);
                JsonObject u = user(me);
                u.addProperty("lastLogoutAt", date(System.currentTimeMillis()));
                installationUid.values().removeIf(v -> v.equals(str(u, "firebaseId")));
                return api(doc(resource("LogoutAction", me, new JsonObject(), null), null, null));
            }
            case "check-login": {
                String inst = str(a, "installation");
                Account acc = accountOf(req.auth == null ? null : req.auth.replaceFirst("(?i)^(token|bearer) ", ""));
                boolean logged = inst != null && acc != null && acc.uid.equals(installationUid.get(inst));
                return api(doc(resource("CheckLoginAction", inst, jo("installation", inst, "isLogged", logged), null), null, null));
            }
            case "phone-validation/request":
                return phoneRequest(req, a);
            case "phone-validation/check":
                return phoneCheck(a);
            default:
                throw new ApiError(404, "common.notFound", "No route auth/" + op);
        }
    }

    private static Res phoneRequest(Req req, JsonObject a) {
        String phone = str(a, "phone");
        if (phone == null || !phone.replace(" ", "").matches("\\+[1-9][0-9]{6,14}")) {
            throw new ApiError(400, "auth.invalidPhoneNumber", "Phone number must be in international form");
        }
        phone = phone.replace(" ", "");
        String mode = str(a, "mode") == null ? "sms" : str(a, "mode");
        String owner = userWithPhone(phone);
        Account acc = req.auth == null ? null : accountOf(req.auth.replaceFirst("(?i)^(token|bearer) ", ""));
        if (owner != null && (acc == null || !acc.uid.equals(str(users.get(owner), "firebaseId")))) {
            throw new ApiError(409, "auth.phoneNumberAlreadyRegistered", "This phone number already has an account");
        }
        long now = System.currentTimeMillis();
        Long next = phoneNextRequest.get(phone);
        if (next != null && now < next) {
            throw new ApiError(429, "auth.phoneNumberValidationRequestMinTimeQuotaExceeded", "Wait before asking a new code");
        }
        List<Long> times = phoneRequests.computeIfAbsent(phone, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 3600000L);
        if (times.size() >= PHONE_MAX_PER_HOUR) {
            throw new ApiError(429, "auth.phoneNumberValidationRequestMaxRequestQuotaExceeded", "Too many codes asked for this phone");
        }
        times.add(now);
        // A new request replaces any code still pending for the same phone.
        final String ph = phone;
        phoneCodes.values().removeIf(c -> ph.equals(str(c, "phone")));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(RANDOM.nextInt(10));
        String codeToken = UUID.randomUUID().toString();
        long nextAt = now + PHONE_MIN_INTERVAL_MS;
        phoneNextRequest.put(phone, nextAt);
        phoneCodes.put(codeToken, jo("phone", phone, "code", code.toString(), "codeToken", codeToken, "mode", mode,
                "expiresAt", now + 600000L, "attempts", 0));
        System.out.println("[stub-server] phone code for " + phone + " (" + mode + "): " + code);
        JsonObject attrs = jo("phone", phone, "installation", str(a, "installation"), "codeToken", codeToken,
                "mode", mode, "nextRequestAvailableAt", nextAt);
        return api(doc(resource("PhoneValidationRequestAction", codeToken, attrs, null), null, null));
    }

    private static Res phoneCheck(JsonObject a) {
        String codeToken = str(a, "codeToken");
        JsonObject c = codeToken == null ? null : phoneCodes.get(codeToken);
        if (c == null || num(c, "expiresAt", 0) < System.currentTimeMillis() || num(c, "attempts", 0) >= 5) {
            throw new ApiError(400, "auth.invalidPhoneValidationCodeToken", "This code has expired, ask a new one");
        }
        if (!str(c, "code").equals(str(a, "code"))) {
            c.addProperty("attempts", (int) num(c, "attempts", 0) + 1);
            throw new ApiError(400, "auth.invalidPhoneValidationCode", "Wrong code");
        }
        phoneCodes.remove(codeToken);
        long now = System.currentTimeMillis() / 1000;
        String token = jwt(jo("phone", str(c, "phone"), "iat", now, "exp", now + 3600), "stub-phone");
        JsonObject attrs = jo("codeToken", codeToken, "code", str(a, "code"), "validationToken", token);
        return api(doc(resource("PhoneValidationCheckAction", codeToken, attrs, null), null, null));
    }

    /** The pending codes, for the start and tests: {phone: {code, codeToken, mode}}. */
    static JsonObject phoneCodes() {
        JsonObject r = new JsonObject();
        for (JsonObject c : phoneCodes.values()) {
            r.add(str(c, "phone"), jo("code", str(c, "code"), "codeToken", str(c, "codeToken"), "mode", str(c, "mode")));
        }
        return r;
    }

    static String userWithPhone(String phone) {
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (phone.equals(str(e.getValue(), "phoneNumber"))) return e.getKey();
        }
        return null;
    }

    /** A phone number may only be set with a valid, unexpired validation token for that number. */
    private static void checkPhone(Req req, String userId, String phone) {
        if (phone == null || phone.isEmpty()) return;
        if (userId != null && phone.equals(str(users.get(userId), "phoneNumber"))) return;
        String owner = userWithPhone(phone);
        if (owner != null && !owner.equals(userId)) {
            throw new ApiError(409, "auth.phoneNumberAlreadyRegistered", "This phone number already has an account");
        }
        JsonObject p = jwtPayload(str(req.meta(), "phoneValidationToken"));
        if (p == null || !phone.equals(str(p, "phone")) || num(p, "exp", 0) * 1000 < System.currentTimeMillis()) {
            throw new ApiError(400, "auth.phoneNumberNotValidated", "The phone number is not validated");
        }
    }

    // ---------------------------------------------------------------- users

    static final String[] SERVER_OWNED = {"firebaseId", "clientShortId", "driverShortId", "driverNbRates", "clientNbRates",
            "driverRate", "clientRate", "driverSponsorCode", "stripeCustomerId", "driverHasValidSubscription",
            "sponsorGodfather", "createdRegion", "checkedInTaxiRank", "runRequests", "lastLoginAt", "lastLogoutAt",
            "hasSocialRegistration", "driverStatus", "cancel_at_period_end", "notificationId", "sponsorGodfatherId", "isClientPro"};

    private static String shortId(String prefix) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < 5; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static Res users(Req req) {
        int n = req.parts.length;
        if (n == 1) {
            if ("POST".equals(req.method)) return createUser(req);
            throw new ApiError(405, "common.methodNotAllowed", req.method + " users");
        }
        String id = req.parts[1];
        if (n == 2) {
            switch (req.method) {
                case "GET": {
                    meId(req);
                    String uid = "me".equals(id) ? meId(req) : id;
                    if (uid.equals(meId(req))) return userDoc(uid);
                    return api(doc(resource("User", uid, publicUser(uid), null), null, null));
                }
                case "PATCH":
                    return updateUser(req, selfId(req, id));
                case "DELETE": {
                    String me = selfId(req, id);
                    String uid = str(users.get(me), "firebaseId");
                    users.remove(me);
                    installationUid.values().removeIf(v -> v.equals(uid));
                    for (List<String> f : favourites.values()) f.remove(me);
                    return noContent();
                }
                default:
                    break;
            }
        }
        String action = req.path.substring(("users/" + id + "/").length());
        if ("me".equals(id) && "validate-email".equals(action)) {
            Account acc = caller(req);
            acc.emailVerified = true;
            System.out.println("[stub-server] validation mail for " + acc.email);
            return noContent();
        }
        String me = selfId(req, id);
        JsonObject u = user(me);
        JsonObject a = req.attrs();
        switch (action) {
            case "driver-position":
            case "client-position":
                return position(me, a, "driver-position".equals(action));
            case "transfer-to-driver":
                u.addProperty("isDriver", true);
                u.addProperty("isClient", false);
                if (!u.has("driverShortId")) u.addProperty("driverShortId", shortId("D"));
                completeness(u);
                return noContent();
            case "transfer-to-client":
                u.addProperty("isClient", true);
                u.addProperty("isDriver", false);
                u.addProperty("isDriverAvailable", false);
                Runs.driverBecameUnavailable(me);
                if (!u.has("clientShortId")) u.addProperty("clientShortId", shortId("C"));
                return noContent();
            case "notifications": {
                int page = (int) num(jo("p", req.query.get("page[number]")), "p", 0);
                int size = (int) num(jo("p", req.query.get("page[size]")), "p", 20);
                List<JsonObject> all = notifications.getOrDefault(me, new ArrayList<>());
                JsonArray data = new JsonArray();
                for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) data.add(all.get(i));
                return api(doc(data, null, jo("total", all.size())));
            }
            case "update-notification-status": {
                String nid = str(a, "notificationId");
                for (JsonObject note : notifications.getOrDefault(me, new ArrayList<>())) {
                    if (str(note, "id").equals(nid)) {
                        JsonObject na = note.getAsJsonObject("attributes");
                        na.addProperty("status", str(a, "status") == null ? "read" : str(a, "status"));
                        na.addProperty("statusChangedAt", date(System.currentTimeMillis()));
                        return noContent();
                    }
                }
                throw new ApiError(404, "notification.notFound", "No notification " + nid);
            }
            case "sponsorship": {
                String god = str(a, "sponsorGodfatherId");
                if (u.has("sponsorGodfather")) throw new ApiError(409, "sponsorship.alreadySponsored", "Already sponsored");
                if (god == null || god.equals(me) || !users.containsKey(god)) {
                    throw new ApiError(400, "sponsorship.invalidSponsorGodfather", "Unknown sponsor");
                }
                u.add("sponsorGodfather", resource("User", god, publicUser(god), null));
                notifyUser(god, "sponsorshipNewGodchild", null, "New godchild", str(u, "firstname") + " joined with your link", "pushOverview");
                return noContent();
            }
            case "around-me":
                return aroundMe(me, a);
            case "taxi-rank/check-in":
                return Runs.taxiRankCheckIn(me, a, false);
            case "taxi-rank/check":
                return Runs.taxiRankCheckIn(me, a, true);
            case "taxi-rank/check-out":
                Runs.taxiRankCheckOut(me);
                return noContent();
            default:
                throw new ApiError(404, "common.notFound", "No route users/{id}/" + action);
        }
    }

    private static Res createUser(Req req) {
        Account acc = caller(req);
        if (userIdOfUid(acc.uid) != null) throw new ApiError(409, "auth.alreadyRegistered", "This account already exists");
        JsonObject a = req.attrs().deepCopy();
        for (String k : SERVER_OWNED) a.remove(k);
        checkPhone(req, null, str(a, "phoneNumber"));
        String id = nextId();
        a.addProperty("firebaseId", acc.uid);
        if (str(a, "email") == null && acc.email != null) a.addProperty("email", acc.email);
        if (!bool(a, "isClient") && !bool(a, "isDriver")) a.addProperty("isClient", true);
        a.addProperty("clientShortId", shortId("C"));
        a.addProperty("driverShortId", shortId("D"));
        a.addProperty("driverSponsorCode", shortId("S"));
        a.addProperty("driverNbRates", 0);
        a.addProperty("clientNbRates", 0);
        a.addProperty("driverRate", 0.0);
        a.addProperty("clientRate", 0.0);
        a.addProperty("hasSocialRegistration", !"password".equals(acc.providerId) && !"anonymous".equals(acc.providerId));
        a.addProperty("lastLoginAt", date(System.currentTimeMillis()));
        a.add("createdRegion", region());
        a.remove("isDriverAvailable");
        a.addProperty("driverHasValidSubscription", false);
        // Every user has a client profile (the ride criteria he asks for) and a gender, unknown until told.
        if (!a.has("client")) a.add("client", jo("desiredCriterias", new JsonArray()));
        if (!a.has("gender")) a.addProperty("gender", "unknown");
        completeness(a);
        users.put(id, a);
        String inst = str(obj(obj(req.rels().get("installation")).get("data")), "id");
        if (inst != null) link(inst, acc.uid);
        setFavourites(id, req.rels());
        return userDoc(id);
    }

    private static Res updateUser(Req req, String id) {
        JsonObject u = user(id);
        JsonObject a = req.attrs().deepCopy();
        for (String k : SERVER_OWNED) a.remove(k);
        // Availability is declared by a DriverAvailability body only: a User body always carries
        // the flag, whatever the driver chose.
        if (!"DriverAvailability".equals(str(obj(req.bodyJson().get("data")), "type"))) a.remove("isDriverAvailable");
        a.remove("driverProfileCompleted");
        a.remove("clientProfileCompleted");
        checkPhone(req, id, str(a, "phoneNumber"));
        boolean wasAvailable = available(id);
        deepMerge(u, a);
        completeness(u);
        setFavourites(id, req.rels());
        String inst = str(obj(obj(req.rels().get("installation")).get("data")), "id");
        if (inst != null) link(inst, str(u, "firebaseId"));
        boolean isAvailable = available(id);
        if (isAvailable && !wasAvailable) Runs.driverBecameAvailable(id);
        if (!isAvailable && wasAvailable) Runs.driverBecameUnavailable(id);
        return userDoc(id);
    }

    private static void setFavourites(String id, JsonObject rels) {
        JsonElement f = obj(rels.get("clientFavoriteDrivers")).get("data");
        if (f == null || !f.isJsonArray()) return;
        List<String> ids = new ArrayList<>();
        for (JsonElement e : f.getAsJsonArray()) {
            String fid = str(obj(e), "id");
            if (fid != null && users.containsKey(fid) && !fid.equals(id) && !ids.contains(fid)) ids.add(fid);
        }
        favourites.put(id, ids);
    }

    static JsonObject point(JsonObject p) {
        return jo("latitude", num(p, "latitude", 0), "longitude", num(p, "longitude", 0), "bearing", num(p, "bearing", 0));
    }

    static String vehicleType(String userId) {
        String t = str(obj(obj(obj(users.get(userId)).get("driver")).get("vehicle")), "type");
        return t != null && " break classic premium van bigTaxi delivery smallTaxi ".contains(" " + t + " ") ? t : "classic";
    }

    /** Available drivers with a known position within km of the point, nearest first. */
    static List<String> driversNear(double lat, double lng, double km, String except) {
        List<String> r = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            String id = e.getKey();
            JsonObject p = positions.get(id);
            if (id.equals(except) || p == null || !available(id)) continue;
            if (Runs.km(lat, lng, num(p, "latitude", 0), num(p, "longitude", 0)) <= km) r.add(id);
        }
        r.sort((x, y) -> Double.compare(Runs.km(lat, lng, num(positions.get(x), "latitude", 0), num(positions.get(x), "longitude", 0)),
                Runs.km(lat, lng, num(positions.get(y), "latitude", 0), num(positions.get(y), "longitude", 0))));
        return r;
    }

    /** Paths in a user of the driver fields the registration form requires (Settings.REQUIRED). */
    static final String[][] DRIVER_REQUIRED = {{"firstname"}, {"lastname"}, {"driver", "taxiLicence", "number"},
            {"driver", "driverLicence", "number"}, {"driver", "vehicle", "type"}, {"driver", "vehicle", "brand"},
            {"driver", "vehicle", "licencePlate"}, {"driver", "vehicle", "seatNumber"}};

    static boolean filled(JsonObject u, String... path) {
        JsonElement e = u;
        for (String k : path) e = obj(e).get(k);
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().trim().isEmpty());
    }

    /** Profile completeness is the server's: a complete driver profile is validated at once. */
    static void completeness(JsonObject u) {
        u.addProperty("clientProfileCompleted", filled(u, "firstname") && filled(u, "lastname"));
        boolean driver = true;
        for (String[] p : DRIVER_REQUIRED) driver &= filled(u, p);
        u.addProperty("driverProfileCompleted", driver);
        if (bool(u, "isDriver") && !u.has("driverStatus")) u.addProperty("driverStatus", "new");
        if (bool(u, "isDriver") && driver && "new".equals(str(u, "driverStatus"))) u.addProperty("driverStatus", "validated");
        // A driver has his driver part, empty until the registration steps fill it.
        if (bool(u, "isDriver") && !u.has("driver")) u.add("driver", new JsonObject());
    }

    /**
     * A driver takes runs when validated and available: declared so (a DriverAvailability update), or,
     * never having declared it, sending his positions (the app's position service runs while he works).
     */
    static boolean available(String id) {
        JsonObject u = users.get(id);
        if (u == null || !bool(u, "isDriver") || !"validated".equals(str(u, "driverStatus"))) return false;
        if (u.has("isDriverAvailable")) return bool(u, "isDriverAvailable");
        Long at = positionAt.get(id);
        return at != null && System.currentTimeMillis() - at < 300000;
    }

    static void moved(String id, JsonObject p) {
        positions.put(id, p);
        positionAt.put(id, System.currentTimeMillis());
    }

    private static Res position(String me, JsonObject a, boolean driver) {
        JsonObject p = point(obj(a.get("position")));
        moved(me, p);
        JsonArray drivers = new JsonArray();
        if (driver) {
            Runs.driverMoved(me, p);
        } else {
            for (String d : driversNear(num(p, "latitude", 0), num(p, "longitude", 0), 10, me)) {
                drivers.add(jo("id", d, "position", positions.get(d), "vehicleType", vehicleType(d)));
            }
        }
        JsonObject attrs = a.deepCopy();
        return api(doc(resource("RtPositionAction", me, attrs, null), null, jo("drivers", drivers)));
    }

    private static Res aroundMe(String me, JsonObject a) {
        JsonObject p = point(obj(a.get("position")));
        moved(me, p);
        JsonArray data = new JsonArray();
        String type = str(a, "type");
        if (type == null || "driver".equals(type)) {
            for (String d : driversNear(num(p, "latitude", 0), num(p, "longitude", 0), 5, me)) {
                data.add(resource("User", d, jo("id", d, "position", positions.get(d), "vehicleType", vehicleType(d)), null));
            }
        }
        return api(doc(data, null, null));
    }

    // ---------------------------------------------------------------- Stripe cards, plans, subscriptions

    static JsonArray plans() {
        JsonArray r = new JsonArray();
        r.add(plan("premiumMonthly", "Premium monthly", 2900, 0));
        r.add(plan("premiumYearly", "Premium yearly", 29000, 20));
        return r;
    }

    private static JsonObject plan(String id, String name, int base, int discountPercent) {
        int discount = base * discountPercent / 100;
        JsonObject cur = jo("symbol", "€", "code", "EUR");
        return resource("StripePlan", id, jo("id", id, "name", name,
                "baseAmount", jo("amount", base, "currency", cur), "discountAmount", jo("amount", discount, "currency", cur),
                "totalAmount", jo("amount", base - discount, "currency", cur), "discountPercent", discountPercent,
                "currency", "eur"), null);
    }

    private static Res stripe(Req req) {
        String me = meId(req);
        JsonObject u = user(me);
        String kind = req.parts.length > 1 ? req.parts[1] : "";
        String id = req.parts.length > 2 ? req.parts[2] : null;
        JsonObject a = req.attrs();
        if ("plans".equals(kind)) return api(doc(plans(), null, null));
        // The customer id is built from the user id on the first card or subscription call, while
        // Stripe gives customers random ids.
        if (!u.has("stripeCustomerId")) u.addProperty("stripeCustomerId", "cus_" + me);
        String customer = str(u, "stripeCustomerId");
        if ("cards".equals(kind)) {
            Map<String, JsonObject> mine = cards.computeIfAbsent(me, k -> new LinkedHashMap<>());
            if (id == null && "GET".equals(req.method)) return api(doc(list("StripeCard", mine), null, null));
            if (id == null && "POST".equals(req.method)) {
                JsonObject card = WebApis.stripeTokens.remove(str(a, "tokenId"));
                if (card == null) throw new ApiError(400, "payment.cardDeclined", "Unknown or used card token");
                // Stripe's test number 4000 0000 0000 0002 is declined when attached.
                if ("0002".equals(str(card, "last4")) && "Visa".equals(str(card, "brand"))) {
                    throw new ApiError(402, "payment.cardDeclined", "Your card was declined");
                }
                String cid = "card_" + nextId();
                card.addProperty("customer", customer);
                if (str(a, "name") != null) card.addProperty("name", str(a, "name"));
                card.addProperty("default", mine.isEmpty() || bool(a, "default"));
                if (bool(card, "default")) for (JsonObject c : mine.values()) c.addProperty("default", false);
                mine.put(cid, card);
                return api(doc(resource("StripeCard", cid, card, null), null, null));
            }
            JsonObject card = mine.get(id);
            if (card == null) throw new ApiError(404, "payment.cardNotFound", "No card " + id);
            switch (req.method) {
                case "GET":
                    return api(doc(resource("StripeCard", id, card, null), null, null));
                case "PATCH":
                    if (bool(a, "default")) {
                        for (JsonObject c : mine.values()) c.addProperty("default", false);
                        card.addProperty("default", true);
                    }
                    for (String k : new String[]{"name", "exp_month", "exp_year", "address_city", "address_country",
                            "address_line1", "address_line2", "address_state", "address_zip"}) {
                        if (a.has(k)) card.add(k, a.get(k));
                    }
                    return api(doc(resource("StripeCard", id, card, null), null, null));
                case "DELETE":
                    mine.remove(id);
                    if (bool(card, "default") && !mine.isEmpty()) mine.values().iterator().next().addProperty("default", true);
                    return noContent();
                default:
                    break;
            }
        }
        if ("subscriptions".equals(kind)) {
            Map<String, JsonObject> mine = subscriptions.computeIfAbsent(me, k -> new LinkedHashMap<>());
            if (id == null && "GET".equals(req.method)) return api(doc(list("StripeSubscription", mine), null, null));
            if (id == null && "POST".equals(req.method)) {
                String planId = str(a, "planId");
                JsonObject plan = null;
                for (JsonElement p : plans()) if (str(obj(p), "id").equals(planId)) plan = obj(p);
                if (plan == null) throw new ApiError(400, "stripe.planNotFound", "No plan " + planId);
                Map<String, JsonObject> myCards = cards.getOrDefault(me, new HashMap<>());
                String cardId = str(a, "cardId");
                if (cardId == null) {
                    for (Map.Entry<String, JsonObject> c : myCards.entrySet()) if (bool(c.getValue(), "default")) cardId = c.getKey();
                }
                if (cardId == null || !myCards.containsKey(cardId)) throw new ApiError(400, "payment.missingCard", "Add a card first");
                int now = (int) (System.currentTimeMillis() / 1000);
                // Periods here are a fixed 30 or 365 days, counted in seconds from now. Stripe
                // moves monthly and yearly periods by calendar month and year, so a period end
                // here can be days away from a real one.
                int period = planId.endsWith("Yearly") ? 365 * 86400 : 30 * 86400;
                // Card and subscription ids come from the shared counter (card_7, then sub_8),
                // while Stripe gives random ids.
                String sid = "sub_" + nextId();
                // This subscription has no status field, which Stripe subscriptions carry.
                JsonObject s = jo("livemode", false, "cancel_at_period_end", false, "cardId", cardId, "created", now,
                        "current_period_start", now, "current_period_end", now + period, "customer", customer,
                        "quantity", 1, "start", now, "plan", plan, "planId", planId);
                mine.put(sid, s);
                u.addProperty("driverHasValidSubscription", true);
                return api(doc(resource("StripeSubscription", sid, s, null), null, null));
            }
            JsonObject s = mine.get(id);
            if (s == null) throw new ApiError(404, "stripe.subscriptionNotFound", "No subscription " + id);
            switch (req.method) {
                case "GET":
                    return api(doc(resource("StripeSubscription", id, s, null), null, null));
                case "PATCH":
                    if (a.has("cancel_at_period_end")) s.addProperty("cancel_at_period_end", bool(a, "cancel_at_period_end"));
                    if (str(a, "cardId") != null && cards.getOrDefault(me, new HashMap<>()).containsKey(str(a, "cardId"))) {
                        s.addProperty("cardId", str(a, "cardId"));
                    }
                    u.addProperty("cancel_at_period_end", bool(s, "cancel_at_period_end"));
                    return api(doc(resource("StripeSubscription", id, s, null), null, null));
                case "DELETE":
                    // Cancelling removes the subscription here, so a later GET of its id gives
                    // 404. Stripe keeps a cancelled subscription retrievable, with status
                    // canceled.
                    mine.remove(id);
                    u.addProperty("driverHasValidSubscription", !mine.isEmpty());
                    return noContent();
                default:
                    break;
            }
        }
        throw new ApiError(404, "common.notFound", "No route " + req.path);
    }

    static JsonArray list(String type, Map<String, JsonObject> m) {
        JsonArray r = new JsonArray();
        for (Iterator<Map.Entry<String, JsonObject>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, JsonObject> e = it.next();
            r.add(resource(type, e.getKey(), e.getValue().deepCopy(), null));
        }
        return r;
    }
}
