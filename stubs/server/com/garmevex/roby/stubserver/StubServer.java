// Stand-in for the app's back end and the outside services it talks to (Firebase identity,
// realtime database and messaging, file storage, Google Maps web API, Stripe tokens): one plain
// HTTP server (JDK com.sun.net.httpserver + Gson), state in memory. This file holds the start,
// the router, the JSON and JSON:API helpers, the identity accounts, the database tree, the push
// queues and the file store. The wire protocol is described in PROTOCOL.md of the project notes.
package com.garmevex.roby.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Every request and every timed rule runs under this lock: the state is plain collections. */
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static HttpsServer tlsServer;
    static int port = 8080;

    /** Arguments: [port] [tlsPort tlsDir]; the TLS listener serves the same paths (see startTls). */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub-server] listening on http://localhost:" + port + "/");
        if (args.length > 2) {
            startTls(Integer.parseInt(args[1]), new File(args[2]));
            System.out.println("[stub-server] TLS on port " + args[1] + ", trust store " + new File(args[2], "truststore.p12"));
        }
    }

    /**
     * Serves the same paths over TLS, for the names the app hard-codes (maps.googleapis.com,
     * api.stripe.com) once a hosts file points them here, with the key the build made in dir
     * (scripts/tls.sh: dir/server.p12, and dir/truststore.p12 for the app's JVM; password "changeit").
     */
    public static synchronized void startTls(int tlsPort, File dir) throws Exception {
        if (tlsServer != null) return;
        File key = new File(dir, "server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes set up their key-exchange groups once, at their first engine; made
        // now, before Robolectric adds Conscrypt as a security provider (it lacks the binary curves
        // they ask for, which would break them for good in a device that hosts this server).
        ssl.createSSLEngine();
        tlsServer = HttpsServer.create(new InetSocketAddress(tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tlsServer.createContext("/", StubServer::handle);
        tlsServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-tls");
            t.setDaemon(true);
            return t;
        }));
        tlsServer.start();
    }

    /** Starts the server on the port; if a server already answers there, reuses it. */
    public static synchronized void start(int p) throws IOException {
        if (server != null) return;
        port = p;
        if (answers(p)) return;
        server = HttpServer.create(new InetSocketAddress(p), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        Runs.stopTimers();
    }

    /** For tests: the user's pro account is paid for (the stand-in makes no client pro on its own). */
    public static void clientPro(String userId) {
        synchronized (LOCK) {
            Api.user(userId).addProperty("isClientPro", true);
        }
    }

    /** Forgets every account, user, run, tree node, push and file. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            passwordResets.clear();
            dbRoot = new JsonObject();
            pushQueues.clear();
            files.clear();
            for (Map<?, ?> m : new Map<?, ?>[]{Api.installations, Api.installationUid, Api.installationInArea, Api.users,
                    Api.favourites, Api.positions, Api.phoneCodes, Api.phoneRequests, Api.phoneNextRequest, Api.notifications,
                    Api.cards, Api.subscriptions, Runs.runs, Runs.notified, Runs.refused, Runs.checkIns, WebApis.stripeTokens}) {
                m.clear();
            }
            Runs.approachingSent.clear();
            dbPut("versions/settings/paris", el("2026-01-01T00:00:00.000Z"));
        }
    }

    private static boolean answers(int p) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + p + "/debug/ping").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(1000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- requests and answers

    static class Req {
        String method;
        String path;                       // without the leading slash
        String[] parts;                    // path split on "/"
        Map<String, String> query = new HashMap<>();
        byte[] body = new byte[0];
        String auth;                       // Authorization header value
        JsonElement json;

        JsonObject bodyJson() {
            if (json == null) {
                try {
                    json = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new ApiError(400, "common.invalidParameter", "Body is not JSON");
                }
            }
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** The attributes of a JSON:API body (data.attributes merged with data.relationships). */
        JsonObject attrs() {
            JsonObject data = StubServer.obj(o(bodyJson(), "data"));
            return StubServer.obj(o(data, "attributes"));
        }

        JsonObject rels() {
            return StubServer.obj(o(StubServer.obj(o(bodyJson(), "data")), "relationships"));
        }

        JsonObject meta() {
            return StubServer.obj(o(bodyJson(), "meta"));
        }
    }

    static class Res {
        int status;
        String type;
        byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by any rule to answer a JSON:API error document. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String title) {
            super(title);
            this.status = status;
            this.code = code;
        }
    }

    static Res json(int status, JsonElement e) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Res api(JsonElement doc) {
        return new Res(200, "application/vnd.api+json", GSON.toJson(doc).getBytes(StandardCharsets.UTF_8));
    }

    static Res noContent() {
        return new Res(204, null, new byte[0]);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            while (p.startsWith("/")) p = p.substring(1);
            while (p.contains("//")) p = p.replace("//", "/");
            req.path = URLDecoder.decode(p, "UTF-8");
            req.parts = req.path.split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                    req.query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            req.body = readAll(ex.getRequestBody());
            req.auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (LOCK) {
                res = route(req);
            }
        } catch (ApiError e) {
            res = errorRes(e);
        } catch (Exception e) {
            e.printStackTrace();
            res = errorRes(new ApiError(500, "common.serverError", String.valueOf(e)));
        }
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    static Res errorRes(ApiError e) {
        JsonObject err = new JsonObject();
        err.addProperty("status", e.status);
        err.addProperty("code", e.code);
        err.addProperty("title", e.getMessage());
        JsonArray arr = new JsonArray();
        arr.add(err);
        JsonObject doc = new JsonObject();
        doc.add("errors", arr);
        Res r = json(e.status, doc);
        r.type = "application/vnd.api+json";
        return r;
    }

    private static Res route(Req req) {
        String first = req.parts[0];
        switch (first) {
            case "identity":
                return identity(req);
            case "db":
                return db(req);
            case "push":
                return pushFetch(req);
            case "storage":
                return storage(req);
            case "debug":
                return debug(req);
            case "maps":
                return WebApis.maps(req);
            case "v1":
                return WebApis.stripe(req);
            default:
                return Api.handle(req);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonElement o(JsonObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static double num(JsonObject obj, String key, double def) {
        JsonElement e = obj == null ? null : obj.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static boolean bool(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    /** Builds an object from key, value pairs (values: JsonElement, String, Number, Boolean). */
    static JsonObject jo(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) r.add((String) kv[i], el(kv[i + 1]));
        return r;
    }

    static JsonArray ja(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(el(i));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    /** Merges src into dst: objects merge key by key, anything else replaces; null removes. */
    static void deepMerge(JsonObject dst, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement v = e.getValue();
            JsonElement cur = dst.get(e.getKey());
            if (v == null || v.isJsonNull()) {
                dst.remove(e.getKey());
            } else if (v.isJsonObject() && cur != null && cur.isJsonObject()) {
                deepMerge(cur.getAsJsonObject(), v.getAsJsonObject());
            } else {
                dst.add(e.getKey(), v.deepCopy());
            }
        }
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    // ---------------------------------------------------------------- JSON:API helpers

    static JsonObject resource(String type, String id, JsonObject attrs, JsonObject rels) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        if (id != null) r.addProperty("id", id);
        r.add("attributes", attrs == null ? new JsonObject() : attrs);
        if (rels != null && rels.size() > 0) r.add("relationships", rels);
        return r;
    }

    static JsonObject ref(String type, String id) {
        return jo("type", type, "id", id);
    }

    static JsonObject doc(JsonElement data, JsonArray included, JsonObject meta) {
        JsonObject d = new JsonObject();
        d.add("data", data);
        if (included != null && included.size() > 0) d.add("included", included);
        if (meta != null) d.add("meta", meta);
        return d;
    }

    // ---------------------------------------------------------------- JWT (unsigned)

    static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String jwt(JsonObject payload, String signature) {
        return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(GSON.toJson(payload)) + "." + signature;
    }

    /** The payload of a token "h.p.s", or null when it is not one. */
    static JsonObject jwtPayload(String token) {
        if (token == null) return null;
        String[] p = token.trim().split("\\.");
        if (p.length < 2) return null;
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- identity (FirebaseAuth)

    static class Account {
        String uid, email, password, displayName, photoUrl, providerId = "password", providerKey;
        boolean emailVerified, anonymous;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final List<String> passwordResets = new ArrayList<>();
    private static int accountSeq = 0;

    static String idToken(Account a) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject p = jo("uid", a.uid, "email", a.email, "iat", now, "exp", now + 3600);
        // Issues an unsigned token (header "alg" none, empty signature part), whereas Firebase ID
        // tokens are RS256-signed JWTs; accountOf here reads only the uid and exp claims of the
        // payload.
        return b64("{\"alg\":\"none\"}") + "." + b64(GSON.toJson(p)) + ".";
    }

    /** The account an identity token names, or null when the token is invalid or expired. */
    static Account accountOf(String token) {
        JsonObject p = jwtPayload(token);
        if (p == null) return null;
        Account a = accounts.get(str(p, "uid"));
        if (a == null || num(p, "exp", 0) * 1000 < System.currentTimeMillis()) return null;
        return a;
    }

    private static JsonObject userAnswer(Account a) {
        return jo("uid", a.uid, "email", a.email, "displayName", a.displayName, "photoUrl", a.photoUrl,
                "emailVerified", a.emailVerified, "isAnonymous", a.anonymous, "providerId", a.providerId,
                "idToken", idToken(a));
    }

    private static Res idError(String code) {
        return json(400, jo("error", code));
    }

    private static Account newAccount() {
        Account a = new Account();
        a.uid = "uid" + (++accountSeq) + Long.toString(System.nanoTime() % 100000, 36);
        accounts.put(a.uid, a);
        return a;
    }

    private static Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email) && "password".equals(a.providerId)) return a;
        }
        return null;
    }

    private static boolean validEmail(String e) {
        return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Res identity(Req req) {
        JsonObject b = req.bodyJson();
        String op = req.parts.length > 1 ? req.parts[1] : "";
        String email = str(b, "email");
        String password = str(b, "password");
        Account a;
        switch (op) {
            case "signUp":
                if (!validEmail(email)) return idError("INVALID_EMAIL");
                if (byEmail(email) != null) return idError("EMAIL_EXISTS");
                if (password == null || password.length() < 6) return idError("WEAK_PASSWORD");
                a = newAccount();
                a.email = email;
                a.password = password;
                return json(200, userAnswer(a));
            case "signIn":
                if (!validEmail(email)) return idError("INVALID_EMAIL");
                a = byEmail(email);
                if (a == null) return idError("EMAIL_NOT_FOUND");
                if (!a.password.equals(password)) return idError("INVALID_PASSWORD");
                return json(200, userAnswer(a));
            case "signInWithCredential": {
                String provider = str(b, "provider");
                if ("password".equals(provider)) {
                    a = byEmail(email);
                    if (a == null) return idError("EMAIL_NOT_FOUND");
                    if (!a.password.equals(password)) return idError("INVALID_PASSWORD");
                    return json(200, userAnswer(a));
                }
                String token = str(b, "token");
                if (provider == null || token == null || token.isEmpty()) return idError("INVALID_TOKEN");
                a = null;
                for (Account x : accounts.values()) {
                    if (provider.equals(x.providerId) && token.equals(x.providerKey)) a = x;
                }
                if (a == null) {
                    a = newAccount();
                    a.providerId = provider;
                    a.providerKey = token;
                    a.emailVerified = true;
                }
                if (email != null) a.email = email;
                if (str(b, "displayName") != null) a.displayName = str(b, "displayName");
                return json(200, userAnswer(a));
            }
            case "signInAnonymously":
                a = newAccount();
                a.anonymous = true;
                a.providerId = "anonymous";
                return json(200, userAnswer(a));
            // No mail is sent, unlike Firebase: the address is only appended to passwordResets
            // (readable at debug/passwordResets) and printed.
            case "sendPasswordReset":
                if (byEmail(email) == null) return idError("EMAIL_NOT_FOUND");
                passwordResets.add(email);
                System.out.println("[stub-server] password reset mail for " + email);
                return json(200, new JsonObject());
            default:
                break;
        }
        a = accountOf(str(b, "idToken"));
        if (a == null) return idError("INVALID_TOKEN");
        switch (op) {
            // Marks the account verified at once, with no mail and no link to follow, whereas
            // Firebase sends a link and sets emailVerified only after it is opened.
            case "sendEmailVerification":
                a.emailVerified = true;
                return json(200, new JsonObject());
            case "lookup":
                return json(200, userAnswer(a));
            case "updatePassword":
                if (password == null || password.length() < 6) return idError("WEAK_PASSWORD");
                a.password = password;
                return json(200, userAnswer(a));
            case "updateEmail":
                if (!validEmail(email)) return idError("INVALID_EMAIL");
                Account other = byEmail(email);
                if (other != null && other != a) return idError("EMAIL_EXISTS");
                a.email = email;
                a.emailVerified = false;
                return json(200, userAnswer(a));
            case "delete":
                accounts.remove(a.uid);
                return json(200, new JsonObject());
            default:
                throw new ApiError(404, "common.notFound", "No identity operation " + op);
        }
    }

    // ---------------------------------------------------------------- realtime database tree

    static JsonObject dbRoot = new JsonObject();

    static {
        dbRoot.add("versions", jo("settings", jo("paris", "2026-01-01T00:00:00.000Z")));
    }
    private static long pushSeq = 0;

    private static List<String> keys(String path) {
        List<String> r = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) r.add(s);
        return r;
    }

    static JsonElement dbGet(String path) {
        JsonElement cur = dbRoot;
        for (String k : keys(path)) {
            if (cur == null || !cur.isJsonObject()) return JsonNull.INSTANCE;
            cur = cur.getAsJsonObject().get(k);
        }
        return cur == null ? JsonNull.INSTANCE : cur;
    }

    /** Sets the value at path; null (or an empty object) removes it and prunes empty parents. */
    static void dbPut(String path, JsonElement value) {
        List<String> ks = keys(path);
        if (value == null) value = JsonNull.INSTANCE;
        if (value.isJsonObject() && value.getAsJsonObject().size() == 0) value = JsonNull.INSTANCE;
        if (ks.isEmpty()) {
            dbRoot = value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
            return;
        }
        List<JsonObject> chain = new ArrayList<>();
        JsonObject cur = dbRoot;
        for (int i = 0; i < ks.size() - 1; i++) {
            chain.add(cur);
            JsonElement next = cur.get(ks.get(i));
            if (next == null || !next.isJsonObject()) {
                if (value.isJsonNull()) return;
                next = new JsonObject();
                cur.add(ks.get(i), next);
            }
            cur = next.getAsJsonObject();
        }
        String last = ks.get(ks.size() - 1);
        if (value.isJsonNull()) {
            cur.remove(last);
            for (int i = chain.size() - 1; i >= 0 && cur.size() == 0; i--) {
                chain.get(i).remove(ks.get(i));
                cur = chain.get(i);
            }
        } else {
            cur.add(last, value.deepCopy());
        }
    }

    static String dbPushKey() {
        // The key is "-" followed by the current time in base 36 and a six-digit counter, not the
        // 20-character push ID that the Firebase SDK makes.
        return "-" + Long.toString(System.currentTimeMillis(), 36) + String.format("%06d", ++pushSeq);
    }

    private static Res db(Req req) {
        String path = req.path.substring(2);
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        List<String> ks = keys(path);
        if (!"GET".equals(req.method) && ks.size() >= 2 && "tracking".equals(ks.get(0))) {
            Res r = dbWrite(req, path);
            Runs.trackingWritten(ks.get(1));
            return r;
        }
        return dbWrite(req, path);
    }

    private static Res dbWrite(Req req, String path) {
        switch (req.method) {
            case "GET":
                return json(200, dbGet(path));
            case "PUT":
                dbPut(path, req.body.length == 0 ? JsonNull.INSTANCE : parse(req));
                return json(200, dbGet(path));
            case "PATCH":
                for (Map.Entry<String, JsonElement> e : req.bodyJson().entrySet()) dbPut(path + "/" + e.getKey(), e.getValue());
                return json(200, dbGet(path));
            case "DELETE":
                dbPut(path, JsonNull.INSTANCE);
                return json(200, JsonNull.INSTANCE);
            case "POST": {
                String key = dbPushKey();
                dbPut(path + "/" + key, parse(req));
                return json(200, jo("name", key));
            }
            default:
                throw new ApiError(405, "common.methodNotAllowed", req.method);
        }
    }

    private static JsonElement parse(Req req) {
        try {
            return JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new ApiError(400, "common.invalidParameter", "Body is not JSON");
        }
    }

    // ---------------------------------------------------------------- pushes (messaging)

    static final Map<String, JsonArray> pushQueues = new HashMap<>();
    private static long messageSeq = 0;

    /** Queues a message for one device token; data values are strings, "status" first. */
    static void push(String token, Map<String, String> data, String title, String body) {
        if (token == null || token.isEmpty()) return;
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String> e : data.entrySet()) d.addProperty(e.getKey(), e.getValue());
        JsonObject m = jo("messageId", "m" + (++messageSeq), "from", "stub-server", "data", d,
                "notification", jo("title", title, "body", body));
        pushQueues.computeIfAbsent(token, k -> new JsonArray()).add(m);
    }

    /**
     * Unlike Firebase Cloud Messaging, which delivers to the device itself, messages wait here
     * until the device polls push/<token>; one request drains the whole queue, and a token with
     * nothing queued gets an empty array.
     */
    private static Res pushFetch(Req req) {
        String token = req.path.substring("push/".length());
        JsonArray q = pushQueues.remove(token);
        return json(200, q == null ? new JsonArray() : q);
    }

    // ---------------------------------------------------------------- files

    static final Map<String, byte[]> files = new HashMap<>();

    private static Res storage(Req req) {
        String path = req.path.substring("storage/".length());
        if ("GET".equals(req.method)) {
            byte[] f = files.get(path);
            if (f == null) throw new ApiError(404, "common.notFound", "No file " + path);
            return new Res(200, "application/octet-stream", f);
        }
        if ("DELETE".equals(req.method)) {
            files.remove(path);
            return json(200, new JsonObject());
        }
        // Any method other than GET and DELETE stores the body, and the returned URL points back
        // at this server rather than at a storage bucket.
        files.put(path, req.body);
        return json(200, jo("url", "http://localhost:" + port + "/storage/" + path));
    }

    // ---------------------------------------------------------------- debug

    private static Res debug(Req req) {
        String what = req.parts.length > 1 ? req.parts[1] : "";
        switch (what) {
            case "ping":
                return json(200, jo("ok", true));
            case "phoneCodes":
                return json(200, Api.phoneCodes());
            case "passwordResets":
                return json(200, GSON.toJsonTree(passwordResets));
            case "installations":
                return json(200, GSON.toJsonTree(Api.installations));
            default:
                throw new ApiError(404, "common.notFound", "No debug page " + what);
        }
    }
}
